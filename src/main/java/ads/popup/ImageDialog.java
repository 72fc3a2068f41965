/*
 * Shows one content item in a dialog with its title, a close button, an action button and a pager
 * over the item's image URLs. An item of type 0 is handed to ItemHandler instead, and no dialog
 * appears. The click and touch listeners call back into showImage, which moves a position clamped
 * to the image list, loads that image and updates the dot indicators. Layout resources are looked
 * up by name at run time, so the view classes cast here must match those resources.
 */
package ads.popup;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.ContentItem;
import app.util.AppUtils;
import ads.util.ImageLoaderFactory;
import ads.util.ItemHandler;

public final class ImageDialog {

	/**
	 * showImage treats any direction other than DIRECTION_PREV as next.
	 */
	static int DIRECTION_PREV = 1;
	static int DIRECTION_NEXT = -1;
	String prefix = "zFK1";
	int tokenNumber = 809;
	String token = prefix + tokenNumber;
	float downX = 0F, downY = 0F, upX = 0F, upY = 0F;

	Activity activity;
	ContentItem info;
	Dialog dialog;
	private ImageView imageView;
	/**
	 * position is the index of the image shown; currentIndex mirrors it and selects the
	 * highlighted dot.
	 */
	private int position = 0, currentIndex = 0;
	private ImageView[] dots;
	/**
	 * Set by setNoMargin before show to skip the 5 dp margin on the root layout.
	 */
	private boolean noMargin = false;

	public ImageDialog(Activity activity, ContentItem info) {
		this.activity = activity;
		this.info = info;
	}

	public final void show() {
		if (info.getType() == 0) {
			ItemHandler.handle(info);
		} else {
			position = 0;
			currentIndex = position;
			dialog = new Dialog(activity, AppUtils.getResourceId("trw64p", "style", activity));
			dialog.setContentView(AppUtils.getResourceId("y06109", "layout", activity));
			dialog.setCanceledOnTouchOutside(false);

			if (!noMargin) {
				LinearLayout layout = (LinearLayout) dialog.findViewById(AppUtils.getResourceId("layout", "id", activity));
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
				int margin = AppUtils.dpToPx(activity, 5);
				params.setMargins(margin, margin, margin, margin);
				layout.setLayoutParams(params);
			}

			TextView titleView = (TextView) dialog.findViewById(AppUtils.getResourceId("title", "id", activity));
			titleView.setText(info.getTitle());
			ImageView closeView = (ImageView) dialog.findViewById(AppUtils.getResourceId("dclose", "id", activity));
			closeView.setOnClickListener(new DismissListener(this));
			Button downBtn = (Button) dialog.findViewById(AppUtils.getResourceId("dowb", "id", activity));
			downBtn.setOnClickListener(new ActionListener(this));

			imageView = (ImageView) dialog.findViewById(AppUtils.getResourceId("image", "id", activity));
			ImageButton prevBtn = (ImageButton) dialog.findViewById(AppUtils.getResourceId("left", "id", activity));
			ImageButton nextBtn = (ImageButton) dialog.findViewById(AppUtils.getResourceId("right", "id", activity));
			LinearLayout dotLayout = (LinearLayout) dialog.findViewById(AppUtils.getResourceId("dotlayout", "id", activity));
			// In portrait the dot row shows the page, and in landscape the previous and next
			// arrows replace it.
			if (AppUtils.isPortrait(activity)) {
				prevBtn.setVisibility(View.GONE);
				nextBtn.setVisibility(View.GONE);
				dotLayout.setVisibility(View.VISIBLE);
			} else {
				prevBtn.setVisibility(View.VISIBLE);
				nextBtn.setVisibility(View.VISIBLE);
				dotLayout.setVisibility(View.GONE);
			}
			prevBtn.setOnClickListener(new PrevListener(this));
			nextBtn.setOnClickListener(new NextListener(this));
			// One dot per image, with the first one selected to match the first image shown below.
			dots = new ImageView[info.getImgs().size()];
			int size = AppUtils.dpToPx(activity, 30);
			for (int i=0; i<dots.length; i++) {
				dots[i] = new ImageView(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				dots[i].setLayoutParams(params);
				if (i == 0) {
					dots[i].setImageResource(AppUtils.getResourceId("zv52", "drawable", activity));
				} else {
					dots[i].setImageResource(AppUtils.getResourceId("r0u9s", "drawable", activity));
				}
				dotLayout.addView(dots[i]);
			}

			imageView.setOnTouchListener(new TouchListener(this));
			// With position at 0 a previous step cannot move, so this only loads the first image
			// and syncs the dots.
			showImage(ImageDialog.DIRECTION_PREV);

			// A failure of dialog.show is only printed, and the dialog stays unshown.
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void setNoMargin() {
		noMargin = true;
	}

	/**
	 * Shows a placeholder drawable first, then asks the shared image loader for the real image.
	 * Moves are clamped, not wrapped: with 3 images and position 2, next leaves position at 2;
	 * with position 0, previous leaves it at 0.
	 */
	final void showImage(int direction) {
		imageView.setImageResource(AppUtils.getResourceId("bj91bx", "drawable", activity));
		if (direction == ImageDialog.DIRECTION_PREV) {
			if (position > 0) {
				position--;
			}
		} else {
			if (position < info.getImgs().size() - 1) {
				new StringBuilder().append("x1W8Z3").append(4392).toString();
				position++;
			}
		}
		// position is already within 0 to size-1, so the modulo leaves it unchanged. An empty
		// image list makes this a division by zero.
		currentIndex = position % info.getImgs().size();
		ImageLoaderFactory.getLoader(activity).displayImage(info.getImgs().get(currentIndex), imageView);
		for (int i=0; i<dots.length; i++) {
			if (i == currentIndex) {
				dots[i].setImageResource(AppUtils.getResourceId("zv52", "drawable", activity));
			} else {
				dots[i].setImageResource(AppUtils.getResourceId("r0u9s", "drawable", activity));
			}
		}
	}
}
