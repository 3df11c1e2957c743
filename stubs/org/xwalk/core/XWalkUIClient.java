// Stand-in for the Crosswalk web runtime's XWalkUIClient: the callbacks the app overrides, doing
// nothing. Tests play the runtime by calling them.
package org.xwalk.core;

public class XWalkUIClient {
    public enum LoadStatus { FINISHED, FAILED }

    /**
     * Empty here, unlike the library's enum, which lists the alert, confirm, prompt and
     * beforeunload dialog kinds.
     */
    public enum JavascriptMessageType { }

    public XWalkUIClient(XWalkView view) {
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void onJavascriptCloseWindow(XWalkView view) {
    }

    public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url,
            String message, String defaultValue, XWalkJavascriptResult result) {
        return false;
    }

    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }

    public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
    }
}
