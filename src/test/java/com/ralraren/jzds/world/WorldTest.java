/*
 * Robolectric tests follow a photo through the papercut flow: WorldPage picks it from the album or
 * camera, WorldProcessPage runs an effect on its own thread, WorldEditPage edits with undo and
 * redo, and WorldSaveSharePage saves or shares. Each page is built from the intent the previous
 * one recorded. Images pass through static Common fields such as finalImg, nowBitmap and
 * global_rect, which the tests read directly. setUp writes a white 400 by 400 PNG with a black
 * central square, and the pixel checks rely on that geometry. ProcessFactory's pixel operations
 * are also checked on tiny bitmaps with hand-computed results.
 */
package com.ralraren.jzds.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.example.common.Common;
import com.ralraren.jzds.AppHost;
import com.ralraren.jzds.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldTest {

	/**
	 * Colors are compared as exact ARGB ints; RED is the paper red the effects paint with.
	 */
	static final int RED = ProcessFactory.PAPER_RED, WHITE = Color.WHITE, BLACK = Color.BLACK;
	File photo;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		Common.mMediaPlayer = null;
		// 400x400 白底照片, 中间 (100..299) 一块黑色方块
		Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(WHITE);
		for (int y = 100; y < 300; y++)
			for (int x = 100; x < 300; x++)
				bmp.setPixel(x, y, BLACK);
		photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void idle() {
		// Runs every task already queued on the main looper without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Clicks an effect button and waits (bounded) until its thread reports success. */
	static void runEffect(WorldProcessPage page, int button) throws Exception {
		page.findViewById(button).performClick();
		// The effect finishes asynchronously, so this polls every 20 ms, drains the looper so the
		// worker's posted updates show, and fails after 120 seconds.
		long end = System.currentTimeMillis() + 120000;
		while (page.findViewById(R.id.right_arrow).getVisibility() != View.VISIBLE) {
			assertTrue("effect timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	WorldProcessPage processPage() {
		return start(WorldProcessPage.class,
				new Intent().putExtra("filePath", photo.getPath()));
	}

	static int count(Bitmap bmp, int color) {
		// Counts exact matches only, so blended edge pixels count as neither color.
		int n = 0;
		for (int y = 0; y < bmp.getHeight(); y++)
			for (int x = 0; x < bmp.getWidth(); x++)
				if (bmp.getPixel(x, y) == color)
					n++;
		return n;
	}

	static void touch(View v, int action, float x, float y) {
		// Sends one event per call with downTime 0, so callers send DOWN, MOVE and UP themselves.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void photoBecomesPapercutEditedAndSaved() throws Exception {
		// 相册选图 -> WorldProcessPage
		WorldPage world = start(WorldPage.class, new Intent());
		world.findViewById(R.id.btnAlbum).performClick();
		// The album button must ask for ACTION_PICK; the faked result returns a file Uri, which
		// must reach the next page as the filePath extra.
		Intent pick = shadowOf(world).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(world).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent next = shadowOf(world).getNextStartedActivity();
		assertEquals(WorldProcessPage.class.getName(), next.getComponent().getClassName());
		assertEquals(photo.getPath(), next.getStringExtra("filePath"));
		assertTrue(world.isFinishing());

		// 阳刻: 只有剪纸红和白, 红框, 线条在方块边上, 临时文件已写
		WorldProcessPage page = start(WorldProcessPage.class, next);
		runEffect(page, R.id.world_first);
		Bitmap img = Common.finalImg;
		// The output is 440 wide, 40 more than the photo, because of the red frame, and every
		// pixel must be exactly RED or WHITE.
		assertEquals(440, img.getWidth());
		assertEquals(img.getWidth() * img.getHeight(), count(img, RED) + count(img, WHITE));
		assertEquals(RED, img.getPixel(0, 0));
		// (121,220) is just inside the square's left edge and becomes a red line, while the
		// square's center and the outside point (60,60) stay white.
		assertEquals(RED, img.getPixel(121, 220));
		assertEquals(WHITE, img.getPixel(220, 220));
		assertEquals(WHITE, img.getPixel(60, 60));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "PaperCut/CutTmp/finalImgTmp.png").exists());
		// 提示消息不改进度条
		ProgressBar bar = (ProgressBar) page.findViewById(R.id.progress_bar1);
		assertEquals(100, bar.getProgress());
		// A what 2 message carrying text goes straight to the page handler, and the bar must stay
		// at 100.
		page.myHandler.obtainMessage(2, "tip").sendToTarget();
		idle();
		assertEquals(100, bar.getProgress());

		page.findViewById(R.id.right_arrow).performClick();
		next = shadowOf(page).getNextStartedActivity();
		assertEquals(WorldEditPage.class.getName(), next.getComponent().getClassName());

		// 编辑: 腐蚀, 撤销, 重做
		WorldEditPage edit = start(WorldEditPage.class, next);
		// Drains posted work so the edit page has set Common.nowBitmap before it is read.
		idle();
		Bitmap effect = Common.nowBitmap;
		int red = count(effect, RED);
		edit.findViewById(R.id.fushi).performClick();
		Bitmap eroded = Common.nowBitmap;
		// Erosion must shrink the red area, and undo and redo bring back pixel-equal before and
		// after images.
		assertTrue(count(eroded, RED) < red);
		edit.findViewById(R.id.undo).performClick();
		assertTrue(Common.nowBitmap.sameAs(effect));
		edit.findViewById(R.id.redo).performClick();
		assertTrue(Common.nowBitmap.sameAs(eroded));

		// 画笔: 在方块内部的白纸上划一道红线
		edit.findViewById(R.id.edit_first).performClick();
		RectF r = Common.global_rect;
		assertNotNull(r);
		// global_rect is where the image sits on the board; s maps image pixels to board units, so
		// image point (180,220) is sent as (r.left + 180s, r.top + 220s).
		float s = r.width() / 440f;
		View board = edit.findViewById(R.id.process_board);
		touch(board, MotionEvent.ACTION_DOWN, r.left + 180 * s, r.top + 220 * s);
		touch(board, MotionEvent.ACTION_MOVE, r.left + 260 * s, r.top + 220 * s);
		touch(board, MotionEvent.ACTION_UP, r.left + 260 * s, r.top + 220 * s);
		// The stroke runs along row 220 from x 180 to 260, inside the square's white interior,
		// while the pixel 20 rows above stays white.
		assertEquals(Color.RED, Common.nowBitmap.getPixel(220, 220));
		assertEquals(WHITE, Common.nowBitmap.getPixel(220, 200));

		// 原图: 回到效果图
		edit.findViewById(R.id.edit_third).performClick();
		assertTrue(Common.nowBitmap.sameAs(effect));

		edit.findViewById(R.id.right_arrow).performClick();
		next = shadowOf(edit).getNextStartedActivity();
		assertEquals(WorldSaveSharePage.class.getName(), next.getComponent().getClassName());

		// 保存页: 没保存就返回先问, 保存写文件
		WorldSaveSharePage save = start(WorldSaveSharePage.class, next);
		// 存储卡写不进去时分享只提示失败, 不分享, 也不算已保存
		File works = new File(Environment.getExternalStorageDirectory(), "PaperCut/CameraWorks");
		// A plain file at the CameraWorks path stands where the save folder is needed, so writing
		// there fails.
		assertTrue(works.createNewFile());
		// Loops until the recorded-start queue is empty, so the null check below sees only what
		// share starts.
		while (shadowOf(save).getNextStartedActivity() != null) {
			// (the earlier pages' starts)
		}
		save.findViewById(R.id.world_share).performClick();
		assertEquals(save.getString(R.string.errorTips), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(save).getNextStartedActivity());
		assertTrue(works.delete());
		// BACK before saving shows an alert rather than finishing.
		save.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(save.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		save.findViewById(R.id.world_save).performClick();
		assertEquals(save.getString(R.string.finishTips2), ShadowToast.getTextOfLatestToast());
		// With the blocking file deleted, one PNG is written.
		assertEquals(1, works.listFiles().length);
		assertTrue(works.listFiles()[0].getName().endsWith(".png"));
	}

	@Test
	public void cameraPhotoGoesToProcessPage() throws Exception {
		// 拍照: 相机 (测试扮演) 把一张小照片写进WorldPage选的文件
		WorldPage world = start(WorldPage.class, new Intent());
		world.findViewById(R.id.btnCamera).performClick();
		Intent shot = shadowOf(world).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		File camera = new File(Environment.getExternalStorageDirectory(), "PaperCut/camera.jpg");
		Bitmap small = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		small.eraseColor(WHITE);
		FileOutputStream out = new FileOutputStream(camera);
		small.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// Result data is null, so WorldPage must use the file it chose and not the result intent.
		shadowOf(world).receiveResult(shot, Activity.RESULT_OK, null);
		Intent next = shadowOf(world).getNextStartedActivity();
		assertEquals(camera.getPath(), next.getStringExtra("filePath"));

		// 太小的照片只提示, 效果照常跑完
		WorldProcessPage page = start(WorldProcessPage.class, next);
		assertEquals(page.getString(R.string.picSizeTips), ShadowToast.getTextOfLatestToast());
		// world_third adds no frame, so the result keeps the photo's 200 width.
		runEffect(page, R.id.world_third);
		assertEquals(200, Common.finalImg.getWidth());
		page.findViewById(R.id.right_arrow).performClick();
		assertEquals(WorldEditPage.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// 不是图片的文件: 提示换一张, 回到世界页
		Files.write(camera.toPath(), "no picture".getBytes());
		page = start(WorldProcessPage.class, next);
		assertEquals(page.getString(R.string.picSizeTips), ShadowToast.getTextOfLatestToast());
		assertEquals(WorldPage.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void deleteDirRemovesAFolderWithItsFiles() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "PaperCut/CutTmp");
		assertTrue(new File(dir, "sub").mkdirs());
		assertTrue(new File(dir, "sub/a.png").createNewFile());
		assertTrue(new File(dir, "b.png").createNewFile());
		// deleteDir takes a path relative to external storage and must remove nested folders and
		// files, returning true.
		assertTrue(ImageUtil.deleteDir("PaperCut/CutTmp"));
		assertFalse(dir.exists());
	}

	@Test
	public void portraitAndYinkeEffects() throws Exception {
		// 肖像: 彩色照片膨胀/腐蚀/中值后加红框, 方块净膨胀一格
		WorldProcessPage page = processPage();
		runEffect(page, R.id.world_second);
		Bitmap img = Common.finalImg;
		// The output is framed to 440; the square's left edge at x 120 moves to 119 after one net
		// pixel of dilation, while 118 stays white, and (5,220) is frame.
		assertEquals(440, img.getWidth());
		assertEquals(RED, img.getPixel(5, 220));
		assertEquals(BLACK, img.getPixel(20 + 99, 220));
		assertEquals(WHITE, img.getPixel(20 + 98, 220));
		assertEquals(BLACK, img.getPixel(220, 220));

		// 阴刻: 红纸, 线条剪成白色, 没有边框
		page = processPage();
		runEffect(page, R.id.world_third);
		img = Common.finalImg;
		// There is no frame, so the width stays 400; white lines cover more than nothing but under
		// a quarter, with the square's edge at (101,200) white and its center red.
		assertEquals(400, img.getWidth());
		int white = count(img, WHITE);
		assertEquals(400 * 400, count(img, RED) + white);
		assertTrue(white > 0 && white < 400 * 400 / 4);
		assertEquals(WHITE, img.getPixel(101, 200));
		assertEquals(RED, img.getPixel(200, 200));
	}

	@Test
	public void processFactoryRules() {
		Bitmap dot = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
		dot.eraseColor(WHITE);
		dot.setPixel(4, 4, RED);
		// 膨胀让红点长成3x3, 腐蚀再缩回, 再腐蚀就没了
		Bitmap grown = ProcessFactory.toPengzhang(dot);
		// The red pixel at (4,4) grows to the 3 by 3 block from (3,3) to (5,5).
		assertEquals(9, count(grown, RED));
		assertEquals(RED, grown.getPixel(3, 5));
		// Eroding that block gives back exactly the dot, and eroding the lone dot leaves no red.
		assertTrue(ProcessFactory.toFushi(grown).sameAs(dot));
		assertEquals(0, count(ProcessFactory.toFushi(dot), RED));
		// 中值去掉孤立点
		assertEquals(0, count(ProcessFactory.toMiddleValueFilter(dot), RED));

		// 颜色减淡: base*255/(255-blend), 最大255
		Bitmap blend = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		Bitmap base = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		blend.setPixel(0, 0, Color.rgb(200, 200, 200));
		base.setPixel(0, 0, Color.rgb(100, 100, 100));
		blend.setPixel(1, 0, Color.rgb(100, 100, 100));
		base.setPixel(1, 0, Color.rgb(62, 62, 62));
		// Blend comes first and base second; worked: 100*255/(255-200) = 463, clamped to 255, and
		// 62*255/(255-100) = 15810/155 = 102.
		Bitmap dodge = ProcessFactory.toColorDodge(blend, base);
		assertEquals(Color.rgb(255, 255, 255), dodge.getPixel(0, 0));
		assertEquals(Color.rgb(102, 102, 102), dodge.getPixel(1, 0));

		// 阳刻与阴刻相反
		Bitmap gray = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		gray.setPixel(0, 0, Color.rgb(30, 30, 30));
		gray.setPixel(1, 0, Color.rgb(240, 240, 240));
		// Dark gray 30 becomes RED in yang and WHITE in yin, and light gray 240 does the reverse.
		Bitmap yang = ProcessFactory.toPapercut(gray), yin = ProcessFactory.toYinkePapercut(gray);
		assertEquals(RED, yang.getPixel(0, 0));
		assertEquals(WHITE, yang.getPixel(1, 0));
		assertEquals(WHITE, yin.getPixel(0, 0));
		assertEquals(RED, yin.getPixel(1, 0));

		// 红框包住原图
		Bitmap framed = ProcessFactory.toFramed(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		assertEquals(48, framed.getWidth());
		assertEquals(RED, framed.getPixel(3, 3));
		assertEquals(RED, framed.getPixel(47, 20));
		assertEquals(0, framed.getPixel(4, 4));
	}
}
