/*
 * Wraps the ad items in a ListView backed by ItemAdapter, so each row shows one item with its
 * download button.
 */
package ads.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import app.download.ContentItem;

import java.util.List;

// 顶部或底部的广告条（位置 < 90）
final class ListPopupView {

	final Activity activity;
	final List<ContentItem> items;

	ListPopupView(Activity activity, List<ContentItem> items) {
		this.activity = activity;
		this.items = items;
	}

	final View build() {
		ListView listView = new ListView(activity);
		// An ARGB colour: near-opaque white behind the rows.
		listView.setBackgroundColor(0xEEFFFFFF);
		listView.setAdapter(new ItemAdapter(activity, items));
		return listView;
	}
}
