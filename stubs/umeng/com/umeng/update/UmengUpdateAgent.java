/*
 * Stand-in for the Umeng update SDK, which no registry serves: only the members the app calls.
 * No update server can be reached, so every check answers the listener with status 3 (timeout)
 * and no response.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	public static final int STATUS_TIMEOUT = 3;
	private static UmengUpdateListener listener;
	private static boolean autoPopup = true;

	/**
	 * Only logged here; in Umeng it turns the update dialog on.
	 */
	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update server reached (auto popup " + autoPopup + ")");
		if (listener != null) {
			listener.onUpdateReturned(STATUS_TIMEOUT, null);
		}
	}

	public static void forceUpdate(Context context) {
		update(context);
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle(response.version)
				.setMessage(response.updateLog).setPositiveButton(android.R.string.ok, null).show();
	}
}
