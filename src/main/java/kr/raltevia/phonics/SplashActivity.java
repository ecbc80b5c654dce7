/*
 * Plays a 12-frame splash animation, then opens MainActivity in a fresh task. One self-reposting
 * Runnable on a main-looper Handler advances imgStep: first frame after 1000 ms, then one every
 * 150 ms. Back cancels the pending step.
 */
package kr.raltevia.phonics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import kr.raltevia.ui.DefaultActivity;

public class SplashActivity extends DefaultActivity {
	private ImageView imgLogo;
	private int imgStep = 0;

	private int[] aryImage = { R.mipmap.splash_1, R.mipmap.splash_2, R.mipmap.splash_3, R.mipmap.splash_4, R.mipmap.splash_5, R.mipmap.splash_6, R.mipmap.splash_7, R.mipmap.splash_8, R.mipmap.splash_9, R.mipmap.splash_10, R.mipmap.splash_11, R.mipmap.splash_12 };
	private Runnable mImageRunnable;
	private Handler imageHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		imgLogo = findViewById(R.id.imgLogo);

		mImageRunnable = new Runnable() {
			@Override
			public void run() {
					// Frame k shows at 1000+150k ms, so frame 11 shows at 2650 ms and the launch
					// follows at 2800 ms.
					if (imgStep >= aryImage.length) {
						imageHandler.postDelayed(this, 500);
						imageHandler.removeCallbacks(this);
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						// With NEW_TASK, CLEAR_TASK empties the existing task, leaving no splash
						// behind MainActivity.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					} else {
						imgLogo.setImageResource(aryImage[imgStep]);
						imgStep++;
						imageHandler.postDelayed(this, 150);
					}
			}
		};

		imageHandler.postDelayed(mImageRunnable, 1000);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// Removing the pending step stops a later launch of MainActivity after the user leaves.
		imageHandler.removeCallbacks(mImageRunnable);
		finish();
	}
}
