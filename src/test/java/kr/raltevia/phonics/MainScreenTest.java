/*
 * Checks the main screen's book list: which rows offer downloads, the tablet layout, opening and
 * deleting downloaded books, the quit dialog cancelling a running download, and the media
 * permission request. Tests put downloaded books on disk before starting the screen. A book added
 * after the start is seen only by a newly started screen.
 */
package kr.raltevia.phonics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @After
    public void tearDown() {
        Host.stopServing();
    }

    @Test
    public void listsTheBooksAndOffersTheOnesNotDownloaded() throws Exception {
        MainActivity main = Host.main();
        // Rows are in book order, 001 to 003, each with its own cover.
        int[] covers = {R.mipmap.book1, R.mipmap.book2, R.mipmap.book3};
        for (int i = 0; i < 3; i++) {
            assertEquals(R.layout.book, Host.row(main, i).getSourceLayoutResId());
            ImageView cover = Host.row(main, i).findViewById(R.id.btnBook);
            assertEquals(covers[i], shadowOf(cover.getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, Host.downloadButton(main, i).getVisibility());
        }
        // With nothing downloaded there is nothing to delete, so the trash toggle is hidden but
        // keeps its space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.chkTrash).getVisibility());

        Host.downloadedBook("002");
        main = Host.main();
        assertEquals(View.VISIBLE, Host.downloadButton(main, 0).getVisibility());
        // Only the downloaded book's button is GONE; the trash toggle appears once one book is on
        // disk.
        assertEquals(View.GONE, Host.downloadButton(main, 1).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.chkTrash).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-xhdpi")
    public void aTabletGetsTheLargeRowsAndTrashToggle() {
        MainActivity main = Host.main();
        assertEquals(R.layout.book_tablet, Host.row(main, 0).getSourceLayoutResId());
        // This is 160 pixels at xhdpi's density of 2, that is 80dp.
        assertEquals(160, main.findViewById(R.id.chkTrash).getLayoutParams().width);
    }

    @Test
    public void tappingADownloadedBookOpensIt() throws Exception {
        File book = Host.downloadedBook("003");
        MainActivity main = Host.main();
        // Row 2 is book 003; its cover opens the book with the folder's path as the "path" extra.
        Host.row(main, 2).findViewById(R.id.btnBook).performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(book.getPath(), opened.getStringExtra("path"));
    }

    @Test
    public void theTrashDeletesABookOnYesAndKeepsItOnNo() throws Exception {
        File book = Host.downloadedBook("001");
        MainActivity main = Host.main();
        main.findViewById(R.id.chkTrash).performClick();
        View delete = Host.row(main, 0).findViewById(R.id.btnDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // The trash toggle shows delete buttons only on rows whose book is downloaded.
        assertEquals(View.GONE, Host.row(main, 1).findViewById(R.id.btnDelete).getVisibility());

        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.do_you_want_to_delete), ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(book.exists());

        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertFalse(book.exists());
        assertEquals(View.VISIBLE, Host.downloadButton(main, 0).getVisibility());
        // Once the last downloaded book is gone, its row offers the download again and the toggle
        // hides.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.chkTrash).getVisibility());
    }

    @Test
    public void backAsksBeforeQuittingAndOkCancelsARunningDownload() throws Exception {
        File server = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        Host.bookZip(server, "001");
        Host.serveBooks(server);
        Host.freeSpace(1L << 30);
        MainActivity main = Host.main();

        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel on the quit dialog just closes it.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        Host.downloadButton(main, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        main.onBackPressed();
        // Okay quits and cancels the download started above, which is read from the activity's
        // private field.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkay).performClick();
        assertTrue(main.isFinishing());
        AsyncTask<?, ?, ?> download = ReflectionHelpers.getField(main, "downloadAsyncTask");
        assertTrue(download.isCancelled());
        // Waits for the background task to end before tearDown stops the server.
        Host.await(() -> download.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void asksForTheMediaPermissionsAndClosesWhenOneIsRefused() {
        String[] media = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
        MainActivity main = Host.main();
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(media, request.requestedPermissions);

        int granted = PackageManager.PERMISSION_GRANTED;
        // When all three are granted the screen stays; one denied, here video, closes it.
        main.onRequestPermissionsResult(request.requestCode, media, new int[] {granted, granted, granted});
        assertFalse(main.isFinishing());
        main.onRequestPermissionsResult(request.requestCode, media, new int[] {granted, PackageManager.PERMISSION_DENIED, granted});
        assertTrue(main.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(media);
        // With the permissions already held, a new screen asks for nothing.
        assertNull(shadowOf(Host.main()).getLastRequestedPermission());
    }
}
