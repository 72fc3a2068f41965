/*
 * Edits an image shared through Common. onCreate starts Common.nowBitmap from Common.finalImg,
 * shows it in Common.process_board and wraps that view in a PhotoViewAttacher that reports display
 * rects. The two ProcessFactory transforms replace nowBitmap and push the old one onto an undo
 * list that is capped at eleven entries. Undo and redo swap bitmaps between the two lists. The pen
 * and eraser buttons only set Common.paint and the Common.pen_state and Common.eraser_state flags,
 * and this class does not draw with them itself. The right arrow commits nowBitmap to finalImg and
 * opens WorldSaveSharePage, while the back arrow and the Back key return to WorldPage without
 * committing.
 */
package com.ralraren.jzds.world;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.R;

import java.io.IOException;
import java.util.LinkedList;

public class WorldEditPage extends Activity {

	/**
	 * Slide animations for the thickness region, loaded in onCreate; every show or hide of the
	 * region reuses these two objects.
	 */
	Animation an_in,an_out;
	ViewGroup.LayoutParams para;
	
	/**
	 * Wraps Common.process_board for zoom and pan and feeds MatrixChangeListener and
	 * PhotoTapListener.
	 */
	private PhotoViewAttacher mAttacher;
	
	private Button btn_left_arrow ,btn_right;
	private ImageView btn_undo, btn_redo;
	private Button fushi,pengzhang;
	private LinearLayout region;
	private SeekBar seekbar;
	private TextView thickness,title;
	
	private Button btn_pen,btn_eraser,btn_origin;
	private Toast mCurrentToast;
	
