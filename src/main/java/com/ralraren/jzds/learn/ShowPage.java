/*
 * Shows a tutorial one image per step. The previous and next buttons move a 1-based step counter
 * between 1 and a step count taken from an ImageSource built for the given type and position. Each
 * move reloads that step's PNG from assets and updates the "k/N" label. The background music
 * player shared in Common is started on resume and paused on stop only if no other screen has
 * resumed in the meantime. The last decoded bitmap is recycled on destroy.
 */
package com.ralraren.jzds.learn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 教程的分步展示页：第k步是 assets 中的 learn_steps/CHOICE/k.png，k 从 1 到该教程的步数。
 * 左箭头和返回键回到 ChoosePage，并带回 TYPE 和 POSITION。
 */
public class ShowPage extends Activity {

	/**
	 * Name of the preferences file that holds the "isMusicOn" switch; WorldPage reads the same
	 * file.
	 */
	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";
	private Button btn_left_arrow;
	private Button btn_previous;
	private Button btn_next;
	private ImageView step_image;
	private TextView step_text;
	private int pattern_type;
	private int position;
	private String choice;
	/**
	 * Kept within 1..stepNum; neither button moves it outside that range.
	 */
	private int step = 1;// 当前步骤
	private int stepNum;// 总步数
	Bitmap image = null;
	boolean isMusicOn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_page);

		myFindViewById();
		setListeners();

		// The intent must carry TYPE, POSITION and CHOICE; getExtras() is null when the intent has
		// no extras at all.
		pattern_type = getIntent().getExtras().getInt("TYPE");
		position = getIntent().getExtras().getInt("POSITION");
		choice = getIntent().getExtras().getString("CHOICE");
		// The number of steps for this tutorial, looked up by POSITION in a source built for
		// pattern_type.
		stepNum = new ImageSource(this, pattern_type).imageMyChooseNum.get(position);
		showStep();
	}

	private void myFindViewById() {
		btn_left_arrow = (Button) this.findViewById(R.id.left_arrow);
		btn_previous = (Button) this.findViewById(R.id.btn_previous);
		btn_next = (Button) this.findViewById(R.id.btn_next);
		step_image = (ImageView) this.findViewById(R.id.step_image);
		step_text = (TextView) this.findViewById(R.id.step_text);
	}

	private void setListeners() {
		btn_left_arrow.setOnClickListener(btn_left_arrow_Click);
		btn_previous.setOnClickListener(btn_previous_Click);
		btn_next.setOnClickListener(btn_next_Click);
	}

	/**
	 * 显示当前步骤的图片和 "k/N"
	 */
	private void showStep() {
		// Cleared first, so a failed open or decode shows an empty image rather than the previous
		// step.
		image = null;
		try {
			// For a choice "tiger" at step 3, the asset path would be learn_steps/tiger/3.png.
			InputStream is = getAssets().open("learn_steps/" + choice + "/" + step + ".png");
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		step_image.setImageBitmap(image);
		step_text.setText(step + "/" + stepNum);
	}

	private android.view.View.OnClickListener btn_previous_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 第一步时不动
			if (step > 1) {
				step--;
				showStep();
			}
		}
	};

	private android.view.View.OnClickListener btn_next_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 最后一步时不动
			if (step < stepNum) {
				step++;
				showStep();
			}
		}
	};

	private android.view.View.OnClickListener btn_left_arrow_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			backToChoosePage();
		}
	};

	private void backToChoosePage() {
		Intent intent = new Intent();
		intent.putExtra("POSITION", position);
		intent.putExtra("TYPE", pattern_type);
		intent.setClass(ShowPage.this, ChoosePage.class);
		// ChoosePage is started anew rather than returned to, and this page finishes right after.
		startActivity(intent);
		// Build.VERSION.SDK is the API level as a string; the slide-right animation is applied
		// only when it parses above 5.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
			overridePendingTransition(R.anim.translate_to_right,
					R.anim.translate_to_right_hide);
		}
		ShowPage.this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Cleared on every resume and set on every pause. The system resumes the next screen
		// before it stops this one, so this screen's onStop sees false and the music keeps playing
		// across the switch.
		Common.isBehind = false;

		SharedPreferences settings = getSharedPreferences(
				SHAREDPREFERENCES_MUSIC, Activity.MODE_PRIVATE);
		isMusicOn = settings.getBoolean("isMusicOn", true);
		if (isMusicOn) {
			// Created here only if no screen has created the shared player yet.
			if (Common.mMediaPlayer == null) {
				Common.mMediaPlayer = MediaPlayer.create(ShowPage.this,
						R.raw.sound);
			}
			try {
				// An IllegalStateException or IOException from prepare is only logged, so the
				// start below is still tried.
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
		// Pauses only when no screen has resumed since this one paused.
		if (Common.isBehind && Common.mMediaPlayer != null) {
			Common.mMediaPlayer.pause();
		}
	}

	// --------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back navigates to ChoosePage explicitly instead of the default finish.
			backToChoosePage();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Recycles only the bitmap currently shown, and skips it if it is already recycled or if
		// the last load failed.
		if (image != null && !image.isRecycled()) {
			image.recycle();
			image = null;
		}
	}
}
