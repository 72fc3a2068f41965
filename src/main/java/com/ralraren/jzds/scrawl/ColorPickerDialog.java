/*
 * Lays out the six paper colours as one row of square swatches and marks the one equal to the
 * initial colour with a check. A tap reports that colour to the listener, then dismisses the
 * dialog.
 */
package com.ralraren.jzds.scrawl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralraren.jzds.R;

/**
 * 选择纸张颜色的对话框：一排色块，当前颜色标有“√”，点一块即回调并关闭。
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	// 可选的纸张颜色：红、橙、金、绿、蓝、紫
	private static final int[] COLORS = { Color.RED, 0xFFFF6600, 0xFFFFCC00,
			0xFF228B22, 0xFF1565C0, 0xFF7B1FA2 };
	/**
	 * Called once per tap, without a null check, so it must be non-null.
	 */
	private OnColorChangedListener mListener;
	private int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener,
			int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.scrawl_paperColor);
		LinearLayout row = new LinearLayout(getContext());
		// 40dp in pixels, truncated: density 1.5 gives 60px squares and 15px padding.
		int side = (int) (40 * getContext().getResources().getDisplayMetrics().density);
		row.setPadding(side / 4, 0, side / 4, side / 4);
		for (final int color : COLORS) {
			TextView swatch = new TextView(getContext());
			swatch.setBackgroundColor(color);
			swatch.setGravity(Gravity.CENTER);
			swatch.setTextColor(Color.WHITE);
			// The comparison is exact on ARGB, so an initial colour outside COLORS, or one with
			// another alpha, marks no swatch.
			if (color == mInitialColor) {
				swatch.setText("√");
			}
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.colorChanged(color);
					dismiss();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
			// These margins are raw pixels, not scaled by density.
			lp.setMargins(4, 4, 4, 4);
			row.addView(swatch, lp);
		}
		setContentView(row);
	}
}