	/**
	 * Stays false until the first matrix change, so only that first rect is stored in
	 * Common.first_rect.
	 */
	private boolean first_flag = false;
	/**
	 * Read again from preferences on every onResume, so a change made on another screen takes
	 * effect when this one returns.
	 */
	boolean isMusicOn = true;
	/**
	 * Name of the SharedPreferences file whose "isMusicOn" key holds the music switch.
	 */
	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_world_edit_page);
		// A new Paint is made on every creation, so the width and colour from an earlier visit are
		// dropped; width 3 matches the "3" put in the thickness label below.
		Common.paint = new Paint();
		Common.paint.setStrokeWidth(3);
		Common.paint.setColor(Color.RED);
		// Both tools start off, which matches the off icons that the buttons are reset to
		// elsewhere.
		Common.pen_state = false;
		Common.eraser_state = false;
		first_flag = false;
		// Views must be found before listeners are attached and before Common.process_board is
		// used further down, or those calls would hit null fields.
		myFindViewById();
		setListeners();
		
		an_in = AnimationUtils.loadAnimation(this, R.anim.footer_appear);
		an_out = AnimationUtils.loadAnimation(this,R.anim.footer_disappear);
		thickness.setText(getString(R.string.penSize) + "3");
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The slider value is used directly as the stroke width, so progress 12 gives
				// width 12 and the label reads penSize followed by 12; progress 0 gives width 0,
				// which Paint draws as a hairline.
				Common.paint.setStrokeWidth(progress);
				thickness.setText(getString(R.string.penSize) + progress);
			}
		});
		
		// nowBitmap always holds the image on screen; finalImg is only replaced when the right
		// arrow is tapped.
		Common.nowBitmap = Bitmap.createBitmap(Common.finalImg);
		Common.process_board.setImageBitmap(Common.nowBitmap);
		
		// The attacher is created after the bitmap is set, so it measures the image that will be
		// edited.
		mAttacher = new PhotoViewAttacher(Common.process_board);
		
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		// Each creation starts with empty histories, so undo never reaches images from an earlier
		// visit.
		Common.undoLinkedList = new LinkedList<Bitmap>();
		Common.redoLinkedList = new LinkedList<Bitmap>();
	}

	/**
	 * Stores every new display rect in Common.global_rect and the first one in Common.first_rect.
	 */
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			Common.global_rect = rect;
			// remember the rect of the first layout pass
			if(first_flag == false)
			{
				Common.first_rect = rect;
				first_flag = true;
				System.out.println("FIRST FIRST FIRST!!!");
			}
		}
	}
	
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			float xx = x * 100f;
			float yy = y * 100f;
		}
	}
	
	/**
	 * Besides filling the fields, this publishes the board view through Common.process_board for
	 * use outside this class.
	 */
	private void myFindViewById() {
		btn_left_arrow = (Button) findViewById(R.id.left_arrow);
		btn_right = (Button) findViewById(R.id.right_arrow);
		btn_undo = (ImageView) findViewById(R.id.undo);
		btn_redo = (ImageView) findViewById(R.id.redo);
		fushi = (Button) findViewById(R.id.fushi);
		pengzhang = (Button) findViewById(R.id.pengzhang);
		
		region = (LinearLayout) findViewById(R.id.seekRegion);
		seekbar = (SeekBar) findViewById(R.id.seek);
		thickness = (TextView) findViewById(R.id.thickness);
		
		//两个功能键
		btn_pen = (Button) findViewById(R.id.edit_first);		
		btn_eraser = (Button) findViewById(R.id.edit_second);
		//返回原图
		btn_origin = (Button) findViewById(R.id.edit_third);
		
		Common.process_board = (ImageView) findViewById(R.id.process_board);
	}

	private void mySetTypeFace() {
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				Common.typeFace);
	}

	/**
	 * Leaves without copying nowBitmap into finalImg, so edits made on this screen are not kept.
	 */
	private OnClickListener btn_left_arrow_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			MobclickAgent.onEvent(WorldEditPage.this, "WorldEdit_goback");
			
			Intent intent = new Intent();
			intent.setClass(WorldEditPage.this, WorldPage.class);
			WorldEditPage.this.startActivity(intent);
			// The SDK string is parsed as an integer, and the slide transition is only applied
			// when that level is above 5.
			if(Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 5)  {
				overridePendingTransition(R.anim.translate_to_right,R.anim.translate_to_right_hide);
			}
			WorldEditPage.this.finish();
		}
	};

	private OnClickListener btn_right_Click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			MobclickAgent.onEvent(WorldEditPage.this, "WorldEdit_finish");
			
			// Commits the edited image before moving on; both histories are then cleared because
			// they belong to this editing session only.
			Common.finalImg = Bitmap.createBitmap(Common.nowBitmap);

			Common.undoLinkedList.clear();
			Common.redoLinkedList.clear();
			
			Intent intent = new Intent();
			intent.setClass(WorldEditPage.this, WorldSaveSharePage.class);
			WorldEditPage.this.startActivity(intent);
			WorldEditPage.this.finish();
		}
	};

	/**
	 * Held as a field so onDestroy can recycle the last bitmap that undo showed.
	 */
	Bitmap tmp_last = null;
	private OnClickListener btn_undo_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			MobclickAgent.onEvent(WorldEditPage.this, "WorldEdit_undo");
			
			tmp_last = null;
			// Undo with list [A, B] while C is shown: B is shown and becomes nowBitmap, C moves to
			// redo, and undo is left as [A].
			if(Common.undoLinkedList.size()>0)
			{
				tmp_last = Bitmap.createBitmap(Common.undoLinkedList.removeLast());

				Common.process_board.setImageBitmap(tmp_last);
	
				// keep the redo history bounded
				if(Common.redoLinkedList.size() > 10)
				{
					Common.redoLinkedList.removeFirst();
				}
				Common.redoLinkedList.addLast(Common.nowBitmap);
				
				Common.nowBitmap = Bitmap.createBitmap(tmp_last);
			}
			else
			{
				// With the undo list empty there is nothing to restore, and the user gets the
				// editTips_3 message instead.
				if(Common.undoLinkedList.size() == 0)
					Toast.makeText(WorldEditPage.this, R.string.editTips_3, Toast.LENGTH_SHORT).show();
				
				if(Common.undoLinkedList.size() > 0)
					Toast.makeText(WorldEditPage.this, R.string.editTips_4, Toast.LENGTH_SHORT).show();
			}
		}
		
	};

	/**
	 * Held as a field so onDestroy can recycle the last bitmap that redo showed.
	 */
	Bitmap tmp_next = null;
	private OnClickListener btn_redo_Click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			MobclickAgent.onEvent(WorldEditPage.this, "WorldEdit_redo");

			tmp_next = null;
			if(Common.redoLinkedList.size()>0)
			{
				// Mirrors undo: the newest redo entry is shown, and the current image goes onto
				// the undo list under the same eleven-entry cap.
				tmp_next = Bitmap.createBitmap(Common.redoLinkedList.removeLast());
				
				Common.process_board.setImageBitmap(tmp_next);
				
				if(Common.undoLinkedList.size() > 10)
				{
					Common.undoLinkedList.removeFirst();
				}
				Common.undoLinkedList.addLast(Common.nowBitmap);
				
				Common.nowBitmap = Bitmap.createBitmap(tmp_next);
			}
			else{
				if(Common.redoLinkedList.size() == 0)
					Toast.makeText(WorldEditPage.this, R.string.editTips_5, Toast.LENGTH_SHORT).show();
				
				if(Common.redoLinkedList.size() > 0)
					Toast.makeText(WorldEditPage.this, R.string.editTips_6, Toast.LENGTH_SHORT).show();			}
		}
		
	};
	

	
	/**
	 * Turns both tool buttons' looks off before transforming the image.
	 */
	private OnClickListener btn_fushi_Click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			MobclickAgent.onEvent(WorldEditPage.this, "WorldEdit_fushi");
			
			btn_pen.setTextColor(Color.WHITE);
			btn_pen.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pen_off), null, null);
			
			btn_eraser.setTextColor(Color.WHITE);
			btn_eraser.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.eraser_off1), null, null);
			
			// A new transform starts a new branch of history, so any redo entries can no longer be
			// reached and are dropped.
			Common.redoLinkedList.clear();
			if(Common.undoLinkedList.size() > 10)
			{
				Common.undoLinkedList.removeFirst();
			}
			Common.undoLinkedList.addLast(Common.nowBitmap);
			
			// The transform's result replaces nowBitmap, and the previous object stays reachable
			// from the undo list.
			Common.nowBitmap = ProcessFactory.toFushi(Common.nowBitmap);
			
			Toast.makeText(WorldEditPage.this, R.string.editTips_7, Toast.LENGTH_SHORT).show();
			
			Common.process_board.setImageBitmap(Common.nowBitmap);
		}
	};
	
	
	/**
	 * Works like the fushi handler, but applies ProcessFactory.toPengzhang and shows the
	 * editTips_8 message.
	 */
	private OnClickListener btn_pengzhang_Click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			MobclickAgent.onEvent(WorldEditPage.this, "WorldEdit_pengzhang");

			btn_pen.setTextColor(Color.WHITE);
			btn_pen.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pen_off), null, null);
			
			btn_eraser.setTextColor(Color.WHITE);
			btn_eraser.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.eraser_off1), null, null);
			
			Common.redoLinkedList.clear();
			if(Common.undoLinkedList.size() > 10)
			{
				Common.undoLinkedList.removeFirst();
			}
			Common.undoLinkedList.addLast(Common.nowBitmap);
			
			Common.nowBitmap = ProcessFactory.toPengzhang(Common.nowBitmap);
			
			Toast.makeText(WorldEditPage.this, R.string.editTips_8, Toast.LENGTH_SHORT).show();
			
			Common.process_board.setImageBitmap(Common.nowBitmap);
		}
	};

	/**
	 * Toggles the pen. Turning it on sets the paint to red, shows the thickness slider and turns
	 * the eraser off.
	 */
	private OnClickListener btn_pen_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(WorldEditPage.this, "WorldEdit_pen");
			
			if (Common.pen_state == false) {
				
				Common.paint.setColor(Color.RED);
				Toast.makeText(WorldEditPage.this, R.string.editTips_9, Toast.LENGTH_SHORT).show();
				
				btn_pen.setTextColor(0xfff7e986);
				btn_pen.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(
								R.drawable.pen_on), null, null);
				
				btn_eraser.setTextColor(Color.WHITE);
				btn_eraser.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources()
								.getDrawable(
										R.drawable.eraser_off1),
						null, null);

				
				// The region is only animated in when it is hidden, so switching straight from
				// eraser to pen leaves the slider where it is.
				if(region.getVisibility() == View.INVISIBLE)
				{
					region.setVisibility(View.VISIBLE);
					region.setAnimation(an_in);
					region.startAnimation(an_in);
				}
				
				// Setting one flag and clearing the other keeps at most one tool active at a time.
				Common.pen_state = true;
				Common.eraser_state = false;
			}
			else if(Common.pen_state == true){

				btn_pen.setTextColor(Color.WHITE);
				btn_pen.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(
								R.drawable.pen_off), null, null);
				
				// Turning the pen off hides the slider with the out animation, but only if it is
				// showing.
				if(region.getVisibility() == View.VISIBLE)
				{
					region.setVisibility(View.INVISIBLE);
					region.setAnimation(an_out);
					region.startAnimation(an_out);
				}
				Common.pen_state = false;
			}
		}
	};

	private OnClickListener btn_eraser_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {


			MobclickAgent.onEvent(WorldEditPage.this, "WorldEdit_eraser");	
			
			if (Common.eraser_state == false) {
				
				// The eraser uses the same Paint as the pen, only with white; the stroke width set
				// on the slider carries over between the two tools.
				Common.paint.setColor(Color.WHITE);
				Toast.makeText(WorldEditPage.this, R.string.editTips_10, Toast.LENGTH_SHORT).show();
				
				btn_pen.setTextColor(Color.WHITE);
				btn_pen.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.pen_off), null, null);
				
				btn_eraser.setTextColor(0xfff7e986);
				btn_eraser.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(
								R.drawable.eraser_on1), null, null);

				if(region.getVisibility() == View.INVISIBLE)
				{
					region.setVisibility(View.VISIBLE);
					region.setAnimation(an_in);
					region.startAnimation(an_in);
				}
				
				Common.eraser_state = true;
				Common.pen_state = false;
			} else if(Common.eraser_state == true){
				
				btn_eraser.setTextColor(Color.WHITE);
				btn_eraser.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(
								R.drawable.eraser_off1), null, null);
				
				if(region.getVisibility() == View.VISIBLE)
				{
					region.setVisibility(View.INVISIBLE);
					region.setAnimation(an_out);
					region.startAnimation(an_out);
				}
				Common.eraser_state = false;
			}
		}
	};
	
	/**
	 * Reloads the image stored under "finalImgTmp" in Common.CutTmp, clears both histories so undo
	 * cannot step back past the reset, then turns off both tools and hides the slider.
	 */
	private OnClickListener btn_origin_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {

			MobclickAgent.onEvent(WorldEditPage.this, "WorldEdit_origin");	

			btn_pen.setTextColor(Color.WHITE);
			btn_pen.setCompoundDrawablesWithIntrinsicBounds(
					null,
					getResources().getDrawable(
							R.drawable.pen_off), null, null);
			btn_eraser.setTextColor(Color.WHITE);
			btn_eraser.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources()
							.getDrawable(
									R.drawable.eraser_off1),
					null, null);
			
			Common.nowBitmap = ImageUtil.getBitmap(Common.CutTmp, "finalImgTmp");
			Common.process_board.setImageBitmap(Common.nowBitmap);
			
			Common.undoLinkedList.clear();
			Common.redoLinkedList.clear();
			
			if(region.getVisibility() == View.VISIBLE)
			{
				region.setVisibility(View.INVISIBLE);
				region.setAnimation(an_out);
				region.startAnimation(an_out);
			}
			
			Common.pen_state = false;
			Common.eraser_state = false;

		}
	};

	/**
	 * Must run after myFindViewById, because every button field is null until then.
	 */
	private void setListeners() {
		btn_left_arrow.setOnClickListener(btn_left_arrow_Click);
		btn_right.setOnClickListener(btn_right_Click);
		btn_undo.setOnClickListener(btn_undo_Click);
		btn_redo.setOnClickListener(btn_redo_Click);
		fushi.setOnClickListener(btn_fushi_Click);
		pengzhang.setOnClickListener(btn_pengzhang_Click);
		
		btn_pen.setOnClickListener(btn_pen_Click);
		btn_eraser.setOnClickListener(btn_eraser_Click);
		btn_origin.setOnClickListener(btn_origin_Click);
	}
	
	/**
	 * Clears Common.isBehind and starts the shared player if music is on; the player is created
	 * lazily and kept in Common, so other screens share it.
	 */
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);

		Common.isBehind = false;
		
		isMusicOn = getSharedPreferences(SHAREDPREFERENCES_MUSIC, MODE_PRIVATE).getBoolean("isMusicOn", true);
		if(isMusicOn)
		{
			if(Common.mMediaPlayer == null)
			{
				Common.mMediaPlayer = MediaPlayer.create(this, R.raw.sound);
			}
			
			try {
				// Errors from prepare are only printed, and the code then goes on to the isPlaying
				// check.
				Common.mMediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The start is skipped while the player is already playing, so returning to this
			// screen does not restart the sound.
			if(!Common.mMediaPlayer.isPlaying())
			{
				Common.mMediaPlayer.start();
			}
		}


	}	

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);

		// Marks the app as behind; if the next screen's onResume clears the flag before this
		// onStop runs, the music keeps playing through the switch.
		Common.isBehind = true;
	}
	
	public void onStop()
	{
		super.onStop();
		// Pauses only when no other screen has reset isBehind, which is the case when the whole
		// app goes to the background.
		if(Common.isBehind && Common.mMediaPlayer!=null){
			Common.mMediaPlayer.pause();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Does the same as the back arrow, except that no analytics event is sent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(WorldEditPage.this, WorldPage.class);
			WorldEditPage.this.startActivity(intent);
			
			if(Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 5)  {
				overridePendingTransition(R.anim.translate_to_right, R.anim.translate_to_right_hide);
			}
			
			WorldEditPage.this.finish();
			return false;
		}
		
		else
			return super.onKeyDown(keyCode, event);
		}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// Recycles the shared and local bitmaps that are still live and nulls the references, so
		// later code can see them as gone instead of drawing a recycled bitmap.
		if( Common.nowBitmap != null && !Common.nowBitmap.isRecycled() )
		{
			Common.nowBitmap.recycle();
			Common.nowBitmap = null;
		}
		
		if( Common.tmp_bmp != null && !Common.tmp_bmp.isRecycled() )
		{
			Common.tmp_bmp.recycle();
			Common.tmp_bmp = null;
		}
		
		if( tmp_last != null && !tmp_last.isRecycled() )
		{
			tmp_last.recycle();
			tmp_last = null;
		}
		
		if( tmp_next != null && !tmp_next.isRecycled() )
		{
			tmp_next.recycle();
			tmp_next = null;
		}
		
		// Asks for a collection after the recycles; the VM may ignore the request.
		System.gc();
	}
}
