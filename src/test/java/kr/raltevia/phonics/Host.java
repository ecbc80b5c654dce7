package kr.raltevia.phonics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

import bookserver.BookServer;

/** What the device and the book server do around the app, for the tests and the start. */
public class Host {
    /** Starts the launcher activity, as Android does when the user taps the app's icon. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the main screen, as the splash does. */
    public static MainActivity main() {
        return (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Starts the activity that the given one asked for last. */
    public static Activity follow(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static Activity start(Intent intent) {
        // The main screen's fish and bubbles swim forever: their frames come only as time is advanced
        ShadowChoreographer.setPaused(true);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static HttpServer books;

    /** Serves the books of a folder with the stand-in, and points the app's http at it. */
    public static void serveBooks(File folder) throws IOException {
        books = BookServer.start(folder, 0);
        proxyTo(books.getAddress().getPort());
    }

    /** Points the app's http, through the JVM's standard proxy setting, at a port of this machine. */
    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void stopServing() {
        if (books != null) {
            books.stop(0);
            books = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The folder that the app downloads its books into. */
    public static File downloads() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Writes a book zip as the server holds it: its own folder with an index.html. */
    public static File bookZip(File folder, String book) throws IOException {
        folder.mkdirs();
        File zip = new File(folder, book + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(book + "/"));
            out.putNextEntry(new ZipEntry(book + "/index.html"));
            out.write(("<html><body>Book " + book + "</body></html>").getBytes("UTF-8"));
        }
        return zip;
    }

    /** A book as the app leaves it once downloaded: its folder, with an index.html, in the download folder. */
    public static File downloadedBook(String book) throws IOException {
        File folder = new File(downloads(), book);
        folder.mkdirs();
        Files.write(new File(folder, "index.html").toPath(), "<html></html>".getBytes("UTF-8"));
        return folder;
    }

    /** Sets the free space of the device's data directory. */
    public static void freeSpace(long bytes) {
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
    }

    /**
     * Runs the main looper until the condition holds, while the app's tasks work in the background.
     * It steps a frame at a time, as the results wait behind the layout of the next frame.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A row of the main screen's book list. */
    public static ViewGroup row(Activity main, int book) {
        return (ViewGroup) ((LinearLayout) main.findViewById(R.id.bookList)).getChildAt(book);
    }

    /** The download button of a row, which the app numbers after its book, as it does the row. */
    public static ImageButton downloadButton(Activity main, int book) {
        ViewGroup row = row(main, book);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getId() == book) {
                return (ImageButton) row.getChildAt(i);
            }
        }
        throw new AssertionError("no download button in row " + book);
    }
}
