/*
 * Runs on the UI thread to lay an ad view over the whole activity. It moves every child of the
 * window's decor view into a new container of the same layout kind and wraps that container in a
 * FrameLayout. It then adds the list or grid view on top, with gravity and margin taken from
 * AdManager. Finally the FrameLayout goes back into the decor view as its only child.
 */
package ads.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.download.ContentItem;
import app.util.AppUtils;

import java.util.List;

final class ShowListRunnable implements Runnable {

	final ListResponseHandler handler;
	final List<ContentItem> items;

	ShowListRunnable(ListResponseHandler handler, List<ContentItem> items) {
		this.handler = handler;
		this.items = items;
	}

	@Override
	public final void run() {
		AdManager manager = handler.manager;
		Activity activity = handler.activity;

		FrameLayout fragmentLayout = new FrameLayout(activity);
		ViewGroup rootLayout = (ViewGroup) activity.getWindow().getDecorView();
		ViewGroup childLayout = null;
		// Only LinearLayout, RelativeLayout and FrameLayout roots get a container. Any other kind
		// leaves it null, and the move below throws on the first child.
		if (rootLayout instanceof LinearLayout) {
			String token = new StringBuilder().append("aSJ39P").append(6762).toString();
			childLayout = new LinearLayout(activity);
			((LinearLayout)childLayout).setOrientation(LinearLayout.VERTICAL);
		} else if (rootLayout instanceof RelativeLayout) {
			childLayout = new RelativeLayout(activity);
		} else if (rootLayout instanceof FrameLayout) {
			childLayout = new FrameLayout(activity);
		}
		// move all the decor view's children into the new container (take the first until none is left)
		while (rootLayout.getChildCount() > 0) {
			View view = rootLayout.getChildAt(0);
			rootLayout.removeViewAt(0);
			childLayout.addView(view);
		}
		fragmentLayout.addView(childLayout);

		View adView = null;
		if (manager.position < 90) {
			adView = new ListPopupView(activity, items).build();
		} else {
			adView = new GridPopupView(activity, items).build();
		}
		FrameLayout.LayoutParams params = null;
		// Only a list in portrait spans the full width; a grid, or any view in landscape, wraps
		// its content.
		if (AppUtils.isPortrait(activity) && manager.position<90) {
			params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		int margin = AppUtils.dpToPx(activity, manager.margin);
		// Positions 88 and 89 in portrait need no horizontal gravity, because that view is already
		// full width. Any unlisted position keeps the FrameLayout default placement at the top
		// left with no margin.
		switch (manager.position) {
			case 90:
				params.gravity = Gravity.TOP|Gravity.LEFT;
				params.topMargin = margin;
				break;
			case 91:
				params.gravity = Gravity.TOP|Gravity.RIGHT;
				params.topMargin = margin;
				break;
			case 89:
				params.gravity = AppUtils.isPortrait(activity) ? Gravity.TOP : (Gravity.TOP|Gravity.CENTER_HORIZONTAL);
				params.topMargin = margin;
				break;
			case 92:
				params.gravity = Gravity.BOTTOM|Gravity.LEFT;
				params.bottomMargin = margin;
				break;
			case 93:
				params.gravity = Gravity.BOTTOM|Gravity.RIGHT;
				params.bottomMargin = margin;
				break;
			case 88:
				params.gravity = AppUtils.isPortrait(activity) ? Gravity.BOTTOM : (Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
				params.bottomMargin = margin;
				break;
			default:
				break;
		}
		fragmentLayout.addView(adView, params);
		rootLayout.addView(fragmentLayout);
	}
}
