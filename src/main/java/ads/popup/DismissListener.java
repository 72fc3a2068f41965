/*
 * Close button click: dismisses the owning image dialog.
 */
package ads.popup;

import android.view.View;

final class DismissListener implements View.OnClickListener {

	final ImageDialog owner;

	DismissListener(ImageDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.dialog.dismiss();
	}
}
