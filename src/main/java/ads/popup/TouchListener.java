/*
 * Detects a horizontal swipe on the dialog's image by storing the down and up points in the owning
 * ImageDialog, then asking it to show the next or the previous image.
 */
package ads.popup;

import android.view.MotionEvent;
import android.view.View;

import app.util.AppUtils;

// 在图片上左右滑动切换图片
final class TouchListener implements View.OnTouchListener {

	final ImageDialog owner;

	TouchListener(ImageDialog owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			owner.downX = event.getX();
			owner.downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			owner.upX = event.getX();
			owner.upY = event.getY();
			// Horizontal travel must exceed 30dp. At density 2 that is 60px, so a 50px swipe or a
			// vertical drag changes nothing. A swipe to the left, where down x is greater than up
			// x, goes to the next image.
			int min = AppUtils.dpToPx(owner.activity, 30);
			if (owner.downX - owner.upX > min) {
				owner.showImage(ImageDialog.DIRECTION_NEXT);
			} else if (owner.upX - owner.downX > min) {
				owner.showImage(ImageDialog.DIRECTION_PREV);
			}
		}
		// Consuming every event, ACTION_DOWN included, is what keeps the later ACTION_UP coming to
		// this listener.
		return true;
	}
}
