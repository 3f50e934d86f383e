package com.branefen.Util;

import android.app.Activity;
import android.view.View;

/**
 * Full-screen adaptation for every screen, notched ones included. Must run on the UI thread, as it
 * changes the window's decor view.
 */
public class ScreenAdaptation {

	/**
	 * Hides the status and navigation bars for as long as the game runs (immersive sticky) and lays
	 * the content out under them, so the game's view fills the whole screen.
	 */
	public static void StartScreenAdapation(Activity activity)
	{
		View decorView = activity.getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
