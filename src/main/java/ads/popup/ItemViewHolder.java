/*
 * Holds the icon, name, description and download button of one item row, each found once by
 * resource name through the owning adapter's context.
 */
package ads.popup;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;

final class ItemViewHolder {

	final ItemAdapter owner;
    public ImageView iconView;
    public TextView nameView;
    public TextView descView;
    public Button downButton;

    public ItemViewHolder(ItemAdapter adapter, View convertView) {
    	// The owner must be assigned first, because every lookup below reads owner.context.
    	owner = adapter;
        iconView = (ImageView) convertView.findViewById(AppUtils.getResourceId("icon", "id", owner.context));
        nameView = (TextView) convertView.findViewById(AppUtils.getResourceId("name", "id", owner.context));
        descView = (TextView) convertView.findViewById(AppUtils.getResourceId("desc", "id", owner.context));
        downButton = (Button) convertView.findViewById(AppUtils.getResourceId("downbtn", "id", owner.context));
    }
}
