/*
 * Robolectric tests, run with native graphics so pixel colors can be read, drive the paper-cutting
 * editor ScrawlActivity and its result page finish. Each test gets a fresh activity whose color
 * dialog is already open. It then clicks buttons, sends synthetic drags and advances the
 * main-looper clock so folds settle. Results are read through the static CommonVariable.viewwidth
 * and cutviewVar, so px() samples whichever cutView is registered there. The tests cover folding,
 * cutting, element placement, undo and redo, preview, refusal toasts and PNG saving.
 */
package com.ralraren.jzds.scrawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.common.Common;
import com.ralraren.jzds.AppHost;
import com.ralraren.jzds.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrawlActivityTest {
	private static final int BLUE = 0xFF1565C0; // 取色板第 5 块
	private ScrawlActivity a;
	/**
	 * Paper side in pixels, read after setup; the paper starts vw by vw, and fold bounds and
	 * mirrored positions are derived from it.
	 */
	private int vw;

	@Before
	public void setUp() {
		AppHost.prepare();
		a = Robolectric.buildActivity(ScrawlActivity.class).setup().get();
		idle(0);
		vw = CommonVariable.viewwidth;
	}

	@Test
	public void scrawlSession() throws Exception {
		// 取色：初始的红色标着“√”，点蓝色后对话框关闭、纸变蓝
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup row = swatches(d);
		assertEquals("√", ((TextView) row.getChildAt(0)).getText().toString());
		row.getChildAt(4).performClick();
		assertFalse(d.isShowing());
		// (10,10) lies in the top-left quarter, which survives both folds, so it serves as the
		// paper color sample.
		assertEquals(BLUE, px(10, 10));
		// 横折再竖折：纸缩成四分之一，折去的部分透明
		click(R.id.foldBtn);
		click(R.id.hfoldBtn);
		// Advancing the clock 2000 ms lets the fold's delayed work finish before the next fold and
		// before the bound checks.
		idle(2000);
		click(R.id.vfoldBtn);
		idle(2000);
		// A horizontal fold halves the height and a vertical fold halves the width.
		assertEquals(vw / 2, CommonVariable.cutviewVar.getBottomBound());
		assertEquals(vw / 2, CommonVariable.cutviewVar.getRightBound());
		assertEquals(0, px(10, vw - 10));
		assertEquals(0, px(vw - 10, 10));
		assertEquals(BLUE, px(10, 10));
		// 剪一个闭合的方块：剪掉的地方变白
		click(R.id.cutBtn);
		assertEquals(a.getString(R.string.noCut), text(R.id.cutBtn));
		View cv = a.findViewById(R.id.cutView);
		// Outlines a 40 by 40 square from (20,20) through (60,20) and (60,60), lifting at (20,60);
		// the square's center (40,40) turns opaque white.
		drag(cv, 20, 20, 60, 20, 60, 60, 20, 60, 20, 60);
		assertEquals(0xFFFFFFFF, px(40, 40));
		// 选图案：翻到第 2 页，点第 2 格（ele7），格子换成 _on 图，纸上出现图案
		click(R.id.elementBtn);
		idle(0);
		ScrollLayout scr = (ScrollLayout) a.findViewById(R.id.scr);
		GridView page0 = (GridView) scr.getChildAt(0);
		assertNotNull(((BitmapDrawable) ((ImageView) cell(page0, 0).getChildAt(0)).getDrawable()).getBitmap());
		// A leftward drag from x 250 to 100 flips to page 1; the final pair repeats so that UP
		// lands where the last MOVE did.
		drag(scr, 250, 10, 200, 10, 150, 10, 100, 10, 100, 10);
		assertEquals(1, scr.getCurScreen());
		idle(1000);
		GridView page1 = (GridView) scr.getChildAt(1);
		page1.performItemClick(cell(page1, 1), 1, 1);
		ImageView ib = (ImageView) cell(page1, 1).getChildAt(0);
		// A corner pixel of this fixed color marks the selected art; undoPreviewAndElementGuards
		// checks that an unselected cell lacks it.
		assertEquals(0xFFF7E986, ((BitmapDrawable) ib.getDrawable()).getBitmap().getPixel(0, 0));
		// The expected element color is sampled from ele7_off instead of being hard-coded.
		int ele = BitmapFactory.decodeResource(a.getResources(), R.drawable.ele7_off).getPixel(14, 24);
		// The element is assumed to be 48 pixels wide and centered on the vw/2 paper; for vw 480,
		// left = top = (240 - 48) / 2 = 96.
		int left = (vw / 2 - 48) / 2, top = left;
		assertEquals(ele, px(left + 14, top + 24));
		// 拖动图案 20 像素（每两步移动一次），再确定
		drag(cv, 100, 100, 110, 100, 120, 100, 130, 100, 140, 100, 140, 100);
		assertEquals(ele, px(left + 34, top + 24));
		assertEquals(BLUE, px(left + 14, top + 24));
		click(R.id.elementOkBtn);
		assertEquals(a.getString(R.string.createTips3), ShadowToast.getTextOfLatestToast());
		assertEquals(ele, px(left + 34, top + 24));
		// 撤销去掉图案，重做放回图案
		click(R.id.undoBtn);
		// One undo removes only the confirmed element, and the earlier cut at (40,40) stays.
		assertEquals(BLUE, px(left + 34, top + 24));
		assertEquals(0xFFFFFFFF, px(40, 40));
		click(R.id.redoBtn);
		assertEquals(ele, px(left + 34, top + 24));
		// 预览展开整张纸：剪痕和图案对称地出现在四个角
		click(R.id.previewBtn);
		assertEquals(a.getString(R.string.unPreview), text(R.id.previewBtn));
		// Preview unfolds both folds, so the cut around (40,40) is mirrored into all four corners
		// of the vw by vw paper.
		for (int[] p : new int[][] { { 40, 40 }, { vw - 40, 40 }, { 40, vw - 40 }, { vw - 40, vw - 40 } }) {
			assertEquals(-16, px(p[0], p[1]));
		}
		// Mirroring across the vertical center maps x to vw - x; the center pixel lies on both
		// fold lines and keeps the paper color.
		assertEquals(-16, px(vw - (left + 34), top + 24));
		assertEquals(BLUE, px(vw / 2, vw / 2));
		click(R.id.previewBtn);
		assertEquals(a.getString(R.string.preview), text(R.id.previewBtn));
		assertEquals(vw / 2, CommonVariable.cutviewVar.getRightBound());
		// 完成：结果页显示展开的作品，保存后 PaperCut/ScrawlWorks 里有一张 PNG
		finish f = openFinish();
		Bitmap shown = ((BitmapDrawable) ((ImageView) f.findViewById(R.id.imageBkfinsish)).getDrawable()).getBitmap();
		assertEquals(-16, shown.getPixel(vw - 40, vw - 40));
		f.findViewById(R.id.saveBtn).performClick();
		assertEquals(f.getString(R.string.finishTips2), ShadowToast.getTextOfLatestToast());
		// Exactly one PNG must appear in the Common.CutWorks folder under external storage; it
		// holds the unfolded paper, with the mirrored cut in its bottom-left corner.
		File[] saved = new File(Environment.getExternalStorageDirectory(), Common.CutWorks).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(BLUE, png.getPixel(vw / 2, vw / 2));
		assertEquals(-16, png.getPixel(40, vw - 40));
	}

	@Test
	public void foldIsRefusedWhenTooSmallOrWrongWay() {
		click(R.id.foldBtn);
		// 每次竖折宽度减半，宽度不到 viewwidth/10 时不能再折
		int folds = 0;
		// Each vertical fold halves the width; for vw 480 the bound goes 480, 240, 120, 60, 30, so
		// four folds run before 30 falls below 48.
		while (CommonVariable.cutviewVar.getRightBound() >= vw / 10) {
			click(R.id.vfoldBtn);
			idle(2000);
			folds++;
		}
		assertEquals(vw >> folds, CommonVariable.cutviewVar.getRightBound());
		click(R.id.vfoldBtn);
		assertEquals(a.getString(R.string.createTips6), ShadowToast.getTextOfLatestToast());
		assertEquals(vw >> folds, CommonVariable.cutviewVar.getRightBound());
		// 新纸上先沿对角线折，成了三角形后不能再横折
		click(R.id.newBtn);
		click(R.id.foldBtn);
		click(R.id.pfoldBtn);
		idle(2000);
		click(R.id.hfoldBtn);
		assertEquals(a.getString(R.string.createTips7), ShadowToast.getTextOfLatestToast());
		assertEquals(vw, CommonVariable.cutviewVar.getBottomBound());
	}

	@Test
	public void undoPreviewAndElementGuards() {
		// 一开始没有可以撤销的
		click(R.id.undoBtn);
		// This is compared with a literal rather than a string resource, so the code's text must
		// match exactly.
		assertEquals("没有可以撤销的操作了哦^_^", ShadowToast.getTextOfLatestToast());
		// 预览时不能撤销，也不能折
		swatches(ShadowDialog.getLatestDialog()).getChildAt(4).performClick();
		click(R.id.previewBtn);
		click(R.id.undoBtn);
		assertEquals("请先取消预览 ^_^", ShadowToast.getTextOfLatestToast());
		assertEquals(BLUE, px(10, 10));
		click(R.id.foldBtn);
		click(R.id.hfoldBtn);
		assertEquals(a.getString(R.string.createTips5), ShadowToast.getTextOfLatestToast());
		assertEquals(vw, CommonVariable.cutviewVar.getBottomBound());
		// 第一个图案没确定前，选第二个图案被拒绝，格子仍是第一个亮着
		click(R.id.elementBtn);
		idle(0);
		GridView page0 = (GridView) ((ScrollLayout) a.findViewById(R.id.scr)).getChildAt(0);
		// Cell 0 places an unconfirmed element, so choosing cell 2 before confirming is refused.
		page0.performItemClick(cell(page0, 0), 0, 0);
		page0.performItemClick(cell(page0, 2), 2, 2);
		assertEquals(a.getString(R.string.createTips1), ShadowToast.getTextOfLatestToast());
		Bitmap third = ((BitmapDrawable) ((ImageView) cell(page0, 2).getChildAt(0)).getDrawable()).getBitmap();
		assertNotEquals(0xFFF7E986, third.getPixel(0, 0));
		// 新建一张纸后，未确定的图案不再挡住取色
		click(R.id.newBtn);
		click(R.id.clrBtn);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void undoAndRedoKeepEachStepsPaperAndSize() {
		Dialog d = ShadowDialog.getLatestDialog();
		swatches(d).getChildAt(4).performClick();
		// 换色、撤销、换另一种颜色：撤销再重做回到后一种颜色
		click(R.id.undoBtn);
		click(R.id.clrBtn);
		swatches(ShadowDialog.getLatestDialog()).getChildAt(2).performClick();
		int other = px(10, 10);
		assertNotEquals(BLUE, other);
		click(R.id.undoBtn);
		click(R.id.redoBtn);
		assertEquals(other, px(10, 10));
		// 缩小、横折，撤销两步后重做：纸的大小和折后一样
		cutView cv = CommonVariable.cutviewVar;
		// These three calls, in this order, shrink the paper as one gesture, and the undo counts
		// below treat it as one step.
		cv.scaleTestS();
		cv.scaleTest(0.8f);
		cv.scaleTestE();
		int small = cv.getRightBound();
		assertTrue(small < vw);
		click(R.id.foldBtn);
		click(R.id.hfoldBtn);
		idle(2000);
		int folded = cv.getBottomBound();
		// Two undos return the paper to full width, and one redo must then yield both the scaled
		// width and the folded height.
		click(R.id.undoBtn);
		click(R.id.undoBtn);
		assertEquals(vw, cv.getRightBound());
		click(R.id.redoBtn);
		assertEquals(small, cv.getRightBound());
		assertEquals(folded, cv.getBottomBound());
		// 最后一步是缩放：撤销后不重做它，再撤销也不会再缩小一次
		click(R.id.undoBtn);
		click(R.id.undoBtn);
		cv.scaleTestS();
		cv.scaleTest(0.8f);
		cv.scaleTestE();
		click(R.id.undoBtn);
		click(R.id.redoBtn);
		assertEquals("没有可以重做的操作了哦^_^", ShadowToast.getTextOfLatestToast());
		click(R.id.undoBtn);
		assertEquals(vw, cv.getRightBound());
	}

	@Test
	public void finishPageAsksBeforeLeavingUnsavedAndSavesOnce() {
		finish f = openFinish();
		// Back before any save opens a confirm dialog, and its negative button keeps the page
		// open.
		f.findViewById(R.id.backBtn).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertFalse(f.isFinishing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(f.isFinishing());
		// 返回键也先问，松开键不会关掉页面
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(f.isFinishing());
		ShadowDialog.getLatestDialog().dismiss();
		// The second save shows finishTips1 and writes no second file; back then finishes without
		// asking.
		f.findViewById(R.id.saveBtn).performClick();
		f.findViewById(R.id.saveBtn).performClick();
		assertEquals(f.getString(R.string.finishTips1), ShadowToast.getTextOfLatestToast());
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), Common.CutWorks).listFiles().length);
		f.findViewById(R.id.backBtn).performClick();
		assertTrue(f.isFinishing());
	}

	private finish openFinish() {
		click(R.id.finishBtn);
		// The click only records the intent, so the finish page is built from it and its posted
		// work is drained.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(finish.class.getName(), next.getComponent().getClassName());
		Activity f = Robolectric.buildActivity(finish.class, next).setup().get();
		idle(0);
		return (finish) f;
	}

	private static ViewGroup swatches(Dialog d) {
		return (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static RelativeLayout cell(GridView g, int i) {
		return (RelativeLayout) g.getChildAt(i);
	}

	private void click(int id) {
		// Drains the main looper after every click so posted work runs before the next assertion.
		a.findViewById(id).performClick();
		idle(0);
	}

	private String text(int id) {
		return ((Button) a.findViewById(id)).getText().toString();
	}

	private static void idle(long ms) {
		// Advances the paused main-looper clock by ms and runs the tasks due by then; 0 runs only
		// tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static int px(int x, int y) {
		return CommonVariable.cutviewVar.getBitmap().getPixel(x, y);
	}

	/** 按下、若干次移动、抬起（最后一对坐标），每步相隔 10 毫秒。 */
	private static void drag(View v, int... xy) {
		// All events share downTime t, and event i is stamped t + 10i.
		long t = SystemClock.uptimeMillis();
		// An odd trailing value is ignored, and a single pair sends only DOWN with no UP.
		int n = xy.length / 2;
		for (int i = 0; i < n; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xy[2 * i], xy[2 * i + 1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		idle(0);
	}
}
