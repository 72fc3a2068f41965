/*
 * Supplies the lesson button images for ChoosePage's grid. The item count comes from the
 * ImageSource's buttonsMyChooseName array. Each cell decodes its bitmap again from the asset
 * folder chosen by the lesson type, learn_buttons1 to learn_buttons5 for types 1 to 5.
 */
package com.ralraren.jzds.learn;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralraren.jzds.R;

import java.io.IOException;
import java.io.InputStream;

public class GridImageAdapter extends BaseAdapter {
	private Context mContext;
	private DisplayMetrics mDm;
	Drawable btnDrawable;
	/**
	 * Holds only the most recently decoded bitmap and is overwritten by every getView call;
	 * ChoosePage recycles it on destroy.
	 */
	public Bitmap image = null;
	private int mType = 0;
	private ImageSource mImageSource;

	/**
	 * This constructor leaves mDm and mImageSource unset, so getCount and getView would throw; only
	 * the four-argument form fits the grid.
	 */
	public GridImageAdapter(Context c) {
		mContext = c;
		btnDrawable = c.getResources().getDrawable(R.drawable.bg);
	}

	public GridImageAdapter(Context c, DisplayMetrics dm, ImageSource imageSource, int type) {
		mContext = c;
		btnDrawable = c.getResources().getDrawable(R.drawable.bg);
		mDm = dm;
		mType = type;
		mImageSource = imageSource;
	}

	public int getCount() {
		return mImageSource.buttonsMyChooseName.length;
	}

	public Object getItem(int position) {
		// Items are identified by position alone, since the data lives in ImageSource.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			// Each cell is a square whose side is half of 70% of the screen width: a 720 px screen
			// gives space 504 and cells of 252 by 252 px, leaving 212 px for the image after the
			// 20 px padding on each side.
			int space=(int) (mDm.widthPixels * 0.7);
			imageView.setLayoutParams(new AbsListView.LayoutParams(space/2, space/2));
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(20, 20, 20, 20);
		} else {
			// Recycled cells keep their size and only get a new bitmap.
			imageView = (ImageView) convertView;
		}
		image=findImage(position);
		imageView.setImageBitmap(image);
		return imageView;
	}

	private Bitmap findImage(int position) {
		// Reset first so that if opening or decoding fails, the method returns null and the cell
		// shows no image.
		image = null;
		try {
			AssetManager mAm = mContext.getResources().getAssets();
			InputStream is = null;
			if (mType == 1) {
				is = mAm.open("learn_buttons1/" + mImageSource.buttonsMyChooseName[position]);
			} else if (mType == 2) {
				is = mAm.open("learn_buttons2/" + mImageSource.buttonsMyChooseName[position]);
			} else if (mType == 3) {
				is = mAm.open("learn_buttons3/" + mImageSource.buttonsMyChooseName[position]);
			} else if (mType == 4) {
				is = mAm.open("learn_buttons4/" + mImageSource.buttonsMyChooseName[position]);
			} else if (mType == 5) {
				is = mAm.open("learn_buttons5/" + mImageSource.buttonsMyChooseName[position]);
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			image = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}// end of findImage()

}
