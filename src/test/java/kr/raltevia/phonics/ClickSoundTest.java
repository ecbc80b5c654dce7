/*
 * Checks that tapping a control on the main screen plays the click sound, using Robolectric's
 * SoundPool shadow, which records each resource played.
 */
package kr.raltevia.phonics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClickSoundTest {
    @Test
    public void aButtonPlaysTheClickSound() {
        MainActivity main = Host.main();
        // The field is private and has no accessor; ReflectionHelpers searches the class hierarchy
        // for it.
        SoundPool sounds = ReflectionHelpers.getField(main, "soundPool");
        // Starting the screen must not play it, so the later assertion proves that the tap did.
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.button_click_sound));

        main.findViewById(R.id.chkTrash).performClick();

        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.button_click_sound));
    }
}
