/*
 * Runs the app end to end for a person watching the console, without asserting anything. It steps
 * the splash until it finishes, printing each new logo frame, then prints each row of the main
 * screen and can download one book. Free space is set to 1 GiB so that a download is not refused
 * for space.
 */
package kr.raltevia.phonics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android does, with Robolectric as its host: the launcher activity and its splash frames,
 * then the main screen, whose books it prints. The book server is the stand-in, serving the zips of the folder
 * -Dbooks names; -Dbook=N then taps book N's download button and the dialog's Yes. Not a test: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Without -Dbooks, it serves a folder named books in the working directory.
        Host.serveBooks(new File(System.getProperty("books", "books")));
        Host.freeSpace(1L << 30);

        Activity splash = Host.launch();
        System.out.println("Launcher activity: " + splash.getClass().getSimpleName());
        ImageView logo = splash.findViewById(R.id.imgLogo);
        int frame = 0;
        // Advances the clock 50 ms at a time; a frame is printed only when the logo's drawable
        // comes from a different resource than the last one.
        while (!splash.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (logo.getDrawable() != null && shadowOf(logo.getDrawable()).getCreatedFromResId() != frame) {
                frame = shadowOf(logo.getDrawable()).getCreatedFromResId();
                System.out.println("  splash frame " + name(splash, frame));
            }
        }

        // Starts the activity the splash asked for, which printBooks then reads as the main
        // screen.
        Activity main = Host.follow(splash);
        printBooks(main);

        String book = System.getProperty("book");
        if (book != null) {
            // -Dbook counts from 1 and rows from 0, so -Dbook=2 taps row 1.
            int i = Integer.parseInt(book) - 1;
            View row = Host.row(main, i);
            Host.downloadButton(main, i).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog.findViewById(R.id.txtMessage);
            // Both size forms, " (N B)" and " (0)", end with ")", so this waits for the server's
            // answer.
            Host.await(() -> message.getText().toString().endsWith(")"));
            System.out.println("Tapped download of book " + book + ": " + message.getText());
            dialog.findViewById(R.id.btnYes).performClick();
            // Waits until row i is a different view than before the tap, that is, until the list
            // has been rebuilt.
            Host.await(() -> Host.row(main, i) != row);
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
            }
            printBooks(main);
        }
    }

    private static void printBooks(Activity main) {
        System.out.println(main.getClass().getSimpleName() + " shows:");
        // Prints the three rows, each with its cover's resource name and whether the book is still
        // offered for download.
        for (int i = 0; i < 3; i++) {
            ImageView cover = Host.row(main, i).findViewById(R.id.btnBook);
            boolean offered = Host.downloadButton(main, i).getVisibility() == View.VISIBLE;
            System.out.println("  " + cover.getContentDescription() + " (cover " + name(main, shadowOf(cover.getDrawable()).getCreatedFromResId())
                    + "): " + (offered ? "not downloaded, download button shown" : "downloaded"));
        }
        boolean trash = main.findViewById(R.id.chkTrash).getVisibility() == View.VISIBLE;
        System.out.println("  trash toggle " + (trash ? "shown" : "hidden"));
    }

    private static String name(Activity activity, int resource) {
        return activity.getResources().getResourceEntryName(resource);
    }
}
