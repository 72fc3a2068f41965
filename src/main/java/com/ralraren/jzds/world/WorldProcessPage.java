/*
 * Shows a picture chosen by path, lets the user run one of three effect threads on it, and has a
 * main-thread handler turn progress messages into tip texts, a percentage and a finished result.
 * onCreate binds views and listeners, then decodes the picture at reduced size, turns it upright
 * from its EXIF orientation and places it on the process board. An effect button dims the six
 * overlay panels, shows the progress pop-up and disables the back and effect buttons until a
 * PROCESS_SUCCESS message restores them and reveals the forward arrow to the edit page. The result
 * bitmap lives in the shared Common.finalImg and is reloaded from a temporary file when that is
 * null.
 */
package com.ralraren.jzds.world;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.R;

import java.io.File;
import java.io.IOException;

public class WorldProcessPage extends Activity {

	protected static final int CAMERA_RESULT = 0;
	protected static final int GALLERY_RESULT = 1;
	/**
	 * Path of the picture, read from the launching intent's filePath extra; static, so every
	 * instance of this page shares it.
	 */
	static String imageFilePath = null;
	/**
	 * Last output of rotateBitmap, kept static so onDestroy can recycle it.
	 */
	static Bitmap resizedBitmap = null;
	// 进度显示
	private static final int PROCESS_SUCCESS = 0;
	private static final int PROCESS_ING = 1;
	private static final int PROCESS_TIPS = 2;
	private static final float alpha_zero = 0.0f;
	private static final float alpha_value = 0.5f;

	// 计算进度
	View rect1;
	/**
	 * The six rect panels are overlays whose background alpha is 0 while idle and 150 while an
	 * effect runs.
	 */
	View rect2;
	View rect3;
	View rect4;
	View rect5;
	View rect6;
	PopupView cover; // 探索中的动画
	/**
	 * Progress pop-up, visible only while an effect runs.
	 */
	View pop;

	ImageButton btn_back;
	ImageButton btn_save;
	ImageButton btn_share;

	Button btn_yangke;
	Button btn_portrait;
	Button btn_yinke;

	ProgressBar progress_bar; // 进度条
	ProgressBar progress_bar1; // 进度条
	TextView progress_percentage; // 进度百分比
	TextView progress_percentage1; // 进度百分比
	TextView progress_tips; // 进度文字说明
	TextView progress_tips2; // 进度文字说明2

	private Button btn_left_arrow;
	private Button btn_right_arrow;
	private TextView title;

	// 过程图
	ImageView process_board;

	// preference music volume
	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";

