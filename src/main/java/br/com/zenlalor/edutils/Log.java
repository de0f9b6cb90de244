/*
 * Debug-only logging: each method forwards to the matching android.util.Log call only when
 * Util.isDebugMode(context) is true; otherwise the message is dropped.
 */
package br.com.zenlalor.edutils;

import android.content.Context;

public class Log {

	public static void i(Context context, String tag, String msg) {
		if (Util.isDebugMode(context)) {
			android.util.Log.i(tag, msg);
		}
	}
	
	public static void e(Context context, String tag, String msg) {
		if (Util.isDebugMode(context)) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void v(Context context, String tag, String msg) {
		if (Util.isDebugMode(context)) {
			android.util.Log.v(tag, msg);
		}
	}

	public static void d(Context context, String tag, String msg) {
		if (Util.isDebugMode(context)) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void w(Context context, String tag, String msg) {
		if (Util.isDebugMode(context)) {
			android.util.Log.w(tag, msg);
		}
	}
	
}
