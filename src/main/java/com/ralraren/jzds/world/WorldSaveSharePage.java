/*
 * Shows the finished picture from Common.finalImg and lets the user save it as a PNG under
 * external storage or share it. saveFlag records whether this page has saved the picture. The save
 * button saves at most once, share saves first when needed, and leaving backwards with an unsaved
 * picture asks for confirmation before going to the edit page. filePath, set by saveToSDCard,
 * names the file that share attaches. onDestroy recycles and clears Common.finalImg, which the
 * process page reloads from its temporary file when it finds it null.
 */
package com.ralraren.jzds.world;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WorldSaveSharePage extends Activity {

	private Button btn_left_arrow;
	private Button btn_right;
	private Button btn_save;
	private Button btn_share;
	private ImageView process_board;
	private String fileName;
	/**
	 * Path of the last file written by saveToSDCard. It is static, set before the write and read
	 * by the share button.
	 */
	static String filePath = null;
	/**
	 * True once a save has succeeded; it decides the back prompt, the save button's behaviour and
	 * whether share saves first.
	 */
	private boolean saveFlag = false;

	// preference music volume
	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";
	boolean isMusicOn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_world_save_share_page);
		myFindViewById();
		setListeners();
		// The picture comes from the shared Common.finalImg, not from the intent.
		process_board.setImageBitmap(Common.finalImg);
	}

	private void myFindViewById() {
		btn_left_arrow = (Button) findViewById(R.id.left_arrow);
		btn_right = (Button) findViewById(R.id.right_arrow);
		btn_save = (Button) findViewById(R.id.world_save);
		btn_share = (Button) findViewById(R.id.world_share);
		process_board = (ImageView) findViewById(R.id.process_board);

	}

	private void setListeners() {
		btn_left_arrow.setOnClickListener(btn_left_arrow_Click);
		btn_right.setOnClickListener(btn_right_Click);
		btn_save.setOnClickListener(btn_save_Click);
		btn_share.setOnClickListener(btn_share_Click);
	}

	private OnClickListener btn_left_arrow_Click = new OnClickListener() {
		public void onClick(View v) {
			// An unsaved picture asks first; a saved one goes straight back to the edit page.
			if (!saveFlag) {
				dialog();
			} else {
				Intent intent = new Intent();
				intent.setClass(WorldSaveSharePage.this, WorldEditPage.class);
				startActivity(intent);

				if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
					overridePendingTransition(R.anim.translate_to_right,
							R.anim.translate_to_right_hide);
				}
				finish();
			}
		}
	};

	// 返回主页按钮
	private OnClickListener btn_right_Click = new OnClickListener() {
		public void onClick(View v) {
			// Goes to MainPage without asking, whether or not the picture was saved.
			Intent intent = new Intent();
			intent.setClass(WorldSaveSharePage.this, MainPage.class);
			startActivity(intent);

			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			finish();
		}
	};

	// 保存按钮
	private OnClickListener btn_save_Click = new OnClickListener() {
		public void onClick(View v) {
			MobclickAgent.onEvent(WorldSaveSharePage.this, "World_save");
			// A press after a successful save only reports that it is saved, so one picture makes
			// one file.
			if (saveFlag) {
				Toast.makeText(getApplicationContext(), R.string.finishTips1,
						Toast.LENGTH_SHORT).show();
			} else {
				if (saveBitmap()) {
					Toast.makeText(getApplicationContext(),
							R.string.finishTips2, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.errorTips,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// 分享按钮
	private OnClickListener btn_share_Click = new OnClickListener() {
		public void onClick(View v) {
			MobclickAgent.onEvent(WorldSaveSharePage.this, "World_share");
			// 如果没保存，先保存, 然后提示已保存; 保存失败就提示失败, 不分享
			if (!saveFlag) {
				if (!saveBitmap()) {
					Toast.makeText(getApplicationContext(), R.string.errorTips,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(getApplicationContext(), R.string.finishTips3,
						Toast.LENGTH_SHORT).show();
				saveFlag = true;
			}
			// The saved file is attached as a file URI together with a line of text, and the
			// chooser lets the user pick the receiving app.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(filePath)));
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.finishTips4));
			intent.setType("image/png");
			startActivity(Intent.createChooser(intent,
					getString(R.string.shareTips)));
		}
	};

	// 保留图片
	public boolean saveBitmap() {
		// Saves Common.finalImg under Common.WorldWorks and sets saveFlag only on success, so a
		// failed save can be tried again.
		fileName = getFileName();
		boolean isSuccess = saveToSDCard(Common.WorldWorks, fileName,
				Common.finalImg);
		if (isSuccess) {
			saveFlag = true;
		}
		return isSuccess;
	}

	// 获取当前时间名
	public static String getFileName() {
		// yyyyMMddHHmmss gives 14 digits from year to second in the default time zone; the file is
		// those digits plus .png.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * save bitmap for SDCard PNG format
	 */
	public static boolean saveToSDCard(String localFilePath, String fileName,
			Bitmap bitmapToSave) {
		// The target directory is the external storage root joined with localFilePath, created
		// with any parents when absent.
		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		extStorageDirectory += "/";
		extStorageDirectory += localFilePath;
		// Create specified directory if not have
		File outdir = new File(extStorageDirectory);
		if (!outdir.exists()) {
			outdir.mkdirs();
		}

		// Any exception from opening the stream, compressing or closing, including a null bitmap,
		// makes the result false; filePath is already set before the stream opens.
		boolean saveSuccess = true;
		try {

			// Build the file image
			filePath = outdir.getPath() + "/" + fileName + ".png";
			FileOutputStream output = new FileOutputStream(filePath);
			// PNG is lossless, so the quality argument of 100 has no effect here.
			bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.flush();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
			saveSuccess = false;
		}
		return saveSuccess;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Common.isBehind = false;

		// Same shared-player handling as the process page: a missing player is created, and it is
		// started only when idle.
		isMusicOn = getSharedPreferences(SHAREDPREFERENCES_MUSIC, MODE_PRIVATE).getBoolean("isMusicOn", true);
		if (isMusicOn) {
			if (Common.mMediaPlayer == null) {
				Common.mMediaPlayer = MediaPlayer.create(this, R.raw.sound);
			}
			try {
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
		// A page brought forward that clears Common.isBehind in its onResume does so before this
		// onStop runs, so the music pauses only when no such page follows.
		if (Common.isBehind) {
			if (Common.mMediaPlayer != null) {
				Common.mMediaPlayer.pause();
			}
		}
	}

	// 对话框, 提示是否保存
	protected void dialog() {

		// Confirming leaves without saving and opens the edit page; cancelling only closes the
		// dialog and stays on this page.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.tipContent);
		builder.setTitle(R.string.tip);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(WorldSaveSharePage.this,
								WorldEditPage.class);
						startActivity(intent);
						if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
							overridePendingTransition(R.anim.translate_to_right,
									R.anim.translate_to_right_hide);
						}
						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the left arrow's rule: prompt when unsaved, otherwise return to the edit
		// page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!saveFlag) {
				dialog();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, WorldEditPage.class);
				startActivity(intent);

				if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
					overridePendingTransition(R.anim.translate_to_right,
							R.anim.translate_to_right_hide);
				}
				finish();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Common.finalImg is shared, so recycling it here ends its use by every page; setting it
		// to null lets the process page reload the result from its temporary file.
		if (Common.finalImg != null && !Common.finalImg.isRecycled()) {
			Common.finalImg.recycle();
			Common.finalImg = null;
		}
		System.gc(); 
	}
}
