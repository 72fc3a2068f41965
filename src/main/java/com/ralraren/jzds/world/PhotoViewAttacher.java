/*
 * Each stroke starts by pushing the current bitmap onto Common's undo list and drawing on a fresh
 * mutable copy that replaces Common.nowBitmap, so earlier bitmaps stay unchanged for undo. The
 * move events that follow extend the stroke with line segments on that copy.
 */
package com.ralraren.jzds.world;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.common.Common;

/**
 * PhotoView的缩放拖动, 另加画笔和橡皮: 画笔或橡皮打开时, 手指在图上划过的线用Common.paint画到
 * Common.nowBitmap上, 其余时候照常缩放拖动.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	private float lastX, lastY;

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (!Common.pen_state && !Common.eraser_state) {
			return super.onTouch(v, ev);
		}
		// 触摸点换算成图片上的像素坐标
		float x = (ev.getX() - Common.global_rect.left) * Common.nowBitmap.getWidth()
				/ Common.global_rect.width();
		float y = (ev.getY() - Common.global_rect.top) * Common.nowBitmap.getHeight()
				/ Common.global_rect.height();
		// global_rect maps the touch to bitmap pixels: with left 100, width 400 and a bitmap 800
		// px wide, a touch at x 300 maps to 400. ACTION_MASK drops the pointer index bits.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 每一笔之前保存当前图片, 以便撤销; 新的一笔清空重做
			Common.redoLinkedList.clear();
			// The list is trimmed before adding, so the undo list holds at most 11 bitmaps.
			if (Common.undoLinkedList.size() > 10) {
				Common.undoLinkedList.removeFirst();
			}
			// The previous bitmap itself is pushed, not a copy of it; drawing goes to the copy
			// made next.
			Common.undoLinkedList.addLast(Common.nowBitmap);

			Common.tmp_bmp = Common.nowBitmap.copy(Bitmap.Config.ARGB_8888, true);
			Common.canvas = new Canvas(Common.tmp_bmp);
			Common.nowBitmap = Common.tmp_bmp;
			Common.canvas.drawPoint(x, y, Common.paint);
			Common.process_board.setImageBitmap(Common.nowBitmap);
			break;
		case MotionEvent.ACTION_MOVE:
			Common.canvas.drawLine(lastX, lastY, x, y, Common.paint);
			Common.process_board.invalidate();
			break;
		}
		// Updated on every event, so the next move draws from this point.
		lastX = x;
		lastY = y;
		return true;
	}
}
