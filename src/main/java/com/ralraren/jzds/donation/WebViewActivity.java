/*
 * Hosts the donation web page in a WebView, with the left arrow returning to Donation and the
 * right arrow going to MainPage. onCreate checks connectivity first. With no active, connected
 * network it only shows a toast and leaves the WebView field null, which is why the Back handler
 * and onDestroy test it for null. When online it enables JavaScript and zoom, keeps clicked links
 * inside the view, and shows the load progress as a percentage in the title view until it passes
 * 80. Music and the background flag follow the same shared Common scheme as the app's other
 * screens.
 */
package com.ralraren.jzds.donation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;

import java.io.IOException;

public class WebViewActivity extends Activity {
	private WebView wv;
	private Button btn_left_arrow;
	private Button btn_right_arrow;
	private TextView text_process;

	/**
	 * Set once in onCreate; it decides whether the WebView is configured and loaded at all.
	 */
	private boolean isNetworkConnected = false;

	// 声音
	boolean isMusicOn = true;
	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";

	//左箭头的响应事件
	private OnClickListener btn_left_arrow_Click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WebViewActivity.this, Donation.class);
			startActivity(intent);
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				 overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
			}
			finish();
		}
	};
	
	//右箭头的响应事件
	private OnClickListener btn_right_arrow_Click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WebViewActivity.this, MainPage.class);
			startActivity(intent);
			finish();
		}
	};
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_donation_web);
		
		myFindViewById();
		
		setListeners();
		
		isNetworkConnected = checkNetwork();
		if (isNetworkConnected == false) {
			Toast.makeText(getApplicationContext(), R.string.network_error,
					Toast.LENGTH_SHORT).show();
		} else {

			// The WebView is looked up only on this branch, so when offline the field stays null
			// for the rest of the activity's life.
			wv = (WebView) this.findViewById(R.id.word_web_view);
			// 设置WebView的内容可以有javascript执行
			wv.getSettings().setJavaScriptEnabled(true);
			// support Zoom
			wv.getSettings().setSupportZoom(true);
			// add web view's scroll bar style
			wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			wv.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url); // 重写此方法表明点击网页里面的链接还是在当前的 webView里跳转，不跳到浏览器那边
					return true;
				}
			});
			wv.setWebChromeClient(new WebChromeClient() {

				public void onProgressChanged(WebView view, int newProgress) {
					// Values 81 to 100 clear the title; 0 to 80 show the label followed by the
					// number, e.g. 45 gives the label then "45%".
					if (newProgress > 80) {
						text_process.setText("");
					} else {
						text_process.setText(getString(R.string.text_process) + newProgress
								+ "%");
					}
				}
			});
			// 需要显示的网页
			wv.loadUrl("http://me.alipay.com/sample_user");
		}
	}
	
	private void myFindViewById(){
		btn_left_arrow = (Button) findViewById(R.id.left_arrow);
		btn_right_arrow = (Button) findViewById(R.id.right_arrow);
		// The title view doubles as the progress label that the chrome client updates during
		// loading.
		text_process = (TextView) findViewById(R.id.title);
	}
	
	private void mySetTypeFace(){
		 Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/PaperCut.ttf");
	}
	
	private void setListeners(){
		btn_left_arrow.setOnClickListener(btn_left_arrow_Click);
		btn_right_arrow.setOnClickListener(btn_right_arrow_Click);
	}
	
	/**
	 * check network state
	 * 
	 */
	public boolean checkNetwork() {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected; a null info,
		// meaning no active network, gives false.
		return (info != null && info.isConnected()) ? true : false;
	}

	/**
	 * 监听用户点击的这个URL，若是我们自己的URL那么我们这边的动作应该是继续载入该网页。
	 * 若不是，则应启动intent到系统的浏览器，并声明该网页的打开动作，系统会根据给出的URL地址为它选择浏览器
	 */
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// 若URL是我们自己的网页，则让引擎继续载入
		if (url.contains("me.alipay.com/sample_user")) {
			webView.loadUrl(url);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
		return true;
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
				// Exceptions from prepare are only logged, so playback is still started below if
				// the player isn't playing.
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
		// Cleared again by the next screen's onResume when navigating inside the app, so onStop
		// below then leaves the sound playing.
		Common.isBehind = true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pauses the shared sound only when the app really went to the background, since the flag
		// is still set.
		if (Common.isBehind && Common.mMediaPlayer != null) {
			Common.mMediaPlayer.pause();
		}
	}

	/**
	 * 监听BACK键（按其他键则没有反应）
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下的如果是BACK，网页能后退则后退
		if (keyCode == KeyEvent.KEYCODE_BACK && wv != null && wv.canGoBack()) {
			wv.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, Donation.class);
			startActivity(intent);
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				 overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
			}
			finish();
		}
		// After leaving for Donation, the Back event is still passed to the base handler and its
		// result is returned.
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onDestroy() {  
        super.onDestroy();  
        if (wv != null) {  
            // clearCache(true) removes disk-cached files as well as memory, so the page is fetched
            // again on the next visit.
            wv.clearCache(true);  
        }  
    } 
}
