/*
 * Shows the acknowledgements page, one of the three pages opened from the about menu. The left
 * arrow and the back key both lead back to a newly started AboutMain with a slide to the right,
 * and the right arrow leads to MainPage using the platform animation; every path ends with finish.
 * Background music is handled through Common: onResume starts the shared player when the stored
 * switch is on, and onStop pauses it only if Common.isBehind was not cleared by another screen
 * resuming in between.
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
import android.widget.TextView;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;

import java.io.IOException;

public class ThanksTo extends Activity {

	boolean isMusicOn = true;
	/**
	 * The file name matches the other about pages, so one stored switch controls music everywhere.
	 */
	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";

	/*控件*/
	private Button btn_left_arrow;// 左箭头
	private Button btn_right_arrow;// 右箭头
	
	private TextView title;//上方的标题栏
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView; a feature request after the content is set is refused.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_thanks_page);

		// 初始化各个控件
		myFindViewById();

		// Must come after myFindViewById, since it attaches listeners to the buttons that call
		// assigns.
		setListeners();
	}
	
	@SuppressWarnings("hiding")
	private void myFindViewById() {
		btn_left_arrow = (Button) findViewById(R.id.left_arrow);
		btn_right_arrow = (Button) findViewById(R.id.right_arrow);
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
		
		title.setTypeface(face);
	}
	

	/* 设置监听器 */
	private void setListeners() {
		btn_left_arrow.setOnClickListener(btn_left_arrow_Click);
		btn_right_arrow.setOnClickListener(btn_right_arrow_Click);
	}
	
	private OnClickListener btn_left_arrow_Click = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// The about menu finished itself when it opened this page, so it is started again
			// here.
			intent.setClass(ThanksTo.this, AboutMain.class);
			startActivity(intent);

			// 上页滑入，下页滑出
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				ThanksTo.this.overridePendingTransition(
						R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}

			finish();
		}
	};

	private OnClickListener btn_right_arrow_Click = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// Goes home directly, without a custom transition.
			intent.setClass(ThanksTo.this, MainPage.class);
			startActivity(intent);

			finish();
		}
	};

	/**
	 * Activity当获得焦点时的提示
	 */
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		// Cleared here because Android calls this onResume before the outgoing page's onStop, so
		// that onStop sees false and leaves the music playing.
		Common.isBehind = false;

		// 文件存储
		SharedPreferences sPreferences = getSharedPreferences(SHAREDPREFERENCES_MUSIC, MODE_PRIVATE);
		// The default of true turns music on until the user saves the switch as off.
		isMusicOn = sPreferences.getBoolean("isMusicOn", true);

		if (isMusicOn) {
			// Reuses the shared player when one exists, so the track continues instead of starting
			// over.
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

			// Starts the track only if it is not already playing.
			if (!Common.mMediaPlayer.isPlaying()) {
				Common.mMediaPlayer.start();
			}
		}
		
	}

	/**
	 * Activity失去焦点时的提示
	 */
	public void onPause(){
	    super.onPause();
	    MobclickAgent.onPause(this);
	    // Stays true only if no other screen resumes before this activity stops.
	    Common.isBehind = true;
	}

	/** 
	 * Activity不可见时触发，若应用已转入后台则暂停音乐播放
	 */       
	public void onStop(){
	    super.onStop();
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
			intent.setClass(ThanksTo.this, AboutMain.class);
			startActivity(intent);

			// 上页滑入，下页滑出
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				ThanksTo.this.overridePendingTransition(
						R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}

			finish();
			// The back key is consumed here so the default handling does not finish the activity
			// again.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
