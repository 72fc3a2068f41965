/*
 * Shows the user's saved scrawl and papercut pictures as two grid pages in a swipeable pager, with
 * a row of dot indicators and two tab buttons kept in step with the visible page. On creation it
 * reads PAGE and POSITION from the launching intent to choose the pager page and scroll the
 * matching grid. Tapping a picture opens GalleryPage with the picture's name, a page code, its
 * position and the status bar height. A long press stores a file name and page code in shared
 * fields, which the context menu handler later uses to share or delete that file and rebuild its
 * grid. Lifecycle callbacks start or pause the shared background music according to a stored
 * switch and recycle the adapters' bitmaps when the page is destroyed.
 */
package com.ralraren.jzds.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;
import com.ralraren.jzds.scrawl.ScrawlActivity;
import com.ralraren.jzds.world.WorldPage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MultiGridPage extends Activity {

	private GridView gridMyScrawl;
	private GridView gridMyPapercut;

	/**
	 * Holds the name arrays that both grids index by cell position; a new instance replaces it
	 * after a delete so the lists are reread.
	 */
	private ImageSource imageSource;
	private GridImageAdapter myScrawlAdapter;
	private GridImageAdapter myPapercutAdapter;
	/**
	 * Filled with the default display's metrics in onCreate and handed to both grid adapters.
	 */
	private DisplayMetrics dm;
	private AssetManager am;

	private ViewGroup gallery_view_group;
	private ViewGroup point_view_group;
	private ViewPager viewPager;
	/**
	 * The order of this list fixes the pager indices: 0 is the scrawl page and 1 is the papercut
	 * page.
	 */
	private ArrayList<View> pageViews;
	private ImageView pointView;
	/**
	 * One dot per page, at the same index as the page in pageViews.
	 */
	private ImageView[] pointViews;

	View scrawlView;
	View papercutView;
	View v3;

	private TextView text_emptyGoFree, text_emptyGoWorld;
	private Button btnGoFreeRightNow, btnGoWorldRightNow;
	private Button btn_left_arrow, btn_scrawl, btn_papercut;
	private TextView title;
	private String filePath = null;
	/**
	 * fileName and filePage are set by a grid's long-press listener and read later by
	 * onContextItemSelected; filePage is 1 for scrawl, 2 for papercut, and stays 0 until a long
	 * press happens.
	 */
	private String fileName = null;
	private int filePage = 0;

	// music
	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";
	/**
	 * Refreshed from the shared preferences in onResume, defaulting to true when nothing is
	 * stored.
	 */
	boolean isMusicOn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before setContentView below, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent; GuidePageAdapter attaches and detaches these views as the
		// pager needs them.
		scrawlView = inflater.inflate(R.layout.gallery_my_scrawl, null);
		papercutView = inflater.inflate(R.layout.gallery_my_papercut, null);

		pageViews = new ArrayList<View>();
		pageViews.add(scrawlView);
		pageViews.add(papercutView);

		// Sized from the page count so that each page gets exactly one dot.
		pointViews = new ImageView[pageViews.size()];

		gallery_view_group = (ViewGroup) inflater.inflate(
				R.layout.activity_multi_gallery_page, null);
		point_view_group = (ViewGroup) gallery_view_group
				.findViewById(R.id.pointViewGroup);
		viewPager = (ViewPager) gallery_view_group
				.findViewById(R.id.guidePages);

		// 加入小圆点
		for (int i = 0; i < pageViews.size(); i++) {

			pointView = new ImageView(this);
			// Each dot is 20 by 20 pixels, with 20 pixels of horizontal padding to space the dots
			// apart.
			pointView.setLayoutParams(new LayoutParams(20, 20));
			pointView.setPadding(20, 0, 20, 0);
			pointViews[i] = pointView;

			// Dot 0 starts focused because the pager starts on page 0 until setCurrentItem runs
			// below.
			if (i == 0) {
				// 默认选中第一个
				pointViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				pointViews[i].setBackgroundResource(R.drawable.page_indicator1);
			}
			point_view_group.addView(pointViews[i]);
		}

		setContentView(gallery_view_group);

		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		gridMyScrawl = (GridView) scrawlView.findViewById(R.id.grid_my_scrawl);
		gridMyScrawl
				.setOnItemClickListener(MyScrawlImageItemClicklistener);
		gridMyScrawl.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The menu is only shown here; the user picks an item afterwards, so the fields
				// set on the next two lines are ready when onContextItemSelected runs.
				gridMyScrawl.showContextMenu();
				// Takes the name at the same index as the pressed cell, so the name array order
				// must match the grid's item order.
				fileName = imageSource.imageMyScrawlName[position];
				filePage = 1;
				return true;
			}
		});
		gridMyScrawl.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				// Item ids 0, 1 and 2 are the case labels in onContextItemSelected; id 2 falls to
				// its default branch.
				menu.add(0, 0, 0, R.string.share);
				menu.add(0, 1, 0, R.string.delete);
				menu.add(0, 2, 0, R.string.cancel);
			}
		});

		gridMyPapercut = (GridView) papercutView.findViewById(R.id.grid_my_papercut);
		gridMyPapercut
				.setOnItemClickListener(MyPapercutImageItemClicklistener);
		gridMyPapercut.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				gridMyPapercut.showContextMenu();
				fileName = imageSource.imageMyPapercutName[position];
				filePage = 2;
				return true;
			}
		});
		gridMyPapercut.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				menu.add(0, 0, 0, R.string.share);
				menu.add(0, 1, 0, R.string.delete);
				menu.add(0, 2, 0, R.string.cancel);
			}
		});

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		am = getResources().getAssets();
		// Created before the adapters and before myFindViewById, because both read its name
		// arrays.
		imageSource = new ImageSource(MultiGridPage.this);

		// Both adapters share one ImageSource and differ only by the title string they receive.
		myScrawlAdapter = new GridImageAdapter(this, dm,
				getString(R.string.my_scrawl), imageSource);
		gridMyScrawl.setAdapter(myScrawlAdapter);

		myPapercutAdapter = new GridImageAdapter(this, dm,
				getString(R.string.my_papercut), imageSource);
		gridMyPapercut.setAdapter(myPapercutAdapter);

		// Must follow the adapter setup because it reads imageSource, and must precede
		// setListeners, which uses the buttons it finds.
		myFindViewById();
		setListeners();

		// Highlights the scrawl tab to match the initial page; onPageSelected updates the colours
		// if setCurrentItem moves to another page.
		btn_scrawl.setTextColor(0xFFF7E986);
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when the key is absent, so the scrawl page is the default.
		int temp_page = bundle.getInt("PAGE");
		viewPager.setCurrentItem(temp_page);

		int temp_position = bundle.getInt("POSITION");
		// For example, PAGE 1 with POSITION 5 shows the papercut page and scrolls its grid so item
		// 5 is in view; any other PAGE value leaves both grids unscrolled.
		switch (temp_page) {
		case 0:
			gridMyScrawl.setSelection(temp_position);
			break;
		case 1:
			gridMyPapercut.setSelection(temp_position);
			break;
		}
	}

	/** GET VIEWS **/
	private void myFindViewById() {
		text_emptyGoFree = (TextView) scrawlView.findViewById(R.id.text_emptyGoFree);
		btnGoFreeRightNow = (Button) scrawlView.findViewById(R.id.btnGoFreeRightNow);
		text_emptyGoWorld = (TextView) papercutView.findViewById(R.id.text_emptyGoWorld);
		btnGoWorldRightNow = (Button) papercutView.findViewById(R.id.btnGoWorldRightNow);

		btn_left_arrow = (Button) findViewById(R.id.left_arrow);
		btn_scrawl = (Button) findViewById(R.id.gallery_scrawl);
		btn_papercut = (Button) findViewById(R.id.gallery_papercut);

		// The empty hint and its button stay visible when the list has no names or when its first
		// name is "empty", and are hidden otherwise; for example, names {"a.jpg"} hide them.
		if (imageSource.imageMyScrawlName.length != 0
				&& !imageSource.imageMyScrawlName[0].contentEquals("empty")) {
			text_emptyGoFree.setVisibility(View.INVISIBLE);
			btnGoFreeRightNow.setVisibility(View.INVISIBLE);
		}
		if (imageSource.imageMyPapercutName.length != 0
				&& !imageSource.imageMyPapercutName[0].contentEquals("empty")) {
			text_emptyGoWorld.setVisibility(View.INVISIBLE);
			btnGoWorldRightNow.setVisibility(View.INVISIBLE);
		}
		title = (TextView) findViewById(R.id.title);
	}

	/** SET TYPEFACE **/
	private void mySetTypeFace() {
		Typeface face = Typeface.createFromAsset(getAssets(), Common.typeFace);
		text_emptyGoFree.setTypeface(face);
		btnGoFreeRightNow.setTypeface(face);
		text_emptyGoWorld.setTypeface(face);
		btnGoWorldRightNow.setTypeface(face);
		btn_scrawl.setTypeface(face);
		btn_papercut.setTypeface(face);
		title.setTypeface(face);
	}

	/** SET LISTENERS **/
	private void setListeners() {
		btnGoFreeRightNow.setOnClickListener(btnGoFree_Click);
		btnGoWorldRightNow.setOnClickListener(btnGoWorld_Click);
		
		btn_left_arrow.setOnClickListener(btn_left_arrow_Click);
		// The index given to each tab listener is the pager page it selects.
		btn_scrawl.setOnClickListener(new MyOnClickListener(0));
		btn_papercut.setOnClickListener(new MyOnClickListener(1));
	}

	/** btn_left_arrow CLICK **/
	private OnClickListener btn_left_arrow_Click = new OnClickListener() {
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(MultiGridPage.this, MainPage.class);
			MultiGridPage.this.startActivity(intent);
			// Parses the legacy SDK string and applies the slide-right animation only for levels
			// above 5.
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				MultiGridPage.this.overridePendingTransition(
						R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			// Finishing removes this page from the back stack, so the main page does not return to
			// it.
			MultiGridPage.this.finish();
		}
	};
	

	/** btnGoFreeRightNow CLICK **/
	private OnClickListener btnGoFree_Click = new OnClickListener() {
		public void onClick(View view) {
			// Records an analytics event before leaving for the scrawl screen.
			MobclickAgent.onEvent(MultiGridPage.this, "Arts_goToFree");
			Intent intent = new Intent();
			intent.setClass(MultiGridPage.this, ScrawlActivity.class);
			MultiGridPage.this.startActivity(intent);
			MultiGridPage.this.finish();
		}
	};

	/** btnGoWorldRightNow CLICK **/
	private OnClickListener btnGoWorld_Click = new OnClickListener() {
		public void onClick(View view) {
			MobclickAgent.onEvent(MultiGridPage.this, "Arts_goToCamera");
			Intent intent = new Intent();
			intent.setClass(MultiGridPage.this, WorldPage.class);
			MultiGridPage.this.startActivity(intent);
			MultiGridPage.this.finish();
		}
	};

	/** myScrawl ITEM CLICK **/
	OnItemClickListener MyScrawlImageItemClicklistener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Rect frame = new Rect();
			MultiGridPage.this.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);
			// The visible frame starts below the status bar, so its top edge gives the bar's
			// height in pixels.
			int statusBarHeight = frame.top;

			Intent intent = new Intent();
			intent.setClass(MultiGridPage.this, GalleryPage.class);
			String location = imageSource.imageMyScrawlName[position];

			intent.putExtra("location", location);
			// PAGE 1 and POSITION are handed to GalleryPage, which passes back PAGE minus one,
			// the pager index this page reads from its own intent in onCreate.
			intent.putExtra("PAGE", 1);
			intent.putExtra("POSITION", position);
			intent.putExtra("BARHEIGHT", statusBarHeight);
			MultiGridPage.this.startActivity(intent);
			// This page finishes and is not kept under GalleryPage.
			MultiGridPage.this.finish();
		}
	};

	/** myPapercut ITEM CLICK **/
	OnItemClickListener MyPapercutImageItemClicklistener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Rect frame = new Rect();
			MultiGridPage.this.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			Intent intent = new Intent();
			intent.setClass(MultiGridPage.this, GalleryPage.class);
			String location = imageSource.imageMyPapercutName[position];
			intent.putExtra("location", location);
			// PAGE 2 marks the papercut grid; it comes back as pager index 1, case 1 in onCreate.
			intent.putExtra("PAGE", 2);
			intent.putExtra("POSITION", position);
			intent.putExtra("BARHEIGHT", statusBarHeight);
			MultiGridPage.this.startActivity(intent);
			MultiGridPage.this.finish();
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// Case 0 shares the file chosen by the last long press, and case 1 deletes it; the path
		// prefix depends on filePage.
		switch (item.getItemId()) {
		case 0:
			String fileLocation = null;
			String downPath = Environment.getExternalStorageDirectory()
					.toString();
			if (filePage == 1) {
				fileLocation = downPath + Common.CutWorks + fileName;
			} else if (filePage == 2) {
				fileLocation = downPath + Common.WorldWorks + fileName;
			}
			// Sends the file as a stream together with a text line, typed as JPEG, through the
			// system chooser.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(fileLocation)));
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.finishTips4));
			shareIntent.setType("image/jpeg");
			startActivity(Intent.createChooser(shareIntent,
					getString(R.string.shareTips)));
			break;
		/****** DELETE A BITMAP FROM LOCALITY ******/
		case 1:

			if (filePage == 3) {
				Toast.makeText(this, "亲！我哪里不好看，告诉我，我改还不行么 %>_<%",
						Toast.LENGTH_SHORT).show();
			}else{
				String location = null;
				String extraPath = Environment.getExternalStorageDirectory().toString();
				
				if (filePage == 1) {
					location = extraPath + Common.CutWorks + fileName;
				} else if (filePage == 2) {
					location = extraPath + Common.WorldWorks + fileName;
				}else{
					Toast.makeText(this, "空位置", Toast.LENGTH_SHORT).show();
				}
				
				// When the file is missing, a toast is shown but delete is still called, which
				// then just returns false.
				File file = new File(location);
				if (!file.exists()) {
					Toast.makeText(this, R.string.deleteTips,
							Toast.LENGTH_SHORT).show();
				}
				file.delete();

				// Rereads the names and gives only the affected grid a fresh adapter so the
				// deleted picture disappears.
				if (filePage == 1) {
					imageSource = new ImageSource(MultiGridPage.this);
					viewPager.removeView(gridMyScrawl);
					myScrawlAdapter = new GridImageAdapter(this, dm,
							getString(R.string.my_scrawl), imageSource);
					gridMyScrawl.setAdapter(myScrawlAdapter);
				} else if (filePage == 2) {
					imageSource = new ImageSource(MultiGridPage.this);
					viewPager.removeView(gridMyPapercut);
					myPapercutAdapter = new GridImageAdapter(this, dm,
							getString(R.string.my_papercut), imageSource);
					gridMyPapercut.setAdapter(myPapercutAdapter);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		// Both handled cases still return the superclass result after doing their work.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Shared flag that onStop checks; setting it here marks the app as in the foreground.
		Common.isBehind = false;

		SharedPreferences mySharedPreferences = getSharedPreferences(
				SHAREDPREFERENCES_MUSIC, Activity.MODE_PRIVATE);
		isMusicOn = mySharedPreferences.getBoolean("isMusicOn", true);

		if (isMusicOn) {
			// The player is shared through Common, so it is created only once and then reused by
			// later resumes.
			if (Common.mMediaPlayer == null) {
				Common.mMediaPlayer = MediaPlayer.create(this, R.raw.sound);
			}
			// Exceptions from prepare are only printed; the playback check below still runs.
			try {
				Common.mMediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Calls start only when the player is not already playing, so resuming this page does
			// not restart the track.
			if (!Common.mMediaPlayer.isPlaying()) {
				Common.mMediaPlayer.start();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Set on every pause; if another screen resets this flag in its own onResume before this
		// onStop runs, as this page does, the music is left playing.
		Common.isBehind = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pauses the shared player only when no screen has cleared the flag since onPause.
		if (Common.isBehind) {
			if (Common.mMediaPlayer != null) {
				Common.mMediaPlayer.pause();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the left arrow: it opens the main page with the same slide animation
		// and finishes this page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(MultiGridPage.this, MainPage.class);
			MultiGridPage.this.startActivity(intent);
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 5) {
				MultiGridPage.this.overridePendingTransition(
						R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			MultiGridPage.this.finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// After handling Back, false is returned instead of passing the key to the superclass.
		return false;
	}

	/** ViewPager ADAPTER **/
	private class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// One pager page per entry in pageViews, which is two here.
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Detaches the page view, which stays in pageViews and can be added again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		/**
		 * Adds the prebuilt view for this position, then returns that same view as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, so restoreState has nothing to read back.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/** ViewPager CHANGELISTENER **/
	private class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Focuses the selected dot and gives every other dot the plain indicator; for position
			// 1, dot 1 is focused and dot 0 is plain.
			for (int i = 0; i < pointViews.length; i++) {
				pointViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					pointViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}
			// Keeps the tab text colours in step with swipes as well as with tab clicks.
			if (position == 0) {
				btn_scrawl.setTextColor(0xFFF7E986);
				btn_papercut.setTextColor(Color.WHITE);
			} else if (position == 1) {
				btn_scrawl.setTextColor(Color.WHITE);
				btn_papercut.setTextColor(0xFFF7E986);
			}
		}
	}

	private class MyOnClickListener implements View.OnClickListener {

		/**
		 * The pager page this tab selects: 0 for scrawl, anything else treated as papercut.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			if (index == 0) {
				// Logs which tab was tapped and updates the colours before switching pages.
				MobclickAgent.onEvent(MultiGridPage.this, "Arts_free");
				btn_scrawl.setTextColor(0xFFF7E986);
				btn_papercut.setTextColor(Color.WHITE);
			} else {
				MobclickAgent.onEvent(MultiGridPage.this, "Arts_camera");
				btn_scrawl.setTextColor(Color.WHITE);
				btn_papercut.setTextColor(0xFFF7E986);
			}
			// Changing the page also triggers onPageSelected, which updates the dots.
			viewPager.setCurrentItem(index);
		}
	};

	/*** RELEASE MEMORY ***/
	protected void onDestroy() {
		// Recycles the three bitmap fields of each adapter; each is recycled only if present and
		// not yet recycled, then its reference is cleared.
		super.onDestroy();

		if (myScrawlAdapter.image != null) {
			if (!myScrawlAdapter.image.isRecycled()) {
				myScrawlAdapter.image.recycle();
				myScrawlAdapter.image = null;
			}
		}
		if (myScrawlAdapter.bitmap != null) {
			if (!myScrawlAdapter.bitmap.isRecycled()) {
				myScrawlAdapter.bitmap.recycle();
				myScrawlAdapter.bitmap = null;
			}
		}
		if (myScrawlAdapter.bm != null) {
			if (!myScrawlAdapter.bm.isRecycled()) {
				myScrawlAdapter.bm.recycle();
				myScrawlAdapter.bm = null;
			}
		}

		if (myPapercutAdapter.image != null) {
			if (!myPapercutAdapter.image.isRecycled()) {
				myPapercutAdapter.image.recycle();
				myPapercutAdapter.image = null;
			}
		}
		if (myPapercutAdapter.bitmap != null) {
			if (!myPapercutAdapter.bitmap.isRecycled()) {
				myPapercutAdapter.bitmap.recycle();
				myPapercutAdapter.bitmap = null;
			}
		}
		if (myPapercutAdapter.bm != null) {
			if (!myPapercutAdapter.bm.isRecycled()) {
				myPapercutAdapter.bm.recycle();
				myPapercutAdapter.bm = null;
			}
		}
		// Asks for a collection after the bitmap references are dropped; the runtime may ignore
		// this request.
		System.gc();
	}
}
