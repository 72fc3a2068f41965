/*
 * Entry screen of the learning section. Five image buttons each open ChoosePage with TYPE set to 1
 * through 5 and POSITION 0, and the arrow button or back key returns to MainPage. Each navigation
 * finishes this activity, so it is created again on return. It shares the background music player
 * and the Common.isBehind flag with ChoosePage: playback resumes when the screen is shown and
 * pauses once the app is no longer in front.
 */
package com.ralraren.jzds.learn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;

import java.io.IOException;

public class FirstPage extends Activity {

	/**
	 * Name of the preferences file that holds the music switch; ChoosePage reads the same file and
	 * key, so the setting applies to both screens.
	 */
	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";
	private Button btn_left_arrow;
	ImageButton btn_type1;
	ImageButton btn_type2;
	ImageButton btn_type3;
	ImageButton btn_type4;
	ImageButton btn_type5;
	boolean isMusicOn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_learn_first_page);

		myFindViewById();
		// Listeners are attached after myFindViewById, which must run first or the button fields
		// would still be null.
		setListeners();

	}

	private void myFindViewById() {
		btn_type1 = (ImageButton) this.findViewById(R.id.btnType1);
		btn_type2 = (ImageButton) this.findViewById(R.id.btnType2);
		btn_type3 = (ImageButton) this.findViewById(R.id.btnType3);
		btn_type4 = (ImageButton) this.findViewById(R.id.btnType4);
		btn_type5 = (ImageButton) this.findViewById(R.id.btnType5);
		btn_left_arrow = (Button) this.findViewById(R.id.left_arrow);
	}

	private void mySetTypeFace() {

		Typeface.createFromAsset(getAssets(), Common.typeFace);
	}

	private void setListeners() {
		btn_type1.setOnClickListener(btn_type1_Click);
		btn_type2.setOnClickListener(btn_type2_Click);
		btn_type3.setOnClickListener(btn_type3_Click);
		btn_type4.setOnClickListener(btn_type4_Click);
		btn_type5.setOnClickListener(btn_type5_Click);
		btn_left_arrow.setOnClickListener(btn_left_arrow_Click);
	}

	private android.view.View.OnClickListener btn_left_arrow_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(FirstPage.this, MainPage.class);
			startActivity(intent);
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			FirstPage.this.finish();
		}
	};

	private android.view.View.OnClickListener btn_type1_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			// POSITION 0 makes ChoosePage open with its grid at the first cell, and TYPE selects
			// which lesson set and asset folder it loads.
			intent.putExtra("POSITION", 0);
			intent.putExtra("TYPE", 1);
			intent.setClass(FirstPage.this, ChoosePage.class);
			startActivity(intent);
			FirstPage.this.finish();
		}// end of onClick
	};

	private android.view.View.OnClickListener btn_type2_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("POSITION", 0);
			// Same as the first button but with TYPE 2, which makes GridImageAdapter read images
			// from learn_buttons2.
			intent.putExtra("TYPE", 2);
			intent.setClass(FirstPage.this, ChoosePage.class);
			startActivity(intent);
			FirstPage.this.finish();
		}// end of onClick
	};

	private android.view.View.OnClickListener btn_type3_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.putExtra("POSITION", 0);
			intent.putExtra("TYPE", 3);
			intent.setClass(FirstPage.this, ChoosePage.class);
			startActivity(intent);
			FirstPage.this.finish();
		}// end of onClick
	};

	private android.view.View.OnClickListener btn_type4_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.putExtra("POSITION", 0);
			intent.putExtra("TYPE", 4);
			intent.setClass(FirstPage.this, ChoosePage.class);
			startActivity(intent);
			FirstPage.this.finish();
		}// end of onClick
	};

	private android.view.View.OnClickListener btn_type5_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.putExtra("POSITION", 0);
			intent.putExtra("TYPE", 5);
			intent.setClass(FirstPage.this, ChoosePage.class);
			startActivity(intent);
			FirstPage.this.finish();
		}// end of onClick
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Cleared on every resume so that a screen being stopped behind this one does not pause
		// the shared player.
		Common.isBehind = false;

		SharedPreferences settings = getSharedPreferences(
				SHAREDPREFERENCES_MUSIC, Activity.MODE_PRIVATE);
		isMusicOn = settings.getBoolean("isMusicOn", true);
		if (isMusicOn) {
			// Created lazily because the player is shared through Common and may already exist
			// from another screen.
			if (Common.mMediaPlayer == null) {
				Common.mMediaPlayer = MediaPlayer.create(FirstPage.this,
						R.raw.sound);
			}
			try {
				Common.mMediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The isPlaying check prevents a restart when the music is already running from the
			// previous screen.
			if (!Common.mMediaPlayer.isPlaying()) {
				Common.mMediaPlayer.start();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stays true only when nothing resumes afterwards, for example when the user leaves the
		// app.
		Common.isBehind = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Android calls the old activity's onStop after the new one's onResume, so when moving
		// between these screens the flag is already false and playback continues.
		if (Common.isBehind && Common.mMediaPlayer != null) {
			Common.mMediaPlayer.pause();
		}
	}

	// --------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(FirstPage.this, MainPage.class);
			startActivity(intent);
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			FirstPage.this.finish();
			// Returning false without calling super skips the default back handling, and the
			// explicit MainPage start replaces it.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
