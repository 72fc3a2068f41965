/*
 * Binds ad items to rows of the "ads_item" layout for a ListView, reusing recycled rows through a
 * holder kept in the view tag; each row's button downloads the item's URL or opens it, depending
 * on the item's type.
 */
package ads.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ads.util.ImageLoaderFactory;
import app.download.ContentItem;
import app.download.DownloadReceiver;
import app.util.AppUtils;

import java.util.List;

// 广告条的每一行：图标、名称、说明、下载按钮
final class ItemAdapter extends BaseAdapter {

	final Activity context;
	final List<ContentItem> items;

	ItemAdapter(Activity context, List<ContentItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so an id stays stable only while the list is unchanged.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			// The layout id is looked up by name at run time; inflating with parent and false
			// takes the row's layout params from the list without attaching the row to it.
			convertView = LayoutInflater.from(context).inflate(AppUtils.getResourceId("ads_item", "layout", context), parent, false);
			holder = new ItemViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// The listener below is set again on every bind because a recycled row may last have shown
		// another item; for types other than 1 and 2, a tap does nothing.
		final ContentItem item = items.get(position);
		ImageLoaderFactory.getLoader(context).displayImage(item.getIcon(), holder.iconView);
		holder.nameView.setText(item.getTitle());
		holder.descView.setText(item.getDesc());
		// 与弹窗的下载按钮（ActionListener）一样
		holder.downButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getType() == 1) {
					DownloadReceiver.startDownload(context, item);
				} else if (item.getType() == 2) {
					DownloadReceiver.openWeb(context, item);
				}
			}
		});
		return convertView;
	}
}
