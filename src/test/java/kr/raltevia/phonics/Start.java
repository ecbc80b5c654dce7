package kr.raltevia.phonics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, with Robolectric as its host: the launcher activity and its splash frames,
 * then the main screen, whose books it prints. Not a test: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Activity splash = Host.launch();
        System.out.println("Launcher activity: " + splash.getClass().getSimpleName());
        ImageView logo = splash.findViewById(R.id.imgLogo);
        int frame = 0;
        while (!splash.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (logo.getDrawable() != null && shadowOf(logo.getDrawable()).getCreatedFromResId() != frame) {
                frame = shadowOf(logo.getDrawable()).getCreatedFromResId();
                System.out.println("  splash frame " + name(splash, frame));
            }
        }

        Activity main = Host.follow(splash);
        printBooks(main);
    }

    private static void printBooks(Activity main) {
        System.out.println(main.getClass().getSimpleName() + " shows:");
        for (int i = 0; i < 3; i++) {
            View row = ((ViewGroup) main.findViewById(R.id.bookList)).getChildAt(i);
            ImageView cover = row.findViewById(R.id.btnBook);
            boolean offered = ((ViewGroup) row).getChildAt(1).getVisibility() == View.VISIBLE;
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
