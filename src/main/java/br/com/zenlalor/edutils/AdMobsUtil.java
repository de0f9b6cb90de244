/*
 * Places an AdMob banner into a LinearLayout found by view id, or hides that layout. The public
 * helpers only choose an AdSize and pass it to the four-argument addAdView. That method swaps in a
 * fresh AdView, marks test devices in debug mode, attaches a listener that only logs, and loads
 * the request.
 */
package br.com.zenlalor.edutils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMobsUtil {

	/**
	 * Read on each debug-mode load and passed to addTestDevice, so it must be assigned before
	 * addAdView runs; an empty value is only logged.
	 */
	public static String TEST_DEVICE_ID;

	public static final String UniqueAdMobID = "YOUR_ADMOB_ID";

	public static void hideAdView(final Activity activity, int viewid) {
		Log.d(activity, "ADMOB", "hideAdView()");
		LinearLayout layout = (LinearLayout) activity.findViewById(viewid);
		if (layout != null) {
			// GONE also frees the space the banner took in the parent layout.
			layout.setVisibility(View.GONE);
		}
	}

	public static void addAdView(final Activity activity, String adunitid, int viewid) {
		Log.d(activity, "ADMOB", "addAdView()");
		// Extra-large screens get SMART_BANNER, and all others get the fixed BANNER size.
		if (OrientacaoUtils.isXLarge(activity)) {
			addAdView(activity, AdSize.SMART_BANNER, adunitid, viewid);
		} else {
			addAdView(activity, AdSize.BANNER, adunitid, viewid);
		}
	}

	public static void addAdViewBANNER(final Activity activity, String adunitid, int viewid) {
		Log.d(activity, "ADMOB", "addAdView()");
		addAdView(activity, AdSize.BANNER, adunitid, viewid);
	}

	public static void addAdViewTablet(final Activity activity, String adunitid, int viewid) {
		// Always IAB_LEADERBOARD, whatever the screen size.
		addAdView(activity, AdSize.IAB_LEADERBOARD, adunitid, viewid);
	}

	public static void addAdView(final Activity activity, AdSize adsSize, String adunitid, int viewid) {

		LinearLayout layout = (LinearLayout) activity.findViewById(viewid);

		if (layout != null) {

			// Clearing first lets repeated calls replace the old banner instead of stacking new
			// ones.
			layout.removeAllViews();
			// A layout hidden by hideAdView is shown again with its new banner.
			layout.setVisibility(View.VISIBLE);

			AdView adView = new AdView(activity, adsSize, adunitid);
			layout.addView(adView);

			Log.d(activity, "ADMOB", "new AdRequest()");

			// AD MOB TESTS
			AdRequest request = new AdRequest();

			// Outside debug mode a plain request is sent; in debug mode the emulator and the
			// configured device are flagged as test devices so AdMob serves test ads.
			if (Util.isDebugMode(activity)) {
				request.addTestDevice(AdRequest.TEST_EMULATOR);

				if (TextUtils.equals("", TEST_DEVICE_ID)) {
					Log.d(activity, "ADMOB", "No TEST_DEVICE_ID");
				}

				request.addTestDevice(TEST_DEVICE_ID);

				Log.d(activity, "ADMOB", "Using Test Emulator");
			}

			adView.setAdListener(new AdListener() {

				@Override
				public void onReceiveAd(Ad ad) {
					Log.d(activity, "ADMOB", "onReceiveAd("+(ad.isReady()?"Ready":"Not Ready")+")");
				}

				@Override
				public void onPresentScreen(Ad ad) {
					Log.d(activity, "ADMOB", "onPresentScreen()");
				}

				@Override
				public void onLeaveApplication(Ad ad) {
					Log.d(activity, "ADMOB", "onLeaveApplication()");
				}

				@Override
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
					Log.d(activity, "ADMOB", "onFailedToReceiveAd()");
				}

				@Override
				public void onDismissScreen(Ad ad) {
					Log.d(activity, "ADMOB", "onDismissScreen()");
				}
			});

			// The listener is set before loading so it sees the outcome of this request.
			adView.loadAd(request);
		}
	}
}
