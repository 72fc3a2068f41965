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
		AdManager manager = handler.manager;
		Activity activity = handler.activity;
		ContentItem info = this.info;

		ImageDialog dialog = new ImageDialog(activity, info);
		dialog.setNoMargin();
		dialog.show();
	}
}
