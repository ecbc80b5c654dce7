/*
 * Covers a successful book download from the main screen against a local server holding book 001's
 * zip. The dialog first asks, showing the size the server reports; Yes downloads and unpacks the
 * book, and No leaves everything untouched. One test holds back the server's answer to show that
 * the dialog opens before the size is known.
 */
package kr.raltevia.phonics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private File zip;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        File server = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        zip = Host.bookZip(server, "001");
        Host.serveBooks(server);
        Host.freeSpace(1L << 30);
        main = Host.main();
    }

    @After
    public void tearDown() {
        Host.stopServing();
    }

    @Test
    public void yesDownloadsUnpacksAndListsTheBook() throws Exception {
        ImageButton download = Host.downloadButton(main, 0);
        ProgressBar progress = Host.row(main, 0).findViewById(R.id.progressBar);
        download.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.txtMessage);
        // The size arrives later from the server and is shown in bytes, as " (N B)" where N is the
        // zip's length.
        Host.await(() -> message.getText().toString().equals(main.getString(R.string.do_you_want_to_download) + " (" + zip.length() + " B)"));

        dialog.findViewById(R.id.btnYes).performClick();
        assertFalse(dialog.isShowing());
        // Right after Yes, the dialog closes, the button switches to the downloading image and the
        // row's progress bar appears.
        assertEquals(R.mipmap.book_downloading, shadowOf(download.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The download button goes GONE once the book is in place: unpacked to 001/index.html,
        // with the zip removed and the trash toggle shown.
        Host.await(() -> Host.downloadButton(main, 0).getVisibility() == View.GONE);
        assertTrue(progress.getProgress() > 0);
        assertTrue(new File(Host.downloads(), "001/index.html").isFile());
        assertFalse(new File(Host.downloads(), "001.zip").exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.chkTrash).getVisibility());
    }

    @Test
    public void theDialogOpensWhileTheServerIsStillAnsweringWithTheSize() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler blocks until it is released or five seconds pass, then answers 404 with no
        // body.
        slow.createContext("/", exchange -> {
            try {
                hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answered.set(true);
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        slow.start();
        // Only this test's server is reached; tearDown clears the proxy again.
        Host.proxyTo(slow.getAddress().getPort());
        try {
            Host.downloadButton(main, 0).performClick();
            // The click has returned while the server still holds its answer, yet the dialog
            // already shows.
            assertFalse(answered.get());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());

            hold.countDown();
            TextView message = dialog.findViewById(R.id.txtMessage);
            // A 404 gives no size, which is shown as " (0)" without the unit.
            Host.await(() -> message.getText().toString().equals(main.getString(R.string.do_you_want_to_download) + " (0)"));
        } finally {
            // Released again in case an assertion failed first, so the stop is not left behind a
            // blocked handler.
            hold.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void noClosesTheDialogAndDownloadsNothing() {
        Host.downloadButton(main, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnNo).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(new File(Host.downloads(), "001").exists());
        Host.downloadButton(main, 0).performClick();
        // No ends this dialog, so the next tap builds a new one.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
    }
}
