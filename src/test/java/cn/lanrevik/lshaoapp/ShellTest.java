/*
 * Tests the activity shell around the web page: the connecting and error message, the options menu
 * with server choice, refresh and exit, key handling, the message dialog the page opens and
 * closes, language selection, and exit. The tests call UIClient callbacks, menu items and key
 * events directly. Results are read from the web view's recorded loads and clearCache calls, from
 * the latest dialog or toast, and from the "language" shared preferences. message casts the latest
 * dialog to ProgressDialog, so it assumes the newest dialog is the progress one.
 */
package cn.lanrevik.lshaoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.SubMenu;

import cn.lanrevik.util.LanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkUIClient;

public class ShellTest extends AppTest {

    private ProgressDialog message() {
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pageLoadShowsConnectingThenErrorAndRetriesAfterFiveSeconds() throws InterruptedException {
        web.uiClient.onPageLoadStarted(web, "http://default-server.example");
        // The loading message is a CustomeProgressDialog that stays up until a FINISHED stop hides
        // it.
        assertTrue(message() instanceof CustomeProgressDialog);
        assertTrue(message().isShowing());
        assertEquals("Connecting to LanreVik", shadowOf(message()).getMessage().toString());
        web.uiClient.onPageLoadStopped(web, "http://default-server.example", XWalkUIClient.LoadStatus.FINISHED);
        assertFalse(message().isShowing());

        // A FAILED stop shows the failure text but does not reload at once, so there is still one
        // load. idleUntil waits up to 8000 ms for the retry, which loads the same address again.
        web.uiClient.onPageLoadStopped(web, "http://default-server.example", XWalkUIClient.LoadStatus.FAILED);
        assertTrue(message().isShowing());
        assertTrue(shadowOf(message()).getMessage().toString().startsWith("Fail to connect"));
        assertEquals(1, web.loads.size());
        idleUntil(8000, () -> web.loads.size() == 2);
        assertEquals(Arrays.asList("http://default-server.example", "http://default-server.example"), web.loads);
    }

    @Test
    public void optionsMenuChoosesRefreshesTheServer() {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        SubMenu servers = menu.findItem(0).getSubMenu();
        // Item 0 holds a submenu of five servers, and items 4 and 5 are Refresh and Exit.
        assertEquals(5, servers.size());
        assertEquals("Refresh", menu.findItem(4).getTitle().toString());
        assertEquals("Exit", menu.findItem(5).getTitle().toString());

        // Choosing server 1 loads its address, and Refresh loads it again. Both of these clear the
        // cache, while the load at start did not, which is the leading false.
        activity.onOptionsItemSelected(servers.findItem(1));
        activity.onOptionsItemSelected(menu.findItem(4));
        assertEquals(Arrays.asList("http://default-server.example", "http://primary-server.example/", "http://primary-server.example/"), web.loads);
        assertEquals(Arrays.asList(false, true, true), web.clearCacheCalls);
    }

    @Test
    public void firstBackPressAsksForASecond() {
        // Back-down is consumed and only shows a toast. The matching up event does not finish the
        // activity.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otherKeysReachThePage() {
        List<Integer> typed = new ArrayList<Integer>();
        // The web view needs focus so that dispatchKeyEvent routes the key to it. The listener
        // records key codes to show that keys other than back pass through.
        web.setFocusableInTouchMode(true);
        web.requestFocus();
        web.setOnKeyListener((view, keyCode, event) -> typed.add(keyCode));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_A), typed);
    }

    @Test
    public void showMsgAndCloseMsg() {
        page.showMsg("Loading slides");
        assertTrue(message().isShowing());
        assertEquals("Loading slides", shadowOf(message()).getMessage().toString());
        page.closeMsg();
        assertFalse(message().isShowing());
    }

    @Test
    public void pageChangesTheLanguage() {
        web.uiClient.onPageLoadStarted(web, "http://default-server.example");
        // changeLanguage sets the code, uses the JSON as the table getValue reads, and stores the
        // code in the "language" preferences.
        page.changeLanguage("CN", "{\"androidExitToast\":\"bye\"}");
        assertEquals("CN", page.getLanguage());
        assertEquals("bye", LanguageManager.getValue("androidExitToast"));
        assertEquals("CN", activity.getSharedPreferences("language", 0).getString("language", ""));
    }

    @Test
    public void builtInTableFollowsTheStoredCodeElseTheLocale() {
        // An unknown key gives the empty string, not null.
        assertEquals("Exit", LanguageManager.getValue("androidExit"));
        assertEquals("", LanguageManager.getValue("noSuchKey"));
        activity.getSharedPreferences("language", 0).edit().putString("language", "CN").commit();
        // Clearing the cached table makes getValue rebuild it from the stored code, so the stored
        // "CN" selects the Chinese value.
        LanguageManager.languageJson = null;
        assertEquals("\u9000\u51fa", LanguageManager.getValue("androidExit"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleChoosesTheChineseTable() {
        // With no stored code, the zh-rCN locale selects the Chinese table, and getLanguage
        // reports CN.
        assertEquals("\u9000\u51fa", LanguageManager.getValue("androidExit"));
        assertEquals("CN", page.getLanguage());
    }

    @Test
    public void exitFinishesTheActivity() {
        page.exit();
        assertTrue(activity.isFinishing());
    }
}
