package cn.lanrevik.lshaoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class UpdateTest extends AppTest {
    private static final byte[] PACKAGE = "a small package".getBytes();
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    private String serve(int versionCode) throws Exception {
        // Port 0 lets the system pick a free port. The address is read back after binding so the
        // JSON can name it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/version.json")
                    ? ("{\"versionCode\": " + versionCode + ", \"apkUrl\": \"" + address + "/lshao.apk\"}").getBytes()
                    : PACKAGE;
            // The body length is sent up front, so the client gets a fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // The counter is raised only after the body is written and closed, so each count marks
            // a complete response.
            requests.incrementAndGet();
        });
        server.start();
        return address;
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        new UpdateManager(serve(2), activity).startCheckUpdate();
        idleUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New software version founded. Download an update now?", shadowOf(dialog).getMessage().toString());
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        assertEquals("Updating\u2026", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // After Update is pressed, the progress dialog shows "Updating…", and then the download
        // finishes and a VIEW intent with the package-archive type is started.
        idleUntil(10000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The package lands in lshao/lshao.apk with exactly the served bytes.
        assertEquals(sd("lshao/lshao.apk"), apk);
        assertArrayEquals(PACKAGE, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        new UpdateManager(serve(1), activity).startCheckUpdate();
        // The test waits for the single request and then idles another 300 ms on a condition that
        // never holds, which gives a late dialog time to appear before asserting none.
        idleUntil(10000, () -> requests.get() == 1);
        idleUntil(300, () -> false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

}
