/*
 * Writes one info log line with the item's title; nothing else is done with the item.
 */
package ads.util;

import android.util.Log;

import app.download.ContentItem;

public final class ItemHandler {

	// type 0 的广告不弹窗，只记录
	public static void handle(ContentItem item) {
		Log.i("ItemHandler", "item without dialog: " + item.getTitle());
	}
}
