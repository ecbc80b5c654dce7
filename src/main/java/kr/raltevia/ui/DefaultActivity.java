/*
 * Gives screens built on it a one-stream SoundPool that loads the click sound when the activity is
 * created and releases it when the activity is destroyed; playButtonSound replays that sound on
 * demand.
 */
package kr.raltevia.ui;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Bundle;

import kr.raltevia.phonics.R;

/**
 * 앱 화면 공통 Activity : 버튼 클릭음
 */
public class DefaultActivity extends Activity {
	private SoundPool soundPool;
	private int buttonSound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With one stream, a new click cuts off a click that is still playing instead of
		// overlapping it.
		soundPool = new SoundPool.Builder().setMaxStreams(1).build();
		buttonSound = soundPool.load(this, R.raw.button_click_sound, 1);
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	public void playButtonSound() {
		soundPool.play(buttonSound, 1f, 1f, 1, 0, 1f);
	}
}
