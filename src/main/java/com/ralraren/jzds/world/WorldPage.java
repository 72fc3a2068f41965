/*
 * Lets the user get a photo either by camera capture into a fixed file under external storage or
 * by picking one from the gallery. The result is turned into a file path, and WorldProcessPage is
 * opened with it as "filePath" while this page finishes. The left arrow and the back key go to
 * MainPage. Background music is shared through Common: it is started on resume and paused on stop
 * only when no other screen has resumed since.
 */
package com.ralraren.jzds.world;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;

import java.io.File;
import java.io.IOException;

/**
 * 照片剪纸入口: 拍照或从相册选一张照片, 交给WorldProcessPage处理
 */
public class WorldPage extends Activity {

	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";
	// 拍照时照片写入的文件
	static String cameraFilePath = null;

	private Button btn_left_arrow;
	private ImageButton btn_camera;
	private ImageButton btn_album;
	boolean isMusicOn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_world_page);

		btn_left_arrow = (Button) findViewById(R.id.left_arrow);
		btn_camera = (ImageButton) findViewById(R.id.btnCamera);
		btn_album = (ImageButton) findViewById(R.id.btnAlbum);
		btn_left_arrow.setOnClickListener(btn_left_arrow_Click);
		btn_camera.setOnClickListener(btn_camera_Click);
		btn_album.setOnClickListener(btn_album_Click);
	}

	private OnClickListener btn_left_arrow_Click = new OnClickListener() {
		public void onClick(View v) {
			goMainPage();
		}
	};

	// 拍照
	private OnClickListener btn_camera_Click = new OnClickListener() {
		public void onClick(View v) {
			File dir = new File(Environment.getExternalStorageDirectory(), MainPage.downloadDir);
			dir.mkdirs();
			// The same camera.jpg is reused, so each capture overwrites the last one. The path is
			// static so onActivityResult can read it after the camera returns.
			cameraFilePath = new File(dir, "camera.jpg").getPath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to that file; the path is then
			// taken from cameraFilePath, not from the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
			startActivityForResult(intent, WorldProcessPage.CAMERA_RESULT);
		}
	};

	// 相册
	private OnClickListener btn_album_Click = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, WorldProcessPage.GALLERY_RESULT);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick stays on this page.
		if (resultCode != RESULT_OK) {
			return;
		}
		String filePath = null;
		if (requestCode == WorldProcessPage.CAMERA_RESULT) {
			filePath = cameraFilePath;
		} else if (requestCode == WorldProcessPage.GALLERY_RESULT) {
			Uri uri = data.getData();
			// A file: URI gives the path directly; other URIs are queried for the DATA column,
			// which holds the file path.
			if ("file".equals(uri.getScheme())) {
				filePath = uri.getPath();
			} else {
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				// If no row comes back, filePath stays null and is passed on as it is.
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(0);
				}
				cursor.close();
			}
		}
		Intent intent = new Intent();
		intent.putExtra("filePath", filePath);
		intent.setClass(this, WorldProcessPage.class);
		startActivity(intent);
		// Finished, so this page leaves the back stack.
		finish();
	}

	private void goMainPage() {
		Intent intent = new Intent();
		intent.setClass(WorldPage.this, MainPage.class);
		startActivity(intent);
		// The slide-right animation is applied only when the SDK level string parses above 5.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
			overridePendingTransition(R.anim.translate_to_right,
					R.anim.translate_to_right_hide);
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Cleared on resume and set on pause. The system resumes the next screen before it stops
		// this one, so onStop pauses the music only when no other screen has resumed in between.
		Common.isBehind = false;

		isMusicOn = getSharedPreferences(SHAREDPREFERENCES_MUSIC, MODE_PRIVATE).getBoolean("isMusicOn", true);
		if (isMusicOn) {
			if (Common.mMediaPlayer == null) {
				Common.mMediaPlayer = MediaPlayer.create(this, R.raw.sound);
			}
			try {
				// Errors from prepare are only logged, so the start below is still tried.
				Common.mMediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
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
		Common.isBehind = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Common.isBehind && Common.mMediaPlayer != null) {
			Common.mMediaPlayer.pause();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to MainPage explicitly instead of simply finishing.
			goMainPage();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
