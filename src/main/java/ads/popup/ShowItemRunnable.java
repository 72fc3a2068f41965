/*
 * Runs on the UI thread to show the received item in an image dialog without the extra margin.
 */
package ads.popup;

import android.app.Activity;

import app.download.ContentItem;

final class ShowItemRunnable implements Runnable {

	final ItemResponseHandler handler;
	final ContentItem info;

	ShowItemRunnable(ItemResponseHandler handler, ContentItem info) {
		this.handler = handler;
		this.info = info;
	}

	@Override
	public final void run() {
		Activity activity = handler.activity;

		ImageDialog dialog = new ImageDialog(activity, info);
		dialog.setNoMargin();
		dialog.show();
	}
}
