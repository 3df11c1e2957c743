/*
 * Exercises the page-facing bridge object for the data it stores and reads: cached JSON files, the
 * saved login, board parameters, saved images, and the document and history lists that fill the
 * file menu. Each test calls the bridge the way page script would. It then checks files under the
 * folder sd() resolves, broadcasts, dialogs, or the javascript: URL the web view was last asked to
 * load. After a dialog button is clicked, the main looper is idled so that posted work runs before
 * the next assertion.
 */
package cn.lanrevik.lshaoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import cn.lanrevik.board.BoardConst;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BridgeDataTest extends AppTest {

    @Test
    public void storageKeepsFilesUserAndBoardParams() {
        page.saveCachedFile("lesson.json", "{\"page\":3}");
        assertTrue(sd("lshao/lesson.json").exists());
        // The cached file is wrapped with a numeric time stamp. Reading back {"page":3} gives
        // {"time":<digits>, "data":{"page":3}} rather than the raw text, and a name never saved
        // gives null.
        assertTrue(page.getCachedFile("lesson.json").matches("\\{\"time\":\\d+, \"data\":\\{\"page\":3\\}\\}"));
        assertNull(page.getCachedFile("missing.json"));

        // The login is kept per server of the page being loaded. It is stored while on
        // default-server.example, and a host that only begins with that name gets null. The delete
        // is done after returning to the first host.
        web.uiClient.onPageLoadStarted(web, "http://default-server.example/class/index.html");
        page.saveUserInfo("teacher", "secret");
        assertEquals("teacher:secret", page.loadUserInfo());
        web.uiClient.onPageLoadStarted(web, "http://default-server.example.other.example/");
        assertNull("a page of another server gets no login", page.loadUserInfo());
        web.uiClient.onPageLoadStarted(web, "http://default-server.example/");
        page.deleteUserInfo();
        assertNull(page.loadUserInfo());

        page.setBoardParams("_switchTime", "4.5");
        // Overwriting the static field after the set shows that getBoardParams reads the stored
        // value back into BoardConst, turning 6 into 4.5.
        BoardConst.boardParams_switchTime = 6;
        assertTrue(page.getBoardParams().contains("\"_switchTime\":4.5"));
        assertEquals(4.5, BoardConst.boardParams_switchTime, 0);
    }

    @Test
    public void fileNamesOutsideTheFolderAreRefused() throws Exception {
        Files.write(sd("secret.json").toPath(), "{\"a\":1}".getBytes());
        // Names with "../" are refused both ways: a file placed beside the folder cannot be read,
        // and a save does not land there.
        assertNull(page.getCachedFile("../secret.json"));
        page.saveCachedFile("../x.json", "{}");
        assertFalse(sd("x.json").exists());
    }

    @Test
    public void saveImageWritesThenOffersReplaceOrCopy() throws Exception {
        byte[] jpeg = { 1, 2, 3, 4 };
        String data = Base64.encodeToString(jpeg, Base64.DEFAULT);
        // On the first save of a name, the bytes go straight to lshao/photo.jpg. A media-scanner
        // broadcast points at that file, and a dialog is shown.
        page.saveImage(data, "photo.jpg");
        assertArrayEquals(jpeg, Files.readAllBytes(sd("lshao/photo.jpg").toPath()));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(Uri.fromFile(sd("lshao/photo.jpg")), broadcasts.get(0).getData());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Saving the same name again asks first. The negative button keeps the old file and writes
        // the new data as photo_copy.jpg, which adds a second broadcast.
        page.saveImage(data, "photo.jpg");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(jpeg, Files.readAllBytes(sd("lshao/photo_copy.jpg").toPath()));
        assertEquals(2, shadowOf(activity.getApplication()).getBroadcastIntents().size());

        byte[] newer = { 5, 6 };
        // The positive button replaces photo.jpg itself with the newer bytes.
        page.saveImage(Base64.encodeToString(newer, Base64.DEFAULT), "photo.jpg");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(newer, Files.readAllBytes(sd("lshao/photo.jpg").toPath()));
    }

    @Test
    public void documentAndHistoryListsOpenWhatThePageSent() {
        startBoard();
        // Ids and titles arrive as slash-separated lists paired by position, so item 1, "Slides
        // B", selects id p2.
        page.sendPPTListToApp("p1/p2", "Slides A/Slides B");
        page.sendHistoryListToApp("h1/h2", "Monday/Tuesday");
        choose(fileMenu(), 0);
        AlertDialog documents = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Slides A", "Slides B"), Arrays.asList(shadowOf(documents).getItems()));
        shadowOf(documents).clickOnItem(1);
        assertEquals("javascript:PPTListSelectAndroid('p2')", lastLoad());
        choose(fileMenu(), 0);
        // The positive button of the documents dialog asks the page to upload courseware instead
        // of choosing a listed item.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:coursewareUploadAndroid()", lastLoad());

        // Menu item 1 shows the history titles, and choosing item 0 selects h1 the same way.
        choose(fileMenu(), 1);
        AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Monday", "Tuesday"), Arrays.asList(shadowOf(history).getItems()));
        shadowOf(history).clickOnItem(0);
        assertEquals("javascript:PPTListSelectAndroid('h1')", lastLoad());
    }
}
