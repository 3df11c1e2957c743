// Stand-in for the camera library's initializer (a device library, not served): keeps the context.
package com.yalantis.cameramodule;

import android.content.Context;

public class ManagerInitializer {
    public static final ManagerInitializer i = new ManagerInitializer();
    private Context context;

    public void init(Context context) {
        this.context = context;
    }
}
