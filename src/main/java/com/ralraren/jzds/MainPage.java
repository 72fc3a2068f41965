/*
 * Home screen activity. onCreate starts services, syncs feedback and checks for updates, wires the
 * five buttons, starts the shared background music, registers a call-state listener and makes sure
 * a PaperCut folder exists on external storage. Music runs on the static Common.mMediaPlayer and
 * is governed by the boolean isMusicOn in the music_switch preferences. The options menu, onResume
 * and the call listener read that stored value before acting, while onPause and onStop use
 * Common.isBehind to silence it when hidden. Navigation buttons log an event, start the target
 * screen and finish this one. Two back presses within two seconds end the process.
 */
package com.ralraren.jzds;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.ralraren.jzds.about.AboutMain;
import com.ralraren.jzds.donation.Donation;
import com.ralraren.jzds.gallery.MultiGridPage;
import com.ralraren.jzds.learn.FirstPage;
import com.ralraren.jzds.scrawl.ScrawlActivity;
import com.ralraren.jzds.world.WorldPage;

import app.startup.ServiceStarter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainPage extends Activity  {
	
	private ImageButton btnScrawl; // 涂鸦按钮
	private ImageButton btnLearn; // 学习按钮
	private ImageButton btnWorld; // 世界按钮
	private ImageButton btnGallery; // 图库按钮
	private ImageButton btnSetting; // 设置按钮
	/**
	 * Set once in onCreate from the external storage state at that moment.
	 */
	private boolean isMediaMounted = false;
	
	public static String downloadDir = "PaperCut/";
	MenuItem[] hoddyMenuItems = new MenuItem[3];
	MenuItem maleMenuItem = null;
	final Menu menu = null;
	public boolean flag = false;
	public boolean first = false;
	/**
	 * Cached copy of the stored preference, re-read from SharedPreferences before each use, so the
	 * stored value is what counts.
	 */
	boolean isMusicOn = true;
	/**
	 * Private preference file holding one boolean key, isMusicOn, read with a default of true when
	 * absent.
	 */
	private static final String SHAREDPREFERENCES_MUSIC =  "music_switch";
	private boolean fromFlag = false;
	private boolean goFlag = false;
	public HashMap<String, String> mHashMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_main_page);

		ServiceStarter.startAll(this);
		//友盟用户反馈
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
		fromFlag = true;
		// 友盟自动更新
		UmengUpdateAgent.setUpdateAutoPopup(false);  
        // With auto popup off, this listener decides what to show: status 0 opens the update
        // dialog and any other status is silently ignored at startup.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() { 
            public void onUpdateReturned(int updateStatus, 
                UpdateResponse updateInfo) { 
                switch (updateStatus) { 
                case 0: 
                	UmengUpdateAgent.showUpdateDialog(MainPage.this, updateInfo);
                    break; 
                default: 
                    } 
                } 
            }); 
        UmengUpdateAgent.update(this); 
        
		// 初始化控件
		myFindViewById();
		// 设置监听
		setListeners();
		
		// Creates the shared player on first use and starts it looping when the preference is on.
		// onResume then repeats the start check, which skips start if music is already playing.
		initSound();

		TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		phoneListener = new MyPhoneListener();
		// Music pauses while the phone rings; onDestroy unregisters this same listener object with
		// LISTEN_NONE.
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = new File(Environment.getExternalStorageDirectory().getPath()+"/PaperCut");
			if(!sdcardDir.exists() && !sdcardDir.isDirectory()) {
				// mkdirs also creates any missing parent folders.
				sdcardDir.mkdirs();
			}
			isMediaMounted = true;
		}
		else {
			isMediaMounted = false;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		SharedPreferences preferences = this.getSharedPreferences(SHAREDPREFERENCES_MUSIC, Activity.MODE_PRIVATE);
		isMusicOn = preferences.getBoolean("isMusicOn", true);
		// The icon follows the stored preference, not whether the player is playing right now.
		if(isMusicOn) {
			// Ids 1 to 5 and 7 go in group 1 and exit, id 6, in group 2. onOptionsItemSelected
			// dispatches on these ids, so the two must stay in step.
			menu.add(1, 1, 1, R.string.music).setIcon(R.drawable.music_on);
		}
		else
		{
			menu.add(1, 1, 1, R.string.music).setIcon(R.drawable.music_off);
		}
		menu.add(1, 2, 1, R.string.feedback);
		menu.add(1, 3, 1, R.string.update);
		menu.add(1, 4, 1, R.string.about);
		menu.add(1, 5, 1, R.string.rate);
		menu.add(1, 7, 1, R.string.donation);
		
		menu.add(2, 6, 2, R.string.exit).setIcon(R.drawable.quit1);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: {
			MobclickAgent.onEvent(MainPage.this, "MainMenu_1");
			SharedPreferences preferences = this.getSharedPreferences(SHAREDPREFERENCES_MUSIC, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Toggles on the player's real state rather than the preference. If it is not playing,
			// music starts looping and true is stored; otherwise it pauses and false is stored.
			// Example: preference true but player paused by onStop, so a tap starts music and
			// writes true again.
			if(!Common.mMediaPlayer.isPlaying()) {
				Common.mMediaPlayer.start();
				Common.mMediaPlayer.setLooping(true);
				item.setIcon(R.drawable.music_on);
				editor.putBoolean("isMusicOn", true);
			}
			else {
				Common.mMediaPlayer.pause();
				item.setIcon(R.drawable.music_off);
				editor.putBoolean("isMusicOn", false);
			}
			// commit writes synchronously, so the next read in onResume or the call listener sees
			// the new value.
			editor.commit();
		}
			break;
		case 2:
			MobclickAgent.onEvent(MainPage.this, "MainMenu_2");
			System.out.println("sfdafdsafsadfas");
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case 3:
			MobclickAgent.onEvent(MainPage.this, "MainMenu_3");
			// Unlike the startup check, this manual check reports every outcome: 0 shows the
			// dialog, and 1, 2 and 3 show their matching toast.
			UmengUpdateAgent.setUpdateAutoPopup(false); 
			
	        // 判断是否有更新
	        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() { 
	            public void onUpdateReturned(int updateStatus, 
	                UpdateResponse updateInfo) { 
	                switch (updateStatus) { 
	                case 0:
	                	UmengUpdateAgent.showUpdateDialog(MainPage.this, updateInfo);
	                    break; 
	                case 1:
	                	Toast.makeText(MainPage.this, R.string.updateTips1, Toast.LENGTH_SHORT).show();
	                    break; 
	                case 2:
	                	Toast.makeText(MainPage.this, R.string.updateTips2, Toast.LENGTH_SHORT).show();
	                    break; 
	                case 3:
	                	Toast.makeText(MainPage.this, R.string.updateTips3, Toast.LENGTH_SHORT).show();
	                    break; 
	                } 
	            } 
	        }); 
	        UmengUpdateAgent.forceUpdate(MainPage.this); 
			break;
		case 4:
			MobclickAgent.onEvent(MainPage.this, "MainMenu_4");
			Intent intent = new Intent();
			intent.setClass(MainPage.this, AboutMain.class);
			startActivity(intent);
			// Each navigation finishes this activity, so coming back means a new MainPage whose
			// onCreate reruns the whole setup.
			finish();
			break;
		case 5: {
			MobclickAgent.onEvent(MainPage.this, "MainMenu_5");
			// Opens this package's store page through the market scheme; with no app to handle it,
			// startActivity throws ActivityNotFoundException.
			String marketAddress = "market://details?id=" + getPackageName();
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(marketAddress));
			startActivity(marketIntent);
		}
			break;
		case 7:
			MobclickAgent.onEvent(MainPage.this, "MainMenu_7");
			Intent donationIntent = new Intent();
			donationIntent.setClass(MainPage.this, Donation.class);
			startActivity(donationIntent);
			finish();
			break;
			
		case 6:
			MobclickAgent.onEvent(MainPage.this, "MainMenu_6");
			MainPage.this.finish();
			// Ends the process, so control does not go on into the default branch below.
			System.exit(0);
		default:
			// Unknown ids go to the superclass; every handled id returns true after the switch.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	public boolean checkNetwork() {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// A null result means no active network, which returns false just as a network that is not
		// connected does.
		if (info != null && info.isConnected()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void initSound() {
		
		// Only the first call creates the player. Later calls, and other screens, reuse the same
		// static instance, so music carries on across screens.
		if(Common.mMediaPlayer == null) {
			Common.mMediaPlayer = MediaPlayer.create(MainPage.this, R.raw.sound);
		}
		try {
			Common.mMediaPlayer.prepare();
		} 
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		SharedPreferences preferences = this.getSharedPreferences(SHAREDPREFERENCES_MUSIC, Activity.MODE_PRIVATE);
		isMusicOn = preferences.getBoolean("isMusicOn", true);
		if(isMusicOn) {
			Common.mMediaPlayer.start();
			Common.mMediaPlayer.setLooping(true);
		}
	}
	
	/**
	 * 为所有按钮设置监听器
	 */
	private void setListeners() {
		// The buttons must already be found by myFindViewById, which onCreate calls just before
		// this.
		btnScrawl.setOnClickListener(btnScrawl_Click);
		btnWorld.setOnClickListener(btnWorld_Click);
		btnLearn.setOnClickListener(btnLearn_Click);
		btnGallery.setOnClickListener(btnGallery_Click);
		btnSetting.setOnClickListener(btnSetting_Click);
	}
	
	/**
	 * 加载字体
	 */
	private void mySetTypeFace() {

		AssetManager mgr = getAssets();
		Typeface tf = Typeface.createFromAsset(mgr, "fonts/PaperCut.ttf");
	}

	/**
	 * 找到界面上的控件
	 */
	private void myFindViewById() {
		btnScrawl = (ImageButton) findViewById(R.id.btnScrawl);
		btnLearn = (ImageButton) findViewById(R.id.btnLearn);
		btnWorld = (ImageButton) findViewById(R.id.btnWorld);
		btnGallery = (ImageButton) findViewById(R.id.btnGallery);
		btnSetting = (ImageButton) findViewById(R.id.btn_setting);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press sets isExit, shows a tip and schedules a reset after 2000 ms; a
		// second press before then finishes and exits. Example: presses at 0 s and 1.5 s exit,
		// while presses at 0 s and 2.5 s only show the tip twice.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isExit) {
				isExit = true;
				Toast.makeText(MainPage.this, R.string.quitTips, Toast.LENGTH_SHORT ).show();
				task = null;
				// A fresh TimerTask is built on each press because a TimerTask can be scheduled
				// only once.
				task = new TimerTask() {
					
					@Override
					public void run() {
						isExit = false;
					}
				};
				tExit.schedule(task, 2000);
				return true;
			}
			else {
				finish();
				System.exit(0);
			}
		}
		// Other keys, and the back case after exit, go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 开始创作键的点击事件
	 */
	private OnClickListener btnScrawl_Click = new OnClickListener() {

		public void onClick(View v) {
			MobclickAgent.onEvent(MainPage.this, "MainPage_1");
			Intent intent = new Intent();
			intent.setClass(MainPage.this, ScrawlActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * 学习键的点击事件
	 */
	private OnClickListener btnLearn_Click = new OnClickListener() {

		public void onClick(View v) {
			MobclickAgent.onEvent(MainPage.this, "MainPage_2");
			Intent intent = new Intent();
			// Passes POSITION 0 as an extra; the gallery button below also adds PAGE 0.
			intent.putExtra("POSITION", 0);
			intent.setClass(MainPage.this, FirstPage.class);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * 世界键的点击事件
	 */
	private OnClickListener btnWorld_Click = new OnClickListener() {

		public void onClick(View v) {
			MobclickAgent.onEvent(MainPage.this, "MainPage_3");
			Intent intent = new Intent();
			intent.setClass(MainPage.this, WorldPage.class);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * 图库键的点击事件
	 */
	private OnClickListener btnGallery_Click = new OnClickListener() {

		public void onClick(View v) {
			MobclickAgent.onEvent(MainPage.this, "MainPage_4");
			Intent intent = new Intent();
			intent.putExtra("PAGE", 0);
			intent.putExtra("POSITION", 0);
			intent.setClass(MainPage.this, MultiGridPage.class);
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * 设置键的点击事件
	 */
	private OnClickListener btnSetting_Click = new OnClickListener() {

		public void onClick(View v) {
			MobclickAgent.onEvent(MainPage.this, "MainPage_7");
			// Opens the same options menu the menu key shows, built in onCreateOptionsMenu.
			openOptionsMenu();
		}
	};
	
	private MyPhoneListener phoneListener;

	/**
	 * Pauses the shared player on an incoming ring and, once the call ends, restarts it under the
	 * preference and foreground rules. It is registered in onCreate and unregistered in onDestroy.
	 */
	private final class MyPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// The player may not exist yet, hence the null check. Ringing leaves the stored
				// preference untouched, so IDLE can resume the music.
				if (Common.mMediaPlayer != null && Common.mMediaPlayer.isPlaying()) {
					Common.mMediaPlayer.pause();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// When the call ends, the music restarts only if the stored preference is on and a
				// screen of the app is in front, so a user who switched it off stays silent.
				SharedPreferences preferences = MainPage.this.getSharedPreferences(SHAREDPREFERENCES_MUSIC, Activity.MODE_PRIVATE);
				isMusicOn = preferences.getBoolean("isMusicOn", true);
				if(isMusicOn && !Common.isBehind) {
					if (Common.mMediaPlayer == null) {
						Common.mMediaPlayer = MediaPlayer.create(MainPage.this,
								R.raw.sound);
					}

					try {
						Common.mMediaPlayer.prepare();
					} 
					catch (IllegalStateException e) {
						e.printStackTrace();
					} 
					catch (IOException e) {
						e.printStackTrace();
					}
					// Starts only when idle, so music that is already running is not restarted.
					if (!Common.mMediaPlayer.isPlaying()) {
						Common.mMediaPlayer.start();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 按返回两次退出
	 */
	private static Boolean isExit = false;

	/**
	 * isExit is static and shared by every MainPage instance. This timer clears it two seconds
	 * after a first back press, and onDestroy cancels the timer.
	 */
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			isExit = false; // 取消退出
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(MainPage.this);
		// Marks the app as in front before deciding on music, so the call listener may resume it
		// after a call.
		Common.isBehind = false;
		SharedPreferences preferences = this.getSharedPreferences(
				SHAREDPREFERENCES_MUSIC, Activity.MODE_PRIVATE);
		isMusicOn = preferences.getBoolean("isMusicOn", true);
		// The same create, prepare and start-if-idle steps as the call listener; when the
		// preference is false, a paused player is left paused.
		if (isMusicOn) {
			if (Common.mMediaPlayer == null) {
				Common.mMediaPlayer = MediaPlayer.create(MainPage.this,
						R.raw.sound);
			}
			try {
				Common.mMediaPlayer.prepare();
			} 
			catch (IllegalStateException e) {
				e.printStackTrace();
			} 
			catch (IOException e) {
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
		MobclickAgent.onPause(MainPage.this);
		// onStop pauses the music only if this flag is still true when it runs.
		Common.isBehind = true;
	}
	@Override
	public void onStop() {
		super.onStop();
		// In the usual order, the old screen's onPause, then the next screen's onResume, then the
		// old screen's onStop, a next screen that clears isBehind keeps music playing through the
		// switch.
		if (Common.isBehind && Common.mMediaPlayer != null) {
			Common.mMediaPlayer.pause();
		}
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// 停止来电监听和退出计时器
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		tExit.cancel();
	}
}
