/*
 * Static helpers that test whether the screen is in the extra-large size class, lock an activity
 * to landscape or portrait, or release that lock.
 */
package br.com.zenlalor.edutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Screen size test and orientation locks for activities.
 */
public class OrientacaoUtils {

	public static boolean isXLarge(Context context) {
		// Masking screenLayout keeps only the size bits, so large, normal and small screens all
		// give false.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static void setOrientacaoHorizontal(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static void setOrientacaoVertical(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void setOrientacaoDefault(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
