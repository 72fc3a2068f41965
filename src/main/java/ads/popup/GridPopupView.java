/*
 * Builds a vertical column of square icons, one per ad item, each loaded through the shared image
 * loader; tapping an icon opens an ImageDialog for that item.
 */
package ads.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ads.util.ImageLoaderFactory;
import app.download.ContentItem;
import app.util.AppUtils;

import java.util.List;

// 角上的广告图标（位置 90-93），点图标弹出广告
final class GridPopupView {

	final Activity activity;
	final List<ContentItem> items;

	GridPopupView(Activity activity, List<ContentItem> items) {
		this.activity = activity;
		this.items = items;
	}

	final View build() {
		LinearLayout grid = new LinearLayout(activity);
		grid.setOrientation(LinearLayout.VERTICAL);
		// 48dp is converted to pixels once and used as both the width and the height of every
		// icon.
		int size = AppUtils.dpToPx(activity, 48);
		// The loop variable is final so that the click listener below can capture this icon's own
		// item.
		for (final ContentItem item : items) {
			ImageView iconView = new ImageView(activity);
			ImageLoaderFactory.getLoader(activity).displayImage(item.getIcon(), iconView);
			iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ImageDialog(activity, item).show();
				}
			});
			grid.addView(iconView, new LinearLayout.LayoutParams(size, size));
		}
		return grid;
	}
}
