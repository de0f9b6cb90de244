/*
 * Shows simple message dialogs with up to three buttons; every variant builds the AlertDialog
 * inside runOnUiThread, so it can be called from background threads.
 */
package br.com.zenlalor.edutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Alert {

	public static void show(final Activity activity, final String msg,
			final DialogInterface.OnClickListener oncliklistener) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(activity)
						.setMessage(msg)
						.create();
				dialog.setButton("OK", oncliklistener);
				dialog.show();
			}
		});

	}

	
	public static void show(final Activity activity, final String msg) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(activity)
						.setMessage(msg)
						.create();
				// A no-op listener still gives the dialog an OK button that just closes it.
				dialog.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				dialog.show();
			}
		});

	}

	/**
	 * Buttons and listeners are matched by index, so at least as many listeners as buttons must be
	 * given.
	 */
	public static void show(final Activity activity, final String msg, final String[] buttons,
			final DialogInterface.OnClickListener... oncliklistener) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(activity)
						.setMessage(msg).create();
				
				// Positions map to positive, negative and neutral buttons: with {"Yes","No"}, Yes
				// is bound to listener 0 and No to listener 1; an empty array gives no buttons.
				if (buttons.length>=1) {
					dialog.setButton(buttons[0], oncliklistener[0]);
				}
				
				if (buttons.length>=2) {
					dialog.setButton2(buttons[1], oncliklistener[1]);
				}

				// The third button is added only for exactly three labels; a longer array keeps
				// just the first two.
				if (buttons.length==3) {
					dialog.setButton3(buttons[2], oncliklistener[2]);
				}					
				
				dialog.show();
			}
		});

	}
	
}
