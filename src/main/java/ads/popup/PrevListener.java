/*
 * Previous arrow click: steps the owning dialog one image back, stopping at the first.
 */
package ads.popup;

import android.view.View;

final class PrevListener implements View.OnClickListener {

	final ImageDialog owner;

	PrevListener(ImageDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.showImage(ImageDialog.DIRECTION_PREV);
	}
}
