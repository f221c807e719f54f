/*
 * Sets up state for the whole process when the app starts. It maps the screen size class to a
 * category from 1 to 4 and stores memory class and density on the View singleton. It then builds
 * the resource reader and the BSuperManager, passing a first-launch flag read from preferences,
 * and records distinct-multitouch support. Activities fetch the manager and reader from here.
 * BikeView saves its painter here when its loop ends and reuses it on the next surface.
 */
package com.priberia.bike.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.priberia.bike.BSuperManager;
import com.priberia.graphics.View;

public class BikeApplication extends Application {
	private AndroidResourceReader reader;
	private BSuperManager manager;
	private AndroidPainter p;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = getSharedPreferences("BikeGame",
				MODE_PRIVATE);
		// Defaults to true when never stored; set to false at the end of this method, so only the
		// first run after install or a data wipe passes true.
		boolean first = prefs.getBoolean("first", true);

		View view = View.getInstance();
		int screenLayout = getResources().getConfiguration().screenLayout;
		// Small maps to 1, normal to 2, large to 3; any other size, such as xlarge or undefined,
		// falls to 4.
		if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			view.setScreenCategory(3);
		} else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            view.setScreenCategory(2);
        } else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_SMALL) {
            view.setScreenCategory(1);
        } else {
            view.setScreenCategory(4);
        }
		ActivityManager activityManager = (ActivityManager) this.
                getSystemService( Context.ACTIVITY_SERVICE );
		int memoryClass = activityManager.getMemoryClass();
		view.setMemoryClass(memoryClass);
		float density = this.getResources().getDisplayMetrics().density;
		view.setScreenDensity(density);

		this.reader = new AndroidResourceReader();
		// Assets are set on the class itself, not on this instance, before the context is given to
		// the reader.
		AndroidResourceReader.setAssets(getAssets());
		this.reader.setContext(this);
		this.manager = new BSuperManager(reader, first, true);
		// BikeActivity may later force this flag to true when orientation sensing is unavailable.
		manager.setHasMultitouch(getPackageManager()
				.hasSystemFeature("android.hardware.touchscreen.multitouch.distinct"));

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("first", false);
		editor.commit();
	}

	public AndroidResourceReader getResourceReader() {
		return reader;
	}

	public BSuperManager getManager() {
		return manager;
	}
	
	/**
	 * Stored by BikeView when its animation thread ends; getPainter returns null until then, and
	 * BikeView creates a new painter in that case.
	 */
	public void savePainter(AndroidPainter p) {
		this.p = p;
	}

	public AndroidPainter getPainter() {
		return this.p;
	}
}