	/**
	 * Picture as decoded and then rotated; onDestroy recycles it.
	 */
	Bitmap imageBmp = null;
	boolean isMusicOn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_world_endpage);
		myFindViewById();
		setListeners();

		// The path must be read before setProcessBoardFromFilePath, which decodes from it.
		imageFilePath = getIntent().getExtras().getString("filePath");

		// 读取进图片信息
		setProcessBoardFromFilePath();
	}

	/**
	 * 读取原图片信息并过程图框中显示
	 */
	@SuppressLint("NewApi")
	private void setProcessBoardFromFilePath() {
		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
		// outHeight, so imageBmp is null after this first pass.
		bmpFactoryOptions.inJustDecodeBounds = true;
		// 解码图片尺寸信息
		try {
			imageBmp = BitmapFactory
					.decodeFile(imageFilePath, bmpFactoryOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 得到缩放比例
		int imageRatio = Math.max(bmpFactoryOptions.outHeight,
				bmpFactoryOptions.outWidth)
				/ 640;
		
		// Integer division by 640 gives the sample size: a 3264 x 2448 picture gives 3264 / 640 =
		// 5. Anything under 1280 on its longer side gives 0 or 1, which BitmapFactory treats as no
		// subsampling.
		bmpFactoryOptions.inSampleSize = imageRatio;
		// The tip is only a warning; a picture with either side under 320 is still decoded and
		// shown.
		if (bmpFactoryOptions.outHeight < 320 || bmpFactoryOptions.outWidth < 320) {
			Toast.makeText(this, R.string.picSizeTips, Toast.LENGTH_SHORT)
					.show();
		}

		// Cleared so that the second decode returns pixels.
		bmpFactoryOptions.inJustDecodeBounds = false;
		File file = null;
		try {
			file = new File(imageFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int degree;
		// new File throws on a null path; that leaves file null and the picture is treated as
		// unrotated.
		if (file == null) {
			degree = 0;
		} else {
			degree = readPictureDegree(file.getAbsolutePath());
		}
		try {
			imageBmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A file that does not decode leaves the page as the back arrow does; the size tip above
		// has already asked for another picture.
		if (imageBmp == null) {
			btn_left_arrow_Click.onClick(btn_left_arrow);
			return;
		}
		// Rotation works on the already subsampled pixels, and its result replaces imageBmp.
		imageBmp = rotateBitmap(degree, imageBmp);
		process_board.setImageBitmap(imageBmp);// 原始图片显示在过程图
	}

	/**
	 * Returns a copy of bitmap turned clockwise by angle degrees with filtering; createBitmap
	 * shifts the result to fill its new bounds, so a 400 x 300 bitmap at 90 becomes 300 x 400. The
	 * copy is also kept in the static resizedBitmap.
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();

		matrix.postRotate(angle);
		resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Maps the EXIF orientation tag to the clockwise turn needed to show the picture upright: 90,
	 * 180 or 270. Normal, missing or mirrored orientations give 0, and so does an IOException.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	private void myFindViewById() {
		btn_yangke = (Button) findViewById(R.id.world_first);
		btn_portrait = (Button) findViewById(R.id.world_second);
		btn_yinke = (Button) findViewById(R.id.world_third);
		btn_left_arrow = (Button) findViewById(R.id.left_arrow);
		btn_right_arrow = (Button) findViewById(R.id.right_arrow);
		// Hidden until the handler reports PROCESS_SUCCESS, so the edit page cannot be opened
		// before there is a result.
		btn_right_arrow.setVisibility(View.INVISIBLE);

		rect1 = (LinearLayout) findViewById(R.id.rect1);
		rect2 = (LinearLayout) findViewById(R.id.rect2);
		rect3 = (LinearLayout) findViewById(R.id.rect3);
		rect4 = (LinearLayout) findViewById(R.id.rect4);
		rect5 = (LinearLayout) findViewById(R.id.rect5);
		rect6 = (LinearLayout) findViewById(R.id.rect6);

		// Alpha 0 makes the overlays invisible while idle; the effect buttons raise it to 150 and
		// success sets it back.
		rect1.getBackground().setAlpha(0);
		rect2.getBackground().setAlpha(0);
		rect3.getBackground().setAlpha(0);
		rect4.getBackground().setAlpha(0);
		rect5.getBackground().setAlpha(0);
		rect6.getBackground().setAlpha(0);

		progress_tips = (TextView) findViewById(R.id.tips);
		progress_tips2 = (TextView) findViewById(R.id.tips2);
		pop = (LinearLayout) findViewById(R.id.pop);
		pop.setVisibility(View.INVISIBLE);
		progress_bar1 = (ProgressBar) findViewById(R.id.progress_bar1);
		progress_percentage1 = (TextView) findViewById(R.id.progress_percentage1);
		process_board = (ImageView) findViewById(R.id.process_board);
		title = (TextView) findViewById(R.id.title);
	}

	private void mySetTypeFace() {
		// Loads the typeface named by Common.typeFace from assets for the title.
		Typeface tf = Typeface.createFromAsset(getAssets(), Common.typeFace);
		title.setTypeface(tf);
	}

	private void setListeners() {
		btn_yangke.setOnClickListener(btn_yangke_Click);
		btn_portrait.setOnClickListener(btn_portrait_Click);
		btn_yinke.setOnClickListener(btn_yinke_Click);
		btn_left_arrow.setOnClickListener(btn_left_arrow_Click);
		btn_right_arrow.setOnClickListener(btn_right_arrow_Click);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Common.isBehind = false;

		// Music is on unless the music_switch preferences hold isMusicOn as false.
		isMusicOn = getSharedPreferences(SHAREDPREFERENCES_MUSIC, MODE_PRIVATE).getBoolean("isMusicOn", true);
		if (isMusicOn) {
			// The player is shared through Common, so it is created only when no page has made one
			// yet.
			if (Common.mMediaPlayer == null) {
				Common.mMediaPlayer = MediaPlayer.create(this, R.raw.sound);
			}
			try {
				// MediaPlayer.create returns an already prepared player, and preparing it again
				// throws IllegalStateException; that exception is caught and printed, so playback
				// still starts below.
				Common.mMediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Starting only when idle keeps the music running without a restart when moving
			// between pages.
			if (!Common.mMediaPlayer.isPlaying()) {
				Common.mMediaPlayer.start();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	    Common.isBehind = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// An activity brought forward resumes before this one stops. If it clears Common.isBehind
		// in onResume, as this page does, the shared player keeps playing; otherwise, e.g. on
		// leaving the app, it is paused.
		if (Common.isBehind) {
			if (Common.mMediaPlayer != null) {
				Common.mMediaPlayer.pause();
			}
		}
	}

	// 返回按钮
	private OnClickListener btn_left_arrow_Click = new OnClickListener() {
		// Goes to WorldPage explicitly rather than popping the back stack, then finishes so this
		// page is removed. The decode failure path also calls it.
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WorldProcessPage.this, WorldPage.class);
			startActivity(intent);

			// The slide-right transition is applied only when the SDK level is above 5.
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			finish();
		}
	};

	private OnClickListener btn_right_arrow_Click = new OnClickListener() {
		// Logs the accept event and opens the edit page with no extras; finishing drops this page.
		public void onClick(View v) {
			MobclickAgent.onEvent(WorldProcessPage.this, "WorldEffect_ok");
			Intent intent = new Intent();
			intent.setClass(WorldProcessPage.this, WorldEditPage.class);
			startActivity(intent);
			finish();
		}
	};

	// 第一个按钮
	private OnClickListener btn_yangke_Click = new OnClickListener() {
		// The three effect listeners differ only in the event they log and the thread they start.
		// Disabling the back and effect buttons keeps a second effect from starting while one
		// runs, and only PROCESS_SUCCESS enables them again.
		public void onClick(View v) {
			MobclickAgent.onEvent(WorldProcessPage.this, "WorldEffect_1");
			rect1.getBackground().setAlpha(150);
			rect2.getBackground().setAlpha(150);
			rect3.getBackground().setAlpha(150);
			rect4.getBackground().setAlpha(150);
			rect5.getBackground().setAlpha(150);
			rect6.getBackground().setAlpha(150);

			pop.setVisibility(View.VISIBLE);

			btn_left_arrow.setEnabled(false);
			btn_yangke.setEnabled(false);
			btn_portrait.setEnabled(false);
			btn_yinke.setEnabled(false);

			new YangkeThread(WorldProcessPage.this).start();
		}
	};

	// 第二个按钮
	private OnClickListener btn_portrait_Click = new OnClickListener() {
		public void onClick(View v) {
			MobclickAgent.onEvent(WorldProcessPage.this, "WorldEffect_2");
			rect1.getBackground().setAlpha(150);
			rect2.getBackground().setAlpha(150);
			rect3.getBackground().setAlpha(150);
			rect4.getBackground().setAlpha(150);
			rect5.getBackground().setAlpha(150);
			rect6.getBackground().setAlpha(150);

			pop.setVisibility(View.VISIBLE);

			btn_left_arrow.setEnabled(false);
			btn_yangke.setEnabled(false);
			btn_portrait.setEnabled(false);
			btn_yinke.setEnabled(false);

			new PortraitThread(WorldProcessPage.this).start();
		}
	};

	// 第三个按钮
	private OnClickListener btn_yinke_Click = new OnClickListener() {
		public void onClick(View v) {
			MobclickAgent.onEvent(WorldProcessPage.this, "WorldEffect_3");
			rect1.getBackground().setAlpha(150);
			rect2.getBackground().setAlpha(150);
			rect3.getBackground().setAlpha(150);
			rect4.getBackground().setAlpha(150);
			rect5.getBackground().setAlpha(150);
			rect6.getBackground().setAlpha(150);

			pop.setVisibility(View.VISIBLE);

			btn_left_arrow.setEnabled(false);
			btn_yangke.setEnabled(false);
			btn_portrait.setEnabled(false);
			btn_yinke.setEnabled(false);

			new YinkeThread(WorldProcessPage.this).start();
		}
	};

	// 定义处理
	Handler myHandler = new Handler() {
		// The handler is created in a field initializer on the main thread, so it handles messages
		// there and may touch views.
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// what selects the action: 0 is success, 1 sets the first tip, 2 sets the second tip.
			// Any other value is a percentage, e.g. what 45 shows 45% and sets the bar to 45.
			// Messages 1 and 2 must carry a String in obj.
			switch (msg.what) {
			case PROCESS_SUCCESS:
				// 显示图片
				if (Common.finalImg == null) {
					Common.finalImg = ImageUtil.getBitmap(Common.CutTmp,
							"finalImgTmp");
				}
				process_board.setImageBitmap(Common.finalImg);
				rect1.getBackground().setAlpha(0);
				rect2.getBackground().setAlpha(0);
				rect3.getBackground().setAlpha(0);
				rect4.getBackground().setAlpha(0);
				rect5.getBackground().setAlpha(0);
				rect6.getBackground().setAlpha(0);
				pop.setVisibility(View.INVISIBLE);
				// Success restores the idle look, shows the forward arrow and resets both tips to
				// their default texts.
				btn_right_arrow.setVisibility(View.VISIBLE);
				btn_left_arrow.setEnabled(true);
				btn_yangke.setEnabled(true);
				btn_portrait.setEnabled(true);
				btn_yinke.setEnabled(true);
				progress_tips.setText(R.string.Tips_1);
				progress_tips2.setText(R.string.Tips_11);

				break;
			case PROCESS_ING:
				progress_tips.setText((String) msg.obj);
				break;
			case PROCESS_TIPS:
				progress_tips2.setText((String) msg.obj);
				break;
			default:
				progress_percentage1.setText(Integer.toString(msg.what) + "%");
				progress_bar1.setProgress(msg.what);
			}
			super.handleMessage(msg);
		}
	};

	// 捕捉返回事件按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts like the left arrow and goes to WorldPage instead of the previous stack entry.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, WorldPage.class);
			startActivity(intent);

			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled checks mean a bitmap held by both fields is recycled only once.
		if (imageBmp != null && !imageBmp.isRecycled()) {
			imageBmp.recycle();
			imageBmp = null;
		}
		if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
			resizedBitmap.recycle();
			resizedBitmap = null;
		}
		System.gc(); 
	}
}
