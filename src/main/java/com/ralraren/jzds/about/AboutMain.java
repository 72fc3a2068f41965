/*
 * Shows the about menu, whose three tappable rows each log an analytics event and then replace
 * this screen with the software, team or thanks page, while the left arrow and the back key return
 * to MainPage with a slide. Each navigation starts the target and then finishes this activity, so
 * the about screen does not stay on the back stack. Background music lives in the shared
 * Common.mMediaPlayer: onResume starts it when the saved switch allows, and onStop pauses it only
 * if Common.isBehind is still true, which holds only when no other screen has resumed since this
 * one's onPause.
 */
package com.ralraren.jzds.about;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;

import java.io.IOException;

public class AboutMain extends Activity {

	/**
	 * Reloaded from preferences on every onResume, so the initial true matters only before the
	 * first resume.
	 */
	boolean isMusicOn = true;
	/**
	 * Name of the preference file that holds the music switch; the three about sub-pages read the
	 * same file and the same key.
	 */
	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";

	/*控件*/
	private Button btn_left_arrow;// 左箭头

	private RelativeLayout soft_layout;// 软件介绍的布局
	private RelativeLayout team_layout;// 团队介绍的布局
	private RelativeLayout thanks_layout;// 致谢的布局

	private TextView version;// 当前软件版本
	private TextView version_num;// 版本号
	private TextView software;//标题：软件介绍
	private TextView team;//标题：团队介绍
	private TextView thanks;//标题：致谢
	private TextView title;//上方的标题栏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_page);
		
		// 初始化各个控件
		myFindViewById();
		
		// Needs the view fields filled by myFindViewById first; the listener objects already exist
		// because field initializers run when the activity is constructed.
		setListeners();
	}

	@SuppressWarnings("hiding")
	private void myFindViewById() {
		btn_left_arrow = (Button) findViewById(R.id.left_arrow);

		soft_layout = (RelativeLayout) findViewById(R.id.software);
		team_layout = (RelativeLayout) findViewById(R.id.team);
		thanks_layout = (RelativeLayout) findViewById(R.id.thanks);

		version = (TextView) findViewById(R.id.text_version);
		version_num = (TextView) findViewById(R.id.text_versionNum);
		software = (TextView) findViewById(R.id.text_software);
		team = (TextView) findViewById(R.id.text_team);
		thanks = (TextView) findViewById(R.id.text_thanks);
		title = (TextView) findViewById(R.id.title);
	}
	
	private void mySetTypeFace() {
		Typeface face = Typeface.createFromAsset(getAssets(), Common.typeFace);
		LinearLayout linear_text = (LinearLayout) findViewById(R.id.bottom_text);
		for (int i=0;i<linear_text.getChildCount();i++){
			View v = linear_text.getChildAt(i);
			if (v instanceof TextView){
				TextView tv = (TextView) linear_text.getChildAt(i);
				tv.setTypeface(face);
			}
		}
		
		version.setTypeface(face);
		version_num.setTypeface(face);
		software.setTypeface(face);
		team.setTypeface(face);
		thanks.setTypeface(face);
		title.setTypeface(face);
	}
	

	/* 设置监听器 */
	private void setListeners() {
		soft_layout.setOnClickListener(btnSoft_Click);
		team_layout.setOnClickListener(btnTeam_Click);
		thanks_layout.setOnClickListener(btnThanks_Click);

		btn_left_arrow.setOnClickListener(btn_left_arrow_Click);
	}

	/**
	 * Returns to MainPage; the slide is set between startActivity and finish so that it covers
	 * this switch.
	 */
	private OnClickListener btn_left_arrow_Click = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AboutMain.this, MainPage.class);
			startActivity(intent);

			// 上页滑入，下页滑出
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				AboutMain.this.overridePendingTransition(
						R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}

			finish();
		}
	};
	
	private OnClickListener btnSoft_Click = new OnClickListener() {
		public void onClick(View v) {
			// The event id records which row was tapped, for example AboutUs_soft for the software
			// row.
			MobclickAgent.onEvent(AboutMain.this, "AboutUs_soft");
			Intent intent = new Intent();
			intent.setClass(AboutMain.this, SoftwareIntro.class);
			startActivity(intent);
			// Because this screen is finished, each sub-page has to start AboutMain again to come
			// back.
			finish();
		}
	};

	private OnClickListener btnTeam_Click = new OnClickListener() {
		public void onClick(View v) {
			MobclickAgent.onEvent(AboutMain.this, "AboutUs_team");
			Intent intent = new Intent();
			intent.setClass(AboutMain.this, TeamIntro.class);
			startActivity(intent);
			finish();
		}
	};

	private OnClickListener btnThanks_Click = new OnClickListener() {
		public void onClick(View v) {
			MobclickAgent.onEvent(AboutMain.this, "AboutUs_thanks");
			Intent intent = new Intent();
			intent.setClass(AboutMain.this, ThanksTo.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Activity当获得焦点时的提示
	 */
	public void onResume() {
		super.onResume();

		// Pairs with MobclickAgent.onPause in onPause so the analytics session spans the time this
		// screen is in front.
		MobclickAgent.onResume(this);

		// Clearing the flag here keeps the previous screen's onStop from pausing the music:
		// Android runs the old screen's onPause, then this onResume, then the old onStop.
		Common.isBehind = false;
		
		// 文件存储
		SharedPreferences sPreferences = getSharedPreferences(SHAREDPREFERENCES_MUSIC, MODE_PRIVATE);
		// A missing key reads as true, so music plays until the user turns it off.
		isMusicOn = sPreferences.getBoolean("isMusicOn", true);

		// With the switch off nothing is started, and a player that is already running is left as
		// it is.
		if (isMusicOn) {
			// A new player is built only while the shared field is null, so moving between pages
			// keeps the same track going.
			if (Common.mMediaPlayer == null){
				Common.mMediaPlayer = MediaPlayer.create(this, R.raw.sound);
			}
			try {
				Common.mMediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Keeps a track that is already playing from being started again.
			if (!Common.mMediaPlayer.isPlaying()) {
				Common.mMediaPlayer.start();
			}
		}
		
	}

	/**
	 * Activity失去焦点时的提示
	 */
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

		// Stays true only if no other activity resumes before this one stops, that is, when the
		// app has gone to the background.
		Common.isBehind = true;
	}
	
	/**
	 * Activity不可见（可能被下一个Activity覆盖）时触发
	 */
	public void onStop() {
		super.onStop();

		// Pauses rather than releases, so the next onResume can start the same player again.
		if (Common.isBehind) {
			if (Common.mMediaPlayer != null){
				Common.mMediaPlayer.pause();
			}
		}
	}

	/**
	 * 捕获back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
		// 处理返回键
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.setClass(AboutMain.this, MainPage.class);
			startActivity(intent);

			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				AboutMain.this.overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}

			finish();
			// Returning true without calling super keeps the default back handling from also
			// running.
			return true;
		}
		// Every other key gets the normal Activity behaviour.
		return super.onKeyDown(keyCode, event);
	}

}
