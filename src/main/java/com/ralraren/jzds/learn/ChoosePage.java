/*
 * Lists the lesson buttons of one lesson type in a grid and routes the user onward. onCreate reads
 * the TYPE and POSITION extras, builds an ImageSource for that type and gives it to a
 * GridImageAdapter. Tapping a cell starts ShowPage, while the arrow button or back key returns to
 * FirstPage, and each hand-off finishes this activity. Background music uses the shared
 * Common.mMediaPlayer, which is started on resume and paused on stop through the Common.isBehind
 * flag.
 */
package com.ralraren.jzds.learn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.R;

import java.io.IOException;

public class ChoosePage extends Activity {

	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";
	private AssetManager am;
	private Button btn_left_arrow;
	private GridView gridMyChoose;
	private GridImageAdapter myChooseAdapter;
	private DisplayMetrics dm;
	private ImageSource imageSource;
	private int pattern_type;
	private TextView title;
	boolean isMusicOn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_page);

		myFindViewById();
		setListeners();

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		am = getResources().getAssets();

		// getExtras() must not be null, so the activity has to be started with extras, as
		// FirstPage does; a missing TYPE reads as 0.
		pattern_type = getIntent().getExtras().getInt("TYPE");
		imageSource = new ImageSource(this, pattern_type);
		myChooseAdapter = new GridImageAdapter(this, dm, imageSource, pattern_type);
		gridMyChoose.setAdapter(myChooseAdapter);

		// FirstPage passes 0, which shows the grid from its first cell.
		int temp_position = getIntent().getExtras().getInt("POSITION");
		gridMyChoose.setSelection(temp_position);
	}

	private void setListeners() {
		btn_left_arrow.setOnClickListener(btn_left_arrow_Click);
		gridMyChoose.setOnItemClickListener(MyChooseImageItemClicklistener);

	}

	private void myFindViewById() {

		btn_left_arrow = (Button) this.findViewById(R.id.left_arrow);

		gridMyChoose = (GridView) findViewById(R.id.grid_my_choose);

		title = (TextView) findViewById(R.id.title);
	}

	private void mySetTypeFace() {
		Typeface face = Typeface.createFromAsset(getAssets(), Common.typeFace);
		title.setTypeface(face);
	}// end of mySetTypeFace()

	private android.view.View.OnClickListener btn_left_arrow_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ChoosePage.this, FirstPage.class);
			startActivity(intent);
			// VERSION.SDK is the API level as a string, and the slide-right animation is used only
			// above 5, so level 8 slides while level 5 keeps the default transition.
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			ChoosePage.this.finish();
		}
	};

	AdapterView.OnItemClickListener MyChooseImageItemClicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			MobclickAgent.onEvent(ChoosePage.this, "Course_1");

			Intent intent = new Intent();
			intent.setClass(ChoosePage.this, ShowPage.class);
			intent.putExtra("POSITION", position);
			intent.putExtra("TYPE", pattern_type);
			// imageMyChooseName is indexed by grid position, so it needs at least as many entries
			// as buttonsMyChooseName, which sets the cell count.
			intent.putExtra("CHOICE", imageSource.imageMyChooseName.get(position));
			startActivity(intent);
			ChoosePage.this.finish();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// When one screen opens another, the new screen's onResume runs before the old one's
		// onStop, so clearing the flag here stops that onStop from pausing the music.
		Common.isBehind = false;

		SharedPreferences settings = getSharedPreferences(
				SHAREDPREFERENCES_MUSIC, Activity.MODE_PRIVATE);
		isMusicOn = settings.getBoolean("isMusicOn", true);
		if (isMusicOn) {
			if (Common.mMediaPlayer == null) {
				Common.mMediaPlayer = MediaPlayer.create(ChoosePage.this,
						R.raw.sound);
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
	public void onPause(){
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

	// --------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(ChoosePage.this, FirstPage.class);
			startActivity(intent);
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			ChoosePage.this.finish();
			// Super is not called, so the default back handling is replaced by the same return to
			// FirstPage as the arrow button.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// image holds only the last bitmap the adapter decoded, so that is the one recycled here.
		if (myChooseAdapter.image != null && !myChooseAdapter.image.isRecycled()) {
			myChooseAdapter.image.recycle();
			myChooseAdapter.image = null;
		}
	}
}
