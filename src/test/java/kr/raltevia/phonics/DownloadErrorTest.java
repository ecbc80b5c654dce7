/*
 * Checks that each way a book download can fail shows its own message and leaves the row offering
 * the download again, and that a second tap during a running download is refused. A local server
 * holds only book 001's zip, and the app's HTTP goes to it through the JVM proxy settings. Free
 * space starts at 1 GiB.
 */
package kr.raltevia.phonics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadErrorTest {
    private File server;

    @Before
    public void setUp() throws Exception {
        server = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        Host.bookZip(server, "001");
        Host.freeSpace(1L << 30);
    }

    @After
    public void tearDown() {
        Host.stopServing();
    }

    @Test
    public void aBookTheServerDoesNotHold() throws Exception {
        Host.serveBooks(server);
        // Row 1 is book 002, which the served folder lacks.
        assertDownloadFailsWith(1, R.string.NOT_EXISTS_SERVER_FILE);
    }

    @Test
    public void tooLittleFreeSpace() throws Exception {
        Host.serveBooks(server);
        // No free space is registered, so even this small zip does not fit.
        Host.freeSpace(0);
        assertDownloadFailsWith(0, R.string.NOT_ENOUGH_MEMORY_SPACE);
    }

    @Test
    public void aServerThatCannotBeReached() throws Exception {
        // Binding to port 0 picks a free port; closing it at once leaves a port that refuses
        // connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            Host.proxyTo(closed.getLocalPort());
        }
        assertDownloadFailsWith(0, R.string.DOWNLOAD_ERROR);
    }

    @Test
    public void aSecondTapWhileADownloadRuns() throws Exception {
        Host.serveBooks(server);
        MainActivity main = Host.main();
        Host.downloadButton(main, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnYes).performClick();

        // A tap on another row while the first download runs only shows a toast; no new dialog
        // replaces the first.
        Host.downloadButton(main, 1).performClick();
        assertEquals(main.getString(R.string.downloading_file), ShadowToast.getTextOfLatestToast());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Waits for the first download to finish so that it does not run into tearDown stopping
        // the server.
        Host.await(() -> Host.downloadButton(main, 0).getVisibility() == View.GONE);
    }

    private void assertDownloadFailsWith(int book, int message) throws Exception {
        MainActivity main = Host.main();
        Host.downloadButton(main, book).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnYes).performClick();
        // The failure comes from background work, so the looper runs until a toast appears.
        Host.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());

        // The book is offered for download again
        ImageButton download = Host.downloadButton(main, book);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(R.mipmap.book_download, shadowOf(download.getDrawable()).getCreatedFromResId());
        download.performClick();
        // A new dialog shows that the app no longer treats a download as running.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
    }
}
