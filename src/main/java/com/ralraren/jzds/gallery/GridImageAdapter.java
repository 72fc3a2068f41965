/*
 * Backs a grid of thumbnails for one gallery page, choosing the scrawl or papercut list by
 * comparing the page string with string resources. getCount sizes the grid from the matching name
 * array in the ImageSource, and getView reuses or builds a square ImageView and asks findImage for
 * its bitmap. findImage decodes the file from external storage on every call and shrinks it
 * through getBitmapThumbnail. The decoded and scaled bitmaps are kept in instance fields and a
 * static field that each call overwrites.
 */
package com.ralraren.jzds.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.common.Common;
import com.ralraren.jzds.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 相册画廊的图像适配器
 */
public class GridImageAdapter extends BaseAdapter {
	
	private Context mContext;
	private DisplayMetrics mDm;
	private String mPage = "";
	private ImageSource mImageSource;
	Drawable btnDrawable;
	Bitmap image = null;
	Bitmap bitmap = null;
	Bitmap bm = null;
	/**
	 * Shared by all adapters; getBitmapThumbnail writes its result here and returns it.
	 */
	static Bitmap thumbBitmap = null;
	
	public GridImageAdapter(Context c) {
		mContext = c;
		btnDrawable = mContext.getResources().getDrawable(
				R.drawable.bg);
	}
	
	public GridImageAdapter(Context c, DisplayMetrics dm, ImageSource imageSource) {
		mContext = c;
		btnDrawable = mContext.getResources().getDrawable(
				R.drawable.bg);
		mDm = dm;
		mImageSource = imageSource;
	}
	
	/**
	 * Only this constructor sets the page, so adapters built with the other two keep an empty page
	 * and report a count of zero.
	 */
	public GridImageAdapter(Context c, DisplayMetrics dm, String page, ImageSource imageSource) {
		mContext = c;
		btnDrawable = mContext.getResources().getDrawable(
				R.drawable.bg);
		mDm = dm;
		mPage = page;
		mImageSource = imageSource;
	}
	
	public int getCount() {
		// Any page other than the two known titles gives an empty grid.
		if(mPage.equals(mContext.getString(R.string.my_scrawl)))
			return mImageSource.imageMyScrawlName.length;
		else if(mPage.equals(mContext.getString(R.string.my_papercut)))
			return mImageSource.imageMyPapercutName.length;
		else
			return 0;
	}
	
	/**
	 * The item is just its position; images are looked up by position in findImage.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {  // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            // The cell is square at 40% of the screen width, so 1080 pixels gives 432 by 432.
            int displayWidth = (int) (mDm.widthPixels * 0.4);
            imageView.setLayoutParams(new AbsListView.LayoutParams(displayWidth, displayWidth));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(5, 5, 5, 5);
        } else {
            imageView = (ImageView) convertView;
        }
		// Runs for reused views too, so each bind reads and decodes the file again.
		image = findImage(mPage, position);
		
        imageView.setImageBitmap(image);
        return imageView;
	}
	
	private Bitmap findImage(String page, int position) {
		
		bitmap = null;
		bm = null;
		// The path is the external storage root followed by Common.CutWorks and the name, joined
		// with no separator added here.
		if(page.equals(mContext.getString(R.string.my_scrawl))) {
			String fileName = Environment.getExternalStorageDirectory().toString();
			fileName += Common.CutWorks;
			fileName += mImageSource.imageMyScrawlName[position];
			try {
				FileInputStream iss = new FileInputStream(fileName);
				bitmap = BitmapFactory.decodeFileDescriptor(iss.getFD());
				iss.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Scrawl thumbnails are set to 150 by 150 whatever the source shape, so the aspect
			// ratio is not kept.
			if(bitmap != null)
				bm = getBitmapThumbnail(bitmap, 150, 150);				
			// Null when the file is missing or cannot be decoded.
			return bm;
		} else if(page.equals(mContext.getString(R.string.my_papercut))) {
			String fileName = Environment.getExternalStorageDirectory().toString();
			fileName += Common.WorldWorks;
			fileName += mImageSource.imageMyPapercutName[position];
			try {
				FileInputStream iss = new FileInputStream(fileName);
				bitmap = BitmapFactory.decodeFileDescriptor(iss.getFD());
				iss.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(bitmap != null) {
				// scale so that the longer side becomes 150
				int max = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
				// For a 600 by 300 image, max is 600 and scale is 4, giving 150 by 75.
				float scale = max / 150f;
				int width = (int) (bitmap.getWidth() / scale);
				int height = (int) (bitmap.getHeight() / scale);
				bm = getBitmapThumbnail(bitmap, width, height);
			}			
			return bm;
		}
		return bm;
	}
	
	// 获取Bitmap的缩略图
	public static Bitmap getBitmapThumbnail(Bitmap bmp, int width, int height) {
		if(bmp != null) {
			int b_width = bmp.getWidth();
			int b_height = bmp.getHeight();
			// A zero width or height skips scaling and returns the source bitmap itself.
			if(width != 0 && height != 0) {
				Matrix matrix = new Matrix();
				// Each axis gets its own factor, such as 150 over 600 giving 0.25, so the result
				// keeps the source shape only when the target sizes share its ratio.
				float scaleWidth = (float) width / b_width;
				float scaleHeight = (float) height / b_height;
				matrix.postScale(scaleWidth, scaleHeight);
				thumbBitmap = Bitmap.createBitmap(bmp, 0, 0, b_width,
						b_height, matrix, true);
			} else {
				thumbBitmap = bmp;
			}
		}
		return thumbBitmap;
		
	}
	
}
