/*
 * Checks the file chooser path. UIClient.openFileChooser starts OpenFileDemo for a result, the
 * picker shows folders in a dialog, and its result is passed back so the page's ValueCallback gets
 * a file Uri or null. chooseFile starts the chooser and confirms where the intent resolves, while
 * names and click read and tap the dialog's ListView through the "name" entry of each row's map.
 * Each test builds the picker from the started intent and then feeds the picker's result into the
 * main activity with receiveResult.
 */
package cn.lanrevik.lshaoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.widget.ListView;

import cn.lanrevik.filelist.OpenFileDemo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class FileUploadTest extends AppTest {
    /**
     * Every value the callback receives is collected here in order, so tests can check both the
     * Uri and how many times it was called.
     */
    private final List<Uri> answers = new ArrayList<Uri>();
    private final ValueCallback<Uri> callback = answers::add;

    private IntentForResult chooseFile() {
        ((MainActivity.UIClient) web.uiClient).openFileChooser(web, callback, "", "");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Resolving through the package manager proves the intent reaches OpenFileDemo, not merely
        // that some activity was started.
        assertEquals(OpenFileDemo.class.getName(), activity.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);
        return started;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
        }
        return names;
    }

    private static void click(ListView list, String name) {
        // Rows are found by their shown name in the current list, because positions change once a
        // folder is opened.
        int position = names(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void chosenDocumentGoesBackToThePage() throws Exception {
        File docs = sd("docs");
        docs.mkdirs();
        for (String name : new String[] { "report.PDF", "notes.docx", "readme.txt" }) {
            new File(docs, name).createNewFile();
        }
        IntentForResult started = chooseFile();
        Activity picker = Robolectric.buildActivity(OpenFileDemo.class, new Intent(started.intent)).setup().get();
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The list starts with "/" and ".." ahead of the folder's own entries.
        assertEquals(Arrays.asList("/", ".."), names(list).subList(0, 2));
        click(list, "docs");
        // Inside docs only notes.docx and report.PDF are listed, sorted by name, and readme.txt is
        // left out. The upper-case extension still counts.
        assertEquals(Arrays.asList("/", "..", "notes.docx", "report.PDF"), names(list));
        click(list, "report.PDF");

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result type follows the extension regardless of case, so .PDF gives application/pdf.
        assertEquals("application/pdf", shadowOf(picker).getResultIntent().getType());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(Arrays.asList(Uri.fromFile(new File(docs, "report.PDF"))), answers);
    }

    @Test
    public void cancellingGivesNull() {
        IntentForResult started = chooseFile();
        Activity picker = Robolectric.buildActivity(OpenFileDemo.class, new Intent(started.intent)).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the dialog ends the picker with RESULT_CANCELED, and the callback still gets
        // exactly one call, with null.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }
}
