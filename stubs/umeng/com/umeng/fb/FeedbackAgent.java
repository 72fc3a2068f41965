/*
 * Stand-in for the Umeng feedback SDK, which no registry serves: only the members the app
 * calls. There is no feedback server; each call is written to the log.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private static final String TAG = "FeedbackAgent";
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
		Log.i(TAG, "sync from " + context.getClass().getSimpleName());
	}

	/**
	 * Opens no activity, unlike Umeng.
	 */
	public void startFeedbackActivity() {
		Log.i(TAG, "feedback asked from " + context.getClass().getSimpleName());
	}
}
