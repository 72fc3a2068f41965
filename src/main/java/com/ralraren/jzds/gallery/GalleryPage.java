/*
 * Shows one saved picture full size and lets the user share or delete it. The caller passes the
 * file name as "location", a PAGE number choosing the folder (1 for Common.CutWorks, 2 for
 * Common.WorldWorks) and a grid POSITION. Every return to MultiGridPage sends back PAGE minus one
 * and the same POSITION. The picture is read from external storage by the static getBitmap, which
 * also keeps the decoded image in a static field, and onDestroy recycles both references. Music
 * and background tracking use the same shared Common player and flag as the other screens.
 */
package com.ralraren.jzds.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GalleryPage extends Activity {

	private Button btn_left_arrow;
	private Button btn_right_arrow;
	private ImageView show_img;
	private TextView title;
	private Button btn_share;
	private Button btn_delete;
	/**
	 * File name of the shown picture from the "location" extra; it is appended to the folder path
	 * for loading, sharing and deleting.
	 */
	private String location = "";
	/**
	 * 1 or 2 selects the folder; any other value, including 0 when the extra is missing, loads no
	 * picture.
	 */
	private int page;
	private int position;
	/**
	 * Static, so the last decoded image outlives this instance until onDestroy recycles it; it
	 * normally refers to the same object as photo.
	 */
	static Bitmap bitmap = null;
	Bitmap photo = null;

	// 声音
	boolean isMusicOn = true;
	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";

	// 左箭头的响应事件
	private OnClickListener btn_left_arrow_Click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The grid is given PAGE minus one, e.g. PAGE 2 returns as 1, together with the
			// unchanged POSITION.
			intent.putExtra("PAGE", page - 1);
			intent.putExtra("POSITION", position);
			intent.setClass(GalleryPage.this, MultiGridPage.class);
			startActivity(intent);
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			finish();
		}
	};

	// 右箭头的响应事件
	private OnClickListener btn_right_arrow_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(GalleryPage.this, MainPage.class);
			startActivity(intent);
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			finish();
		}
	};

	// 分享
	private OnClickListener btn_share_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(GalleryPage.this, "Arts_share");
			String fileLocation = null;
			Intent sendIntent;
			// 得到外置SD的所在位置
			String extraPath = Environment.getExternalStorageDirectory()
					.toString();

			// 得到图片的路径名
			if (page == 1) {
				// The path is the storage root, the folder constant and the file name joined
				// directly with no separator inserted here, unlike getBitmap, which puts "/"
				// between the parts.
				fileLocation = extraPath + Common.CutWorks + location;
			} else if (page == 2) {
				fileLocation = extraPath + Common.WorldWorks + location;
			}

			// 分享图片
			sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(fileLocation)));
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					GalleryPage.this.getString(R.string.finishTips4));
			// The picture goes out as a file URI with a caption string, typed as JPEG, and the
			// chooser lets the user pick the receiving app.
			sendIntent.setType("image/jpeg");
			GalleryPage.this.startActivity(Intent.createChooser(sendIntent,
					GalleryPage.this.getString(R.string.shareTips)));
		}
	};

	// 删除
	private OnClickListener btn_delete_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(GalleryPage.this, "Arts_delete");
			String fileLocation = null;
			// 得到外置SD的所在位置
			String extraPath = Environment.getExternalStorageDirectory()
					.toString();
			if (page == 1) {
				// 得到图片的路径名
				fileLocation = extraPath + Common.CutWorks + location;
			} else if (page == 2) {
				// 得到图片的路径名
				fileLocation = extraPath + Common.WorldWorks + location;
			} else {
				// Only a page other than 1 or 2 reaches this toast, since there is no folder for
				// it.
				Toast.makeText(GalleryPage.this, "空位置", Toast.LENGTH_SHORT)
						.show();
			}
			// 删除图片
			File file = new File(fileLocation);
			// The failure toast covers a missing file and a delete that leaves the file in place.
			if (!file.exists() || !file.delete()) {
				Toast.makeText(GalleryPage.this, R.string.deleteTips,
						Toast.LENGTH_SHORT).show();
			}
			// 消息提示
			else {
				Toast.makeText(GalleryPage.this, R.string.deleteOK,
						Toast.LENGTH_SHORT).show();
			}
			// 返回作品列表
			Intent intent = new Intent();
			intent.putExtra("PAGE", page - 1);
			intent.putExtra("POSITION", position);
			intent.setClass(GalleryPage.this, MultiGridPage.class);
			startActivity(intent);

			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gallery_page);

		myFindViewById();

		setListeners();

		// 得到图片名
		location = getIntent().getStringExtra("location");
		Bundle bundle = getIntent().getExtras();
		// getInt gives 0 when an extra is absent, which leaves photo null and the image view
		// empty.
		page = bundle.getInt("PAGE");
		position = bundle.getInt("POSITION");
		photo = null;
		// 根据页面读取图片
		if (page == 1) {
			photo = getBitmap(Common.CutWorks, location);
		} else if (page == 2) {
			photo = getBitmap(Common.WorldWorks, location);
		}

		// The scale animation is attached and started on the view before the bitmap is set.
		Animation animation = AnimationUtils.loadAnimation(GalleryPage.this,
				R.anim.scale);
		// 启动动画
		show_img.setAnimation(animation);
		show_img.startAnimation(animation);
		// 显示这个图片
		show_img.setImageBitmap(photo);

	}

	/**
	 * Builds storage root + "/" + filePath + "/" + fileName, creating the folder first if it
	 * doesn't exist, decodes the file into the static bitmap field and returns it. Any exception,
	 * such as a missing file, is logged and gives null; a file the decoder can't read also makes
	 * decodeStream return null.
	 */
	public static Bitmap getBitmap(String filePath, String fileName) {
		// 外置sd卡的路径
		String extraPath;
		extraPath = Environment.getExternalStorageDirectory().toString();
		// 拼接出正确的路径
		extraPath = extraPath + "/" + filePath;
		// 新建图片存放目录，并在file中存放路径
		File file = new File(extraPath);
		// 目录不存在，则新建
		if (!file.exists()) {
			// The result of mkdirs is ignored; if the file is absent, the exception from opening
			// it below produces the null result.
			file.mkdirs();
		}

		try {
			// 图片文件的全路径
			String filename = file.getPath() + "/" + fileName;
			FileInputStream fi = new FileInputStream(filename);
			BufferedInputStream bis = new BufferedInputStream(fi);
			bitmap = BitmapFactory.decodeStream(bis);
			// 关闭缓存
			bis.close();
			// 关闭流
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	private void myFindViewById() {
		show_img = (ImageView) findViewById(R.id.patimageview);
		btn_share = (Button) findViewById(R.id.gallery_share);
		btn_delete = (Button) findViewById(R.id.gallery_delete);
		btn_left_arrow = (Button) findViewById(R.id.left_arrow);
		btn_right_arrow = (Button) findViewById(R.id.right_arrow);
		title = (TextView) findViewById(R.id.title);
	}

	private void mySetTypeFace() {
		// 设置字体
		Typeface typeFace = Typeface.createFromAsset(
				getAssets(), Common.typeFace);
		title.setTypeface(typeFace);
	}

	private void setListeners() {
		btn_share.setOnClickListener(btn_share_Click);
		btn_delete.setOnClickListener(btn_delete_Click);
		btn_left_arrow.setOnClickListener(btn_left_arrow_Click);
		btn_right_arrow.setOnClickListener(btn_right_arrow_Click);
	}

	// 对友盟分析
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 设置所有按键抬起为不在背后
		Common.isBehind = false;
		SharedPreferences sharedPreferences = getSharedPreferences(
				SHAREDPREFERENCES_MUSIC, Activity.MODE_PRIVATE);
		// A missing preference counts as music on.
		isMusicOn = sharedPreferences.getBoolean("isMusicOn", true);
		if (isMusicOn) {
			// 播放声音
			if (Common.mMediaPlayer == null) {
				Common.mMediaPlayer = MediaPlayer.create(this, R.raw.sound);
			}
			try {
				// Exceptions from prepare are only logged, so playback still starts below if the
				// player isn't already playing.
				Common.mMediaPlayer.prepare();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (!Common.mMediaPlayer.isPlaying()) {
				Common.mMediaPlayer.start();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Cleared by the next screen's onResume during in-app navigation, so onStop then leaves
		// the sound playing.
		Common.isBehind = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pauses the shared sound only when no screen of the app came to the front after onPause.
		if (Common.isBehind && Common.mMediaPlayer != null) {
			Common.mMediaPlayer.pause();
		}
	}

	public void onSaveInstanceState() {

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to the grid with the same extras and slide animation as the left arrow, and
		// returns false without calling the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("PAGE", page - 1);
			intent.putExtra("POSITION", position);
			intent.setClass(GalleryPage.this, MultiGridPage.class);
			startActivity(intent);
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// photo and the static bitmap are usually the same object; the isRecycled checks stop it
		// being recycled twice, and nulling both drops the references.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		// System.gc() only requests a collection so the freed pixel memory can be reclaimed
		// sooner.
		System.gc();
	}
}
