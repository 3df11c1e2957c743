// Stand-in for the Crosswalk web runtime's XWalkView (not served by any registry). It runs no
// script and opens no connection: it only keeps what the app hands it, in public fields.
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XWalkView extends FrameLayout {
    /** Every address or javascript: string handed to load(), in order. */
    public final List<String> loads = new ArrayList<String>();
    /** Objects handed to addJavascriptInterface, by name. */
    public final Map<String, Object> javascriptInterfaces = new LinkedHashMap<String, Object>();
    /** The includeDiskFiles argument of each clearCache call, in order. */
    public final List<Boolean> clearCacheCalls = new ArrayList<Boolean>();
    public XWalkUIClient uiClient;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Records only the url and ignores content, whereas the library shows content when it is
     * given.
     */
    public void load(String url, String content) {
        loads.add(url);
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    public void clearCache(boolean includeDiskFiles) {
        clearCacheCalls.add(includeDiskFiles);
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void pauseTimers() {
    }

    public void resumeTimers() {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    public void onDestroy() {
    }

    /**
     * Always reports the intent as not handled.
     */
    public boolean onNewIntent(Intent intent) {
        return false;
    }
}
