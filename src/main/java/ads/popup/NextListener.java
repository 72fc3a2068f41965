/*
 * Next arrow click: steps the owning dialog one image forward, stopping at the last.
 */
package ads.popup;

import android.view.View;

final class NextListener implements View.OnClickListener {

	final ImageDialog owner;

	NextListener(ImageDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.showImage(ImageDialog.DIRECTION_NEXT);
	}
}
