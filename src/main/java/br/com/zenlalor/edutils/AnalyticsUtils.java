/*
 * Wraps the Google Analytics tracker behind a process-wide singleton that sends page views and
 * events on background AsyncTasks. Both getInstance variants store the application context and use
 * Util.isDebugMode to decide whether tracking is on. In debug mode they return a log-only
 * instance; otherwise the first call builds the real instance, and later calls return it
 * unchanged. The tracking id is either passed in or stored beforehand through setStaticUACODE. TAG
 * is rewritten with the first creator's class name.
 */
package br.com.zenlalor.edutils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class AnalyticsUtils {

	private static String TAG 					 		  = "AnalyticsUtils";

	/**
	 * Recomputed on every getInstance call as the inverse of debug mode.
	 */
	private static boolean ANALYTICS_ENABLED;

	/**
	 * Tracking id used to open the tracker; set by the two-argument constructor or by
	 * setStaticUACODE.
	 */
	private static String UACODE; 						// UACODE Principal. Default.

	// - UA Codes Estatico, para instanciar em outros apps. Editar aqui.
	public static String UACODE_BHF_TRACKER_AMAZON          		    = "UA-00000001-1";
	public static String UACODE_BHF_TRACKER_BLACKBERRY                  = "UA-00000002-1";
	public static String UACODE_BHF_TRACKER_GOOGLE_PLAY                 = "UA-00000003-1";
	public static String UACODE_BHF_TRACKER_CLOUD_VERSION_GOOGLE_PLAY   = "UA-00000003-1";
	public static String UACODE_BHF_TRACKER_SAMSUNG_APPS                = "UA-00000004-1";
	public static String UACODE_BHF_TRACKER_LG                          = "UA-00000005-1";
	public static String UACODE_BHF_TRACKER_HAUWEI                      = "UA-00000006-1";
	public static String UACODE_BHF_TRACKER_T_STORE                     = "UA-00000007-1";
	public static String UACODE_BHF_TRACKER_OPERA                       = "UA-00000008-1";
	public static String UACODE_BHF_TRACKER_LENOVO                      = "UA-00000009-1";
	public static String UACODE_BHF_TRACKER_POSITIVO                    = "UA-00000010-1";
	public static String UACODE_BHF_TRACKER_HTC                         = "UA-00000011-1";
	public static String UACODE_BHF_TRACKER_ORANGE                      = "UA-00000012-1";
	public static String UACODE_BHF_TRACKER_PRO_BLACKBERRY               = "UA-00000013-1";
	public static String UACODE_BHF_TRACKER_PRO_GOOGLE_PLAY              = "UA-00000014-1";
	public static String UACODE_BHF_TRACKER_PRO_SHOP4APPS_MOTO           = "UA-00000015-1";
	public static String UACODE_BHF_TRACKER_PRO_VERIZON                 = "UA-00000016-1";
	
	public static String UACODE_CACA_PALAVRAS   = "UA-00000018-1";
	public static String UACODE_ENCOMENDEX      = "UA-00000017-1";
	public static String UACODE_DOMINOX        = "UA-00000019-1";
	// - UA Codes Estatico, para instanciar em outros apps.
	
	// Singleton
	private static AnalyticsUtils sInstance = null;

	// Used while analytics is disabled: only logs locally
	private static AnalyticsUtils sEmptyAnalyticsUtils = new AnalyticsUtils(AnalyticsUtils.mApplicationContext) {

		@Override
		public void trackPageView(String path) {
			Log.d(mApplicationContext, TAG, "trackPageView: " + path);
		}
		
		@Override
		public void trackEvent(String category, String action, String label,
				Long value) {
			Log.d(mApplicationContext, TAG, "trackEvent: " + category + " / " + action + " / " + label + " / " + value);
		}
	};
	
	private static Context mApplicationContext;

	// Google Analytics instance.
	private GoogleAnalytics  mGaInstance;

	// Default Tracker.
	private Tracker mGaTracker;

	// Singleton
	public static AnalyticsUtils getInstance(Context context, String uacode) {
		
		mApplicationContext = context.getApplicationContext();

		ANALYTICS_ENABLED = !Util.isDebugMode(context);

		if (!ANALYTICS_ENABLED) {
			return sEmptyAnalyticsUtils;
		}
		
		// Created only once: after the first real instance exists, a different uacode passed here
		// is ignored.
		if (sInstance == null) {

			if (context == null) {
				return sEmptyAnalyticsUtils;
			} else {
				sInstance = new AnalyticsUtils(context, uacode);
			}
		}
		return sInstance;
	}

	private AnalyticsUtils(Context context, String uacode) {
		
		if (context != null) {
			
			mApplicationContext = context.getApplicationContext();
			
			UACODE = uacode;

			mGaInstance = GoogleAnalytics.getInstance(mApplicationContext);

			mGaInstance.setDebug(Util.isDebugMode(mApplicationContext));
			
			// The tracker is opened with the current UACODE, so a later setStaticUACODE call does
			// not change it.
			mGaTracker = mGaInstance.getTracker(UACODE);
			
			Log.d(context, AnalyticsUtils.TAG, "UACODE: " + UACODE);
			
			// Renames the shared TAG after the creating context's class, e.g. "AnalyticsUtils -
			// MainActivity", which all later log lines use.
			AnalyticsUtils.TAG = "AnalyticsUtils - " + context.getClass().getSimpleName();
			Log.d(context, AnalyticsUtils.TAG, "Initializing Analytics");
		}
	}

	// Singleton - Pega uacode do outro lugar
	public static AnalyticsUtils getInstance(Context context) {
		
		mApplicationContext = context.getApplicationContext();

		ANALYTICS_ENABLED = !Util.isDebugMode(context);

		if (!ANALYTICS_ENABLED) {
			return sEmptyAnalyticsUtils;
		}
				
		if (sInstance == null) {

			if (context == null) {
				return sEmptyAnalyticsUtils;
			} else {
				sInstance = new AnalyticsUtils(context);
			}
		}
		return sInstance;
	}

	// Pega uacode do outro lugar
	private AnalyticsUtils(Context context) {

		if (context != null) {
			
			mApplicationContext = context.getApplicationContext();

			mGaInstance = GoogleAnalytics.getInstance(mApplicationContext);

			mGaInstance.setDebug(Util.isDebugMode(mApplicationContext));
			
			// Relies on UACODE already being stored, so outside debug mode setStaticUACODE must
			// run before the first one-argument getInstance.
			mGaTracker = mGaInstance.getTracker(UACODE);

			Log.d(context, AnalyticsUtils.TAG, "UACODE: " + UACODE);

			AnalyticsUtils.TAG = "AnalyticsUtils - " + context.getClass().getSimpleName();
			Log.d(context, AnalyticsUtils.TAG, "Initializing Analytics");
		}
	}

	// Pega uacode do outro lugar
	public static void setStaticUACODE(Context context, String uacode) {
		
		UACODE = uacode;
		
		Log.d(context, AnalyticsUtils.TAG, "Store UACODE: " + UACODE);
	}

	public void trackEvent(final String category, final String action, final String label, final Long value) {
		// Sending runs on an AsyncTask worker so the caller's thread is not blocked; any exception
		// is caught and logged, so a failed send is never reported to the caller.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					mGaTracker.sendEvent(category, action, label, value);
					Log.d(mApplicationContext, TAG, "trackEvent: " + category + " / " + action + " / " + label + " / " + String.valueOf(value));
					
				} catch (Exception e) {
					Log.d(mApplicationContext, TAG, "trackEvent error: " + category + " / " + action + " / " + label + " / " + String.valueOf(value));
					Log.e(mApplicationContext, TAG, e.toString());
				}
				return null;
			}
		}.execute();
	}

	public void trackPageView(final String path) {
		// Same background pattern as trackEvent, using sendView for the path.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					mGaTracker.sendView(path);
					Log.d(mApplicationContext, TAG, "trackPageView: " + path);
				} catch (Exception e) {
					Log.d(mApplicationContext, TAG, "trackPageView error: " + path);
					Log.e(mApplicationContext, TAG, e.toString());
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * Closes the tracker when this object is garbage collected; the singleton stays reachable
	 * through sInstance, and the log-only instance has no tracker, so for it the close is skipped.
	 */
	public void finalize() {
		try {
			if (mGaInstance!=null && mGaTracker!=null) {
				mGaInstance.closeTracker(mGaTracker); // Finaliza
			}
			Log.d(mApplicationContext, TAG, "finalize");
		} catch (Exception e) {
			Log.d(mApplicationContext, TAG, "finalize error: ");
			Log.e(mApplicationContext, TAG, e.toString());
		}

	}
}
