// Stand-in for the Crosswalk web runtime's preferences; there is no runtime to hand them to.
package org.xwalk.core;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    /**
     * Ignores both arguments, whereas the library stores the value.
     */
    public static void setValue(String key, boolean enabled) {
    }
}
