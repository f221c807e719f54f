/*
 * Runs the game screen, but only if the screen is on when the activity is created. It sets up a
 * landscape, fullscreen window that keeps the screen on, registers itself with the shared
 * BSuperManager as tilt-power controller, system callback and input reader, and then inflates the
 * main layout. The manager calls back into it to open links, to ask for the player's name and
 * gender through BikeNameActivity (the result is passed back to the manager), and to switch tilt
 * steering on or off. Tilt steering means the OrientationManager's pitch is turned into steer
 * events. A banner ad is created on demand under a fixed id and sized each time BikeView's surface
 * changes. Back and menu keys go to the view with id bike.
 */
package com.priberia.bike.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.priberia.bike.BSuperManager;
import com.priberia.bike.InputReader;
import com.priberia.bike.SystemCallback;
import com.priberia.bike.TiltPowerController;
import com.priberia.graphics.View;
import com.priberia.orient.OrientationListener;
import com.priberia.orient.OrientationManager;
import com.tapfortap.TapForTap;

public class BikeActivity extends Activity implements InputReader,
		TiltPowerController, SystemCallback {
	private static final int AD_VIEW_ID = 54147;

	private OrientationManager oman = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		// With the screen off nothing here runs: oman stays null and no content view exists, so
		// the later null checks on oman and on the bike view cover this launch.
		if (isScreenOn) {

			// set screen type and display etc.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Android only accepts window features before any content is set, so this must stay
			// ahead of setContentView.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			BSuperManager manager = ((BikeApplication) getApplicationContext())
					.getManager();

			TapForTap.initialize(this, "YOUR_TAPFORTAP_API_KEY");

			// the orientation manager needs the activity to exist
			oman = new OrientationManager();
			
			// whether orientation is supported is only known at runtime
			if (!oman.isSupported(this) || manager.hasMultitouch()) {
				//set to true - don't need acceleration
				manager.setHasMultitouch(true);
			}

			// The three callbacks are registered before viewCreated signals the manager.
			manager.setTiltPowerController(this);
			manager.setSystemCallback(this);
			manager.setInputReader(this);
			manager.viewCreated();

			setContentView(R.layout.main);
		}

	}

	private int getAdWidth() {
		return (int) (View.getInstance().getDimension().height);
	}

	private int getAdHeight() {
		float scale = getResources().getDisplayMetrics().density;
		// Converts 50 density-independent pixels to pixels and rounds to nearest: density 1.5
		// gives 75.5, cast to 75; density 2.0 gives 100.
		return (int) (50 * scale + 0.5);
	}

	@Override
	public void openLink(String link) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(link));
		startActivity(intent);
	}
	
	/**
	 * Called from BikeView.surfaceChanged, so it runs on every surface size change;
	 * findOrCreateAdView keeps a single ad view, and each call only re-sizes and re-anchors it to
	 * the bottom-right corner.
	 */
	public synchronized void addAds() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout);
		android.view.View adView = findOrCreateAdView();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView
				.getLayoutParams();
		params.height = getAdHeight();
		params.width = getAdWidth();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adView.setVisibility(android.view.View.VISIBLE);
		adView.setLayoutParams(params);
		rl.postInvalidate();
		rl.requestLayout();
		adView.postInvalidate();
		adView.requestLayout();
	}
	
	private android.view.View findOrCreateAdView() {
		// Looking up the fixed id first means an ad already added to the layout is reused, not
		// created again.
		android.view.View view = findViewById(AD_VIEW_ID);
		if (view == null) {
			AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

			AdRequest request = new AdRequest();
			request.addTestDevice(AdRequest.TEST_EMULATOR);
			String genderString = ((BikeApplication) getApplicationContext())
					.getResourceReader().readGenericData("BikePlayerData",
							"Gender");
			// Null means no gender was stored, so no gender is set on the request; any stored
			// value other than "true" counts as female.
			if (genderString != null) {
				boolean isMale = ("true").equals(genderString);
				if (isMale) {
					request.setGender(AdRequest.Gender.MALE);
				} else {
					request.setGender(AdRequest.Gender.FEMALE);
				}
			}

			RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout);
			adView.setId(AD_VIEW_ID);
			rl.addView(adView);

			adView.loadAd(request);
			view = adView;
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// oman is null when the activity was created with the screen off.
		if (oman != null) {
			oman.stopListening();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void startOrientationManager() {
		if (oman != null) {
			// Skips starting when already listening, so repeated tilt-on requests don't register a
			// second listener.
			if (!oman.isListening()) {
				final BSuperManager manager = ((BikeApplication) getApplicationContext()).getManager();
				oman.startListening(BikeActivity.this, new OrientationListener() {

							@Override
							public void onOrientationChanged(float azimuth,
									float pitch, float roll) {
								double max_angle = 22.0;
								// Clamps pitch to [-22, 22] and scales it to [-1, 1]: pitch 11
								// sends 0.5, pitch 40 sends 1.0, pitch -30 sends -1.0.
								double limited_pitch = Math.max(-max_angle, Math.min(max_angle, pitch));
								manager.steerEvent(limited_pitch / max_angle);
							}
						});
			}
		}
	}

	@Override
	public void onDestroy() {
		// The ad view is found by its fixed id and destroyed before the activity itself is torn
		// down.
		android.view.View adView = findViewById(AD_VIEW_ID);
		if (adView != null) {
			((AdView)adView).destroy();
		}
		super.onDestroy();
	}

	public BSuperManager getManager() {
		return ((BikeApplication) getApplicationContext()).getManager();
	}

	@Override
	public void onBackPressed() {
		android.view.View bv = findViewById(R.id.bike);
		// Back falls through to the default handling when there is no game view (a launch with the
		// screen off) or the game view reports it unhandled.
		boolean notHandled = bv == null || !bv.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		if (notHandled) {
			super.onBackPressed();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		android.view.View bv = findViewById(R.id.bike);
		if (bv != null)
			bv.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		// Returning false keeps Android from showing an options menu; the menu key only reaches
		// the game.
		return false;
	}

	@Override
	public void readNameAndGender() {
		final Intent intent = new Intent(this, BikeNameActivity.class);
		// onActivityResult does not check the request code, so any returned result is treated as
		// this name-and-gender answer.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// BikeNameActivity sets RESULT_OK only after a non-empty name is submitted; leaving it any
		// other way lands in the else branch.
		if (resultCode == RESULT_OK) {
			String name = (String) data.getExtras().get("name");
			// The gender extra is true for male, as set by BikeNameActivity.
			boolean gender = (Boolean) data.getExtras().get("gender");
			((BikeApplication) getApplicationContext()).getManager()
					.setPlayerNameAndGender(name, gender);
		} else {
			((BikeApplication) getApplicationContext()).getManager()
					.playerNameAndGenderNotSet();
		}

	}

	@Override
	public void switchTiltPower(boolean on) {
		if (on) {
			startOrientationManager();
		} else {
			if (oman != null) {
				oman.stopListening();
			}
		}
	}

}
