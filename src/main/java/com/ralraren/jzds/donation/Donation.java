/*
 * Shows a donation screen with two exits: the left arrow and the Back key both return to MainPage
 * with a right-slide transition, and the donate button logs an analytics event and opens
 * WebViewActivity. Every exit calls finish(), so this screen doesn't stay on the back stack. The
 * lifecycle methods share a static player and a static isBehind flag in Common with the app's
 * other screens. onResume clears the flag and starts the shared sound when the stored music switch
 * is on. onPause sets the flag, and onStop pauses the sound only if no other screen has cleared
 * the flag in between.
 */
package com.ralraren.jzds.donation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;

import java.io.IOException;

public class Donation extends Activity {
	private Button btn_left_arrow;
	private Button btnDonationNow;
	private TextView title;
	private TextView donation_tips;

	// 声音
	boolean isMusicOn = true;
	/**
	 * Name of the private preferences file that holds the music switch under the key "isMusicOn";
	 * the other screens here read the same file name.
	 */
	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";
		
	//左箭头的响应事件
	private OnClickListener btn_left_arrow_Click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Donation.this, MainPage.class);
			startActivity(intent);
			// Build.VERSION.SDK is a string, so it is parsed first; the slide animation is applied
			// only when the API level is above 5, e.g. level 8 gets it and level 4 skips it.
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				 overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
			}
			finish();
		}
	};
	
	//捐助的响应事件
	private OnClickListener btnDonation_Click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Records a "Donation_1" analytics event before leaving for the web page.
			MobclickAgent.onEvent(Donation.this, "Donation_1");
			Intent intent = new Intent();
			intent.setClass(Donation.this, WebViewActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_donation_page);
		
		 // Views must be bound before setListeners runs, because it calls methods on these fields.
		 myFindViewById();
		 
		 setListeners();
	}
	
	private void myFindViewById(){
		donation_tips = (TextView) findViewById(R.id.text_donation_tips);
		btnDonationNow = (Button) findViewById(R.id.btnDonationNow);
		btn_left_arrow = (Button) findViewById(R.id.left_arrow);
		title = (TextView) findViewById(R.id.title);
	}
	
	private void mySetTypeFace(){
		// 设置字体
		 Typeface typeFace = Typeface.createFromAsset(
		 getAssets(), Common.typeFace);
		
		// 设置主页按钮或者表头文字
		 LinearLayout rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
		 for (int i = 0; i < rootLayout.getChildCount(); i++) {
			 View v = rootLayout.getChildAt(i);
			 if (v instanceof android.widget.TextView) {
			 TextView tvtext = (TextView) rootLayout.getChildAt(i);
			 tvtext.setTypeface(typeFace);
			 }
			 if (v instanceof Button) {
			 Button btntext = (Button) rootLayout.getChildAt(i);
			 btntext.setTypeface(typeFace);
			 }
		 }
		 
		// 设置标题文字
		 title.setTypeface(typeFace);
	}
	
	private void setListeners(){
		btnDonationNow.setOnClickListener(btnDonation_Click);
		btn_left_arrow.setOnClickListener(btn_left_arrow_Click);
	}
	
	
	// 对友盟分析
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 设置所有按键抬起为不在背后
		Common.isBehind = false;
		// A missing preference counts as music on, so the sound plays until the switch is stored
		// as false.
		SharedPreferences sharedPreferences = getSharedPreferences(
				SHAREDPREFERENCES_MUSIC, Activity.MODE_PRIVATE);
		isMusicOn = sharedPreferences.getBoolean("isMusicOn", true);
		if (isMusicOn) {
			// 播放声音
			if (Common.mMediaPlayer == null) {
				Common.mMediaPlayer = MediaPlayer.create(this, R.raw.sound);
			}
			try {
				// An IllegalStateException or IOException from prepare is only logged, so the code
				// still goes on to the start check below.
				Common.mMediaPlayer.prepare();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// The player is shared across screens, so start is skipped when it is already playing.
			if (!Common.mMediaPlayer.isPlaying()) {
				Common.mMediaPlayer.start();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// This background mark is undone by the next screen's onResume, which Android runs before
		// this activity's onStop when moving between the app's own screens.
		Common.isBehind = true;
	}
	@Override
	public void onStop() {
		super.onStop();
		// The sound therefore pauses only when no screen of the app came to the front after
		// onPause, e.g. on the Home key; moving to WebViewActivity keeps it playing.
		if (Common.isBehind && Common.mMediaPlayer != null) {
			Common.mMediaPlayer.pause();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed (true is returned) and takes the same route to MainPage as the left
		// arrow; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, MainPage.class);
			startActivity(intent);
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				 overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
