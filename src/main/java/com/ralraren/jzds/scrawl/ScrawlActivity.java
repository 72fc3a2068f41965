/*
 * Runs a paper-cutting editor around a square cutView that is shared with other code through
 * static CommonVariable fields. Toolbar listeners toggle the fold and element panels and the iscut
 * and ispreview flags, and the touch listener drags or pinches either the canvas or a placed
 * element. A palette of 23 element bitmaps is paged through a ScrollLayout. While an element is
 * placed but not yet confirmed (iselement true and elenum above zero), colour, cut, preview and
 * new picks are refused with a toast. A fold snapshots the canvas, folds it and plays paired 3D
 * rotations on an overlay and on the cutView.
 */
package com.ralraren.jzds.scrawl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.common.Common;
import com.umeng.analytics.MobclickAgent;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScrawlActivity extends Activity implements
		ColorPickerDialog.OnColorChangedListener {
	/**
	 * Scrolled by one-finger drags and reset to (0, 0) by init and by the preview button.
	 */
	public static LinearLayout cutlayout;
	private RelativeLayout twolayout;
	private LinearLayout foldlayout;
	private LinearLayout elementlayout;
	Button backBtn, newBtn;
	Button foldBtn;
	Button cutBtn;
	Button elementBtn;
	ImageButton clrBtn;
	ImageView redoBtn;
	ImageView undoBtn;
	ImageButton hfoldBtn;
	ImageButton vfoldBtn;
	ImageButton pfoldBtn;
	ImageButton nfoldBtn;
	Button finishBtn;
	Button elementokBtn;
	/**
	 * Moves between NONE, DRAG and ZOOM as fingers go down and up; ACTION_MOVE reads it to choose
	 * between panning and scaling.
	 */
	int mode = NONE;
	/**
	 * Finger spacing and angle taken when the second finger lands; each later move divides by
	 * oldDist and subtracts oldAngle.
	 */
	float oldDist = 1;
	float oldAngle = 0;
	int lastX = 0;
	int lastY = 0;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	float scale = 1.0f;
	int screenWidth, screenHeight;
	/**
	 * Set to the running activity in onCreate and never cleared here.
	 */
	public static ScrawlActivity instance = null;
	private Context context;
	private Element eachElement = new Element();
	/**
	 * Absolute index of the picked palette item: page times DataAdapter.SIZE plus the position
	 * within the page.
	 */
	private int gridID = -1;
	private List<Element> lstData = new ArrayList<Element>();
	/**
	 * Set when a palette element is picked and cleared by init or by confirming with the OK
	 * button; while true, drags and pinches act on the element rather than the canvas.
	 */
	private boolean iselement = false;
	private boolean iseleok = false;
	Animation an_in;
	Animation an_out;
	/**
	 * Reloaded from preferences on every onResume.
	 */
	boolean isMusicOn = true;

	// 标题栏
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ScrawlActivity.this, MainPage.class);
			startActivity(intent);
			// Build.VERSION.SDK is the API level as a string; the slide transition is only
			// overridden when that level is above 5.
			if (Integer.valueOf(Build.VERSION.SDK).intValue() > 5) {
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			finish();
		}
	};
	private View.OnClickListener elementokListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_ok");
			// Confirmation runs when no element bitmap exists yet or one is placed. A leftover
			// bitmap with iselement false shows createTips2 instead.
			if (CommonVariable.elementbmp == null || iselement) {
				// Commits only when at least one element was placed, then clears the placement
				// state so other tools unlock.
				if (elenum > 0) {
					CommonVariable.cutviewVar.elementok();
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.createTips3, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.show();
					iselement = false;
					elenum = 0;
				}
				// Rebuilds the palette pages from lstData, which holds the _off bitmaps loaded in
				// findViews.
				setGrid();
			} else {
				elementokBtn.setTextColor(Color.WHITE);
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.createTips2, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}

		}
	};
	private View.OnClickListener setclrListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_color");
			elementokBtn.setTextColor(Color.WHITE);
			// The picker starts from CommonVariable.paperclr, and its result arrives in
			// colorChanged.
			if (!iselement || elenum <= 0) {
				new ColorPickerDialog(context, ScrawlActivity.this,
						CommonVariable.paperclr).show();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.createTips1, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}

		}
	};
	private View.OnClickListener newListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_new");
			// init resets the shared state and the cutView; the lines after it only return the tab
			// buttons and panels to their off state.
			init();
			foldBtn.setTextColor(Color.WHITE);
			foldBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.fold_off), null, null);
			if (foldlayout.getVisibility() == View.VISIBLE) {
				foldlayout.setVisibility(View.GONE);
			}
			cutBtn.setTextColor(Color.WHITE);
			cutBtn.setText(R.string.cut);
			cutBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.cut_off), null, null);
			elementBtn.setTextColor(Color.WHITE);
			elementBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.shape_off), null,
					null);
			if (elementlayout.getVisibility() == View.VISIBLE) {
				elementlayout.setVisibility(View.GONE);
			}
		}
	};
	private View.OnClickListener foldListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_fold");
			elementBtn.setTextColor(Color.WHITE);
			elementBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.shape_off), null,
					null);
			elementlayout.setVisibility(View.GONE);
			// Opening the fold panel closes the element panel first, so at most one panel is
			// shown; a second tap closes it.
			if (foldlayout.getVisibility() == View.GONE) {
				foldlayout.setVisibility(View.VISIBLE);
				twolayout.setAnimation(an_in);
				twolayout.startAnimation(an_in);
				// Same highlight value the cut and element tabs use for their active state.
				foldBtn.setTextColor(0xFFF7E986);
				foldBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.fold_on), null,
						null);
			} else if (foldlayout.getVisibility() == View.VISIBLE) {
				foldlayout.setVisibility(View.GONE);
				foldBtn.setTextColor(Color.WHITE);
				foldBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.fold_off), null,
						null);
			}
		}
	};
	private View.OnClickListener elementListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_shape");
			foldBtn.setTextColor(Color.WHITE);
			foldBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.fold_off), null, null);
			foldlayout.setVisibility(View.GONE);
			// Mirror of foldListener: the element panel opens with a hint toast and the fold panel
			// is forced shut.
			if (elementlayout.getVisibility() == View.GONE) {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.createTips4, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				elementlayout.setVisibility(View.VISIBLE);
				twolayout.setAnimation(an_in);
				twolayout.startAnimation(an_in);
				elementBtn.setTextColor(0xFFF7E986);
				elementBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.shape_on), null,
						null);
			} else if (elementlayout.getVisibility() == View.VISIBLE) {
				elementlayout.setVisibility(View.GONE);
				elementBtn.setTextColor(Color.WHITE);
				elementBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.shape_off), null,
						null);
			}
		}
	};
	private Button curyelbtn;
	private String curyelstring, curyeltext;
	private View.OnClickListener cutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_cut");
			foldBtn.setTextColor(Color.WHITE);
			foldBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.fold_off), null, null);
			if (foldlayout.getVisibility() == View.VISIBLE) {
				foldlayout.setVisibility(View.GONE);
			}
			elementBtn.setTextColor(Color.WHITE);
			elementBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.shape_off), null,
					null);
			if (elementlayout.getVisibility() == View.VISIBLE) {
				elementlayout.setVisibility(View.GONE);
			}
			// Cutting can only be toggled with no unconfirmed element and outside preview. While
			// iscut is true, moveCanvas returns false, so touches fall through to the cutView's
			// own touch handling.
			if (!iselement || elenum <= 0) {
				if (!CommonVariable.ispreview) {
					if (!CommonVariable.iscut) {
						BitmapFactory.decodeResource(getResources(),
								R.drawable.cutbefore_on);
						cutBtn.setText(R.string.noCut);
						cutBtn.setTextColor(0xFFF7E986);
						cutBtn.setCompoundDrawablesWithIntrinsicBounds(null,
								getResources().getDrawable(R.drawable.cut_on),
								null, null);
						CommonVariable.iscut = true;
					} else {
						BitmapFactory.decodeResource(getResources(),
								R.drawable.cutafter_off);
						cutBtn.setText(R.string.cut);
						cutBtn.setTextColor(Color.WHITE);
						cutBtn.setCompoundDrawablesWithIntrinsicBounds(null,
								getResources()
										.getDrawable(R.drawable.cut_off), null,
								null);
						CommonVariable.iscut = false;
					}
				} else {
					Toast.makeText(context, R.string.createTips5,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.createTips1, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}

		}
	};
	private View.OnClickListener undoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_undo");
			elementokBtn.setTextColor(Color.WHITE);
			// The argument picks the direction: 0 here for undo, 1 in redoListener for redo.
			CommonVariable.cutviewVar.undoRedo(0);
		}
	};
	private View.OnClickListener redoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_redo");
			elementokBtn.setTextColor(Color.WHITE);
			CommonVariable.cutviewVar.undoRedo(1);
		}
	};
	/**
	 * One listener for all four fold buttons; the view id maps to a flag of 1 (hfold), 2 (vfold),
	 * 3 (pfold) or 4 (nfold).
	 */
	private View.OnClickListener flodActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!CommonVariable.ispreview) {
				// Refuses to fold when the right or bottom bound is below a tenth of viewwidth.
				// Example: on a 720 px screen viewwidth is 714, the limit is 714 / 10 = 71, and a
				// bound of 70 shows createTips6.
				if (!((CommonVariable.cutviewVar.getRightBound() < CommonVariable.viewwidth / 10) || CommonVariable.cutviewVar
						.getBottomBound() < CommonVariable.viewwidth / 10)) {
					int flag = 0;
					if (v.getId() == R.id.hfoldBtn) {
						flag = 1;
						MobclickAgent.onEvent(ScrawlActivity.this,
								"Free_fold_h");
					} else if (v.getId() == R.id.vfoldBtn) {
						flag = 2;
						MobclickAgent.onEvent(ScrawlActivity.this,
								"Free_fold_v");
					} else if (v.getId() == R.id.pfoldBtn) {
						flag = 3;
						MobclickAgent.onEvent(ScrawlActivity.this,
								"Free_fold_p");
					} else if (v.getId() == R.id.nfoldBtn) {
						flag = 4;
						MobclickAgent.onEvent(ScrawlActivity.this,
								"Free_fold_n");
					} else {
						System.out.println("There is an error click");
						return;
					}

					// Asks the cutView whether this fold direction is allowed before any bitmap
					// work is done.
					boolean isFoldAble = CommonVariable.cutviewVar.isFlodAble(flag);
					if (flag > 0 && isFoldAble) {
						// The snapshot is taken before flodCanvas runs, so the overlay shows the
						// canvas as it was before this fold. The animation then turns it from 360
						// to 180 degrees.
						getFlodMapBefore(flag);
						elementokBtn.setTextColor(Color.WHITE);
						CommonVariable.cutviewVar.flodCanvas(flag);
						applyRotation(360, 180, flag);
					} else if (!isFoldAble) {
						Toast.makeText(getApplicationContext(),
								R.string.createTips7, Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(getApplicationContext(),
							R.string.createTips6, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.createTips5,
						Toast.LENGTH_SHORT).show();
			}

		}
	};
	private View.OnClickListener hfoldListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Folds with flag 1 directly under the same one-tenth bound check, with no isFlodAble
			// test and no animation; the vfold, pfold and nfold listeners below follow the same
			// pattern.
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_fold_h");
			elementokBtn.setTextColor(Color.WHITE);
			if (!((CommonVariable.cutviewVar.getRightBound() < CommonVariable.viewwidth / 10) || CommonVariable.cutviewVar
					.getBottomBound() < CommonVariable.viewwidth / 10)) {
				CommonVariable.cutviewVar.flodCanvas(1);
			} else {
				Toast.makeText(getApplicationContext(), R.string.createTips6,
						Toast.LENGTH_SHORT).show();
			}

		}
	};
	private View.OnClickListener vfoldListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_fold_v");
			elementokBtn.setTextColor(Color.WHITE);
			if (!((CommonVariable.cutviewVar.getRightBound() < CommonVariable.viewwidth / 10) || CommonVariable.cutviewVar
					.getBottomBound() < CommonVariable.viewwidth / 10)) {
				CommonVariable.cutviewVar.flodCanvas(2);
			} else {
				Toast.makeText(getApplicationContext(), R.string.createTips6,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	private View.OnClickListener pfoldListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_fold_p");
			elementokBtn.setTextColor(Color.WHITE);
			CommonVariable.cutviewVar.flodCanvas(3);
		}
	};
	private View.OnClickListener nfoldListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_fold_n");
			elementokBtn.setTextColor(Color.WHITE);
			CommonVariable.cutviewVar.flodCanvas(4);
		}
	};
	private View.OnClickListener previewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_preview");
			foldBtn.setTextColor(Color.WHITE);
			cutBtn.setTextColor(Color.WHITE);
			elementokBtn.setTextColor(Color.WHITE);
			if (!iselement || elenum <= 0) {
				// The label toggles by comparing its current text with the unPreview string.
				if (((Button) v).getText().toString().equals(getString(R.string.unPreview))) {
					((Button) v).setText(R.string.preview);
				} else {
					((Button) v).setText(R.string.unPreview);
				}
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.createTips1, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				return;
			}
			// Entering or leaving preview always drops cut mode and recentres the scroll before
			// unflodCanvas(false) runs.
			CommonVariable.iscut = false;
			cutBtn.setText(R.string.cut);
			cutBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.cut_off), null, null);
			cutlayout.scrollTo(0, 0);
			CommonVariable.cutviewVar.unflodCanvas(false);
		}
	};
	private View.OnClickListener finishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_finish");
			elementokBtn.setTextColor(Color.WHITE);
			// cutComplete runs before the bitmap is read, so the finish activity gets the
			// completed cut through CommonVariable.AppBitmap.
			CommonVariable.cutviewVar.cutComplete();

			CommonVariable.AppBitmap = Bitmap.createBitmap(CommonVariable.cutviewVar.getBitmap());
			startActivity(new Intent(ScrawlActivity.this, finish.class));
		}
	};

	// 移动画布
	private View.OnTouchListener moveCanvas = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false passes the event on to the cutView's own onTouchEvent. Preview and a
			// running fold animation swallow touches instead.
			if (CommonVariable.iscut)
				return false;
			if (CommonVariable.ispreview)
				return true;
			if (CommonVariable.ANIMRUNNING)
				return true;
			// ACTION_MASK strips the pointer index, so second-finger down and up match no matter
			// which finger moved.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture zeroes the step counter and the accumulated offsets and takes a
				// fresh reference point.
				mode = DRAG;
				moveCount = 0;
				xAdd = 0;
				yAdd = 0;
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				CommonVariable.cutviewVar.flashBound();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = distance(event);
				oldAngle = rotation(event);
				// Zoom only starts when the fingers are more than 5 px apart, which keeps oldDist,
				// the later divisor, away from zero.
				if (oldDist > 5f) {
					mode = ZOOM;
					// scaleTestS and scaleTestE bracket a canvas pinch; an element pinch ends with
					// scaleIconEnd instead.
					if (iselement == false)
						CommonVariable.cutviewVar.scaleTestS();
				}
				break;
			case MotionEvent.ACTION_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (mode == ZOOM) {
					if (iselement == false)
						CommonVariable.cutviewVar.scaleTestE();
					else
						CommonVariable.cutviewVar.scaleIconEnd();
				}
				// Lifting one finger of two goes back to dragging. moveCount is reset so the step
				// rhythm starts again.
				mode = DRAG;
				moveCount = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					// lastX and lastY advance on every move, but the delta is applied only on even
					// counts. With moves of 3, 4 and 5 px, only the 4 px step is scrolled.
					moveCount++;
					mveX = (int) event.getX() - lastX;
					mveY = (int) event.getY() - lastY;
					lastX = (int) event.getX();
					lastY = (int) event.getY();
					if (moveCount % 2 == 0) {
						xAdd += mveX;
						yAdd += mveY;
						// xAdd and yAdd accumulate the applied steps clamped to plus or minus
						// dragrange. Example: with dragrangeX 100, xAdd 95 plus a step of 10
						// becomes 100.
						if (xAdd < -CommonVariable.dragrangeX) {
							xAdd = -CommonVariable.dragrangeX;
						} else if (xAdd > CommonVariable.dragrangeX) {
							xAdd = CommonVariable.dragrangeX;
						}
						if (yAdd < -CommonVariable.dragrangeY) {
							yAdd = -CommonVariable.dragrangeY;
						} else if (yAdd > CommonVariable.dragrangeY) {
							yAdd = CommonVariable.dragrangeY;
						}
						if (iselement)
							CommonVariable.cutviewVar.transportIcon(mveX, mveY);
						else
							cutlayout.scrollBy(-mveX, -mveY);
					}
				} else if (mode == ZOOM) {
					float newDist = distance(event);
					// Scale is relative to the spacing when the pinch began, so oldDist 100 and
					// newDist 150 give 1.5. The angle is the change since then, cast to whole
					// degrees for the element.
					float angle = rotation(event) - oldAngle;
					if ((newDist > 5f) && (scale != newDist / oldDist)) {
						scale = newDist / oldDist;
						if (iselement)
							CommonVariable.cutviewVar.scaleIcon(scale,
									(int) angle);
						else
							CommonVariable.cutviewVar.scaleTest(scale);
					}
				}
				break;
			}
			return true;
		}
	};
	private int xAdd, yAdd;
	private int mveX, mveY;
	int moveCount;
	int elenum = 0;
	private GridView gridView;
	private int PageCurrent;
	private int PageCount;
	private ScrollLayout scrollLayout;
	/**
	 * A float, so lstData.size() / PAGE_SIZE keeps its fraction for Math.ceil.
	 */
	private static final float PAGE_SIZE = 5;
	public GridView.OnItemClickListener gridListener = new GridView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MobclickAgent.onEvent(ScrawlActivity.this, "Free_item");
			elementokBtn.setTextColor(Color.WHITE);
			// Positions are relative to the visible page; adding the page offset gives the
			// absolute element index.
			PageCurrent = scrollLayout.getCurScreen();
			gridID = PageCurrent * DataAdapter.SIZE + position;
			// Picking an element always leaves preview mode.
			CommonVariable.previewBtn.setText(R.string.preview);
			CommonVariable.ispreview = false;
			if (!iselement || elenum <= 0) {
				int endi;
				// Page 4 is handled as the last page with only 3 items; every other page resets a
				// full DataAdapter.SIZE items.
				if (PageCurrent != 4) {
					endi = (PageCurrent + 1) * DataAdapter.SIZE;
				} else {
					// 最后一页只有3个
					endi = PageCurrent * DataAdapter.SIZE + 3;
				}
				// i runs 1-based to match the ele<n>_off resource names. (i - 1) % SIZE maps it to
				// child 0 through SIZE - 1 of the visible grid, so on page 4 children 0 to 2 are
				// reset.
				for (int i = PageCurrent * DataAdapter.SIZE + 1; i <= endi; i++) {
					RelativeLayout curview = ((RelativeLayout) parent
							.getChildAt((i - 1) % DataAdapter.SIZE));
					ImageView ib = (ImageView) curview.getChildAt(0);
					ib.setImageBitmap(BitmapFactory.decodeResource(
							getResources(),
							getResources().getIdentifier(
									"com.ralraren.jzds:drawable/ele" + (i)
											+ "_off", null, null)));
				}

				// Base bound for the new element; resize scales it by the same factor as the icon.
				CommonVariable.elementbound = 48;
				RelativeLayout curview = ((RelativeLayout) view);
				ImageView ib = (ImageView) curview.getChildAt(0);
				// The icon is drawn once as FIT_XY so the cache holds it at full view size. It is
				// copied into a new bitmap before the cache is disabled, because disabling the
				// cache discards it. The view then goes back to CENTER.
				ib.setScaleType(ScaleType.FIT_XY);
				ib.setDrawingCacheEnabled(true);
				Bitmap cutmap = Bitmap.createBitmap(ib.getDrawingCache());
				ib.setDrawingCacheEnabled(false);
				ib.setScaleType(ScaleType.CENTER);
				CommonVariable.elementbmp = ScrawlActivity.resize(cutmap);
				CommonVariable.cutviewVar.prepareIcon();
				iselement = true;
				// Each pick counts as one unconfirmed element until the OK button commits it or
				// init clears it.
				elenum++;

				// gridID is 0-based, so gridID + 1 names the matching ele<n>_on highlight
				// drawable.
				ib.setImageBitmap(BitmapFactory.decodeResource(
						getResources(),
						getResources().getIdentifier(
								"com.ralraren.jzds:drawable/ele" + (gridID + 1)
										+ "_on", null, null)));
				cutBtn.setText(R.string.cut);
				cutBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.cut_off), null,
						null);
				CommonVariable.iscut = false;
				// Forgets the remembered highlight state when it refers to the cut button, because
				// cut mode was just switched off.
				if (curyelbtn == cutBtn) {
					curyelstring = null;
					curyelbtn = null;
					curyeltext = null;
				}

			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.createTips1, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
		}

	};

	@Override
	public void colorChanged(int color) {
		CommonVariable.cutviewVar.setBgcolor(color);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scrawlmain);
		instance = this;
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// Example: a 720 px wide screen gives a 714 px square canvas.
		CommonVariable.viewwidth = screenWidth - 6;
		bind();
		foldlayout.setVisibility(View.GONE);
		elementlayout.setVisibility(View.GONE);
		init();
		findViews();
		setGrid();
		new ColorPickerDialog(context, this, CommonVariable.paperclr).show();
		an_in = AnimationUtils.loadAnimation(this, R.anim.footer_appear);
		an_out = AnimationUtils.loadAnimation(this, R.anim.footer_disappear);

	}

	/**
	 * Resets the placement state, the cut and preview flags, the scroll position and the paper
	 * colour (red), then re-initialises the cutView.
	 */
	public void init() {
		CommonVariable.elementbmp = null;
		iselement = false;
		elenum = 0;
		curyelbtn = null;
		curyelstring = null;
		curyeltext = null;
		curyelfldbtn = null;
		curyelfldstring = null;
		CommonVariable.previewBtn.setText(R.string.preview);
		CommonVariable.paperclr = Color.RED;
		CommonVariable.cutviewVar.init();
		CommonVariable.iscut = false;
		CommonVariable.ispreview = false;
		cutlayout.scrollTo(0, 0);
		mode = NONE;
		// context is only assigned here; the colour picker and the cut toast read it.
		context = this;
	}

	/**
	 * Looks up every view, wires all listeners and publishes the cutView and preview button
	 * through CommonVariable.
	 */
	public void bind() {
		CommonVariable.cutviewVar = (cutView) findViewById(R.id.cutView);
		cutlayout = (LinearLayout) findViewById(R.id.cutlayout);
		twolayout = (RelativeLayout) findViewById(R.id.layout);
		foldlayout = (LinearLayout) findViewById(R.id.foldlayout);
		elementlayout = (LinearLayout) findViewById(R.id.elementlayout);
		newBtn = (Button) findViewById(R.id.newBtn);
		foldBtn = (Button) findViewById(R.id.foldBtn);
		cutBtn = (Button) findViewById(R.id.cutBtn);
		elementBtn = (Button) findViewById(R.id.elementBtn);
		clrBtn = (ImageButton) findViewById(R.id.clrBtn);
		redoBtn = (ImageView) findViewById(R.id.redoBtn);
		undoBtn = (ImageView) findViewById(R.id.undoBtn);
		hfoldBtn = (ImageButton) findViewById(R.id.hfoldBtn);
		vfoldBtn = (ImageButton) findViewById(R.id.vfoldBtn);
		pfoldBtn = (ImageButton) findViewById(R.id.pfoldBtn);
		nfoldBtn = (ImageButton) findViewById(R.id.nfoldBtn);
		elementokBtn = (Button) findViewById(R.id.elementOkBtn);
		backBtn = (Button) findViewById(R.id.backBtn);
		CommonVariable.previewBtn = (Button) findViewById(R.id.previewBtn);
		finishBtn = (Button) findViewById(R.id.finishBtn);
		backBtn.setOnClickListener(backListener);
		undoBtn.setOnClickListener(undoListener);
		redoBtn.setOnClickListener(redoListener);
		finishBtn.setOnClickListener(finishListener);
		clrBtn.setOnClickListener(setclrListener);
		CommonVariable.previewBtn.setOnClickListener(previewListener);
		hfoldBtn.setOnClickListener(flodActionListener);
		vfoldBtn.setOnClickListener(flodActionListener);
		pfoldBtn.setOnClickListener(flodActionListener);
		nfoldBtn.setOnClickListener(flodActionListener);
		newBtn.setOnClickListener(newListener);
		foldBtn.setOnClickListener(foldListener);
		cutBtn.setOnClickListener(cutListener);
		elementBtn.setOnClickListener(elementListener);
		elementokBtn.setOnClickListener(elementokListener);
		CommonVariable.cutviewVar.setOnTouchListener(moveCanvas);
		// The canvas is a viewwidth by viewwidth square.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(CommonVariable.viewwidth,
				CommonVariable.viewwidth);
		lp.setMargins(0, 0, 0, 0);
		CommonVariable.cutviewVar.setLayoutParams(lp);
		mInvertImage = (ImageView) findViewById(R.id.invertView);
		FrameLayout.LayoutParams imagePara = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		imagePara.setMargins(0, 0, 0, 0);
		mInvertImage.setLayoutParams(imagePara);
		// Partly transparent on ImageView's 0 to 255 alpha scale, and hidden until a fold
		// animation starts.
		mInvertImage.setAlpha(81);
		mInvertImage.setVisibility(View.INVISIBLE);
		mMatrix = new Matrix();
	}

	private void findViews() {
		// Loads ele1_off through ele23_off into 23 Element entries for the palette.
		lstData = new ArrayList<Element>();
		scrollLayout = (ScrollLayout) this.findViewById(R.id.scr);
		// The palette strip takes one seventh of the display height.
		scrollLayout.getLayoutParams().height = this.getWindowManager()
				.getDefaultDisplay().getHeight() / 7;
		int i = 0;
		for (i = 1; i <= 23; i++) {
			eachElement = new Element(); // 这里必须new一个，否则全会是一样的。
			Bitmap bitmap = BitmapFactory.decodeResource(
					getResources(),
					getResources().getIdentifier(
							"com.ralraren.jzds:drawable/ele" + (i) + "_off",
							null, null));
			eachElement.setBitmap(bitmap);
			lstData.add(eachElement);
		}
	}

	private void setGrid() {

		// With 23 elements, 23 / 5.0 = 4.6 rounds up to 5 pages.
		PageCount = (int) Math.ceil(lstData.size() / PAGE_SIZE);// 有几页
		// Pages are rebuilt on every call, including after confirming an element. The old pages
		// are removed first so they don't pile up in scrollLayout.
		if (gridView != null) {
			scrollLayout.removeAllViews();
		}
		for (int i = 0; i < PageCount; i++) {
			// Each page gets its own GridView and a DataAdapter told its page index i; all pages
			// share gridListener.
			gridView = new GridView(this);
			DataAdapter myAdapter = new DataAdapter(this, lstData, i);
			gridView.setAdapter(myAdapter);
			gridView.setNumColumns(5);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 取消GRIDVIEW点击时的背景
			gridView.setOnItemClickListener(gridListener);
			scrollLayout.addView(gridView);
		}

	}

	private ImageView mInvertImage;
	private Bitmap mImageToRotate;
	private Matrix mMatrix;
	/**
	 * Factor that stretches a bound to match the larger box of a bitmap rotated by 45 degrees.
	 */
	private static final float mSqrtToTwo = (float) Math.sqrt(2);

	private ImageButton curyelfldbtn;
	private String curyelfldstring;
	/**
	 * With no unconfirmed element, remembers the button and its drawable prefix, shows the
	 * <prefix>_on image and returns true; otherwise it shows createTips1 and returns false.
	 */
	private boolean clkeventfold(ImageButton imagebutton, String pressbutton) {
		if (!iselement || elenum <= 0) {
			curyelfldbtn = imagebutton;
			curyelfldstring = pressbutton;
			Bitmap bitmap = BitmapFactory.decodeResource(
					getResources(),
					getResources().getIdentifier(
							"com.ralraren.jzds:drawable/" + curyelfldstring
									+ "_on", null, null));
			curyelfldbtn.setImageBitmap(bitmap);
			return true;
		} else {
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.createTips1, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			return false;
		}
	}

	private void applyRotation(float start, float end, int flag) {// 应用3D动画的函数
		// AfterCutView starts the matching rotation on the cutView when this overlay animation
		// begins and cleans up when it ends.
		Rotate3DAnim rotation = flodTheImage(start, end, flag);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setAnimationListener(new AfterCutView(flag));
		mInvertImage.startAnimation(rotation);
	}

	private void getFlodMapBefore(int flag) {// 未进行动画前得到翻转的图
		// Flags 1 and 2 keep the identity matrix, while flags 3 and 4 rotate the snapshot by -45
		// and 45 degrees.
		mMatrix.reset();
		switch (flag) {
		case 1:
			break;
		case 2:
			break;
		case 3:
			mMatrix.setRotate(-45f);
			break;
		case 4:
			mMatrix.setRotate(45f);
			break;
		}
		// Takes the top-left rightBound by bottomBound region of the cutView bitmap. A rotating
		// matrix makes the result the rotated bounding box, so a 100 by 100 region becomes about
		// 141 by 141.
		mImageToRotate = Bitmap.createBitmap(
				CommonVariable.cutviewVar.getBitmap(), 0, 0,
				CommonVariable.cutviewVar.getRightBound(),
				CommonVariable.cutviewVar.getBottomBound(), mMatrix, true);
	}

	private void getFlodBitmap(int rightBound, int bottomBound, int flag,
			boolean sameDirection) {// 得到翻转后要贴入原图的图的范围
		// For the diagonal flags one bound is stretched by √2 to fit the rotated snapshot.
		// flodTheImage passes sameDirection false, so the right bound is the one stretched.
		if (flag > 2) {
			if (sameDirection)
				bottomBound *= mSqrtToTwo;
			else
				rightBound *= mSqrtToTwo;
		}
		Canvas canvas = new Canvas(mImageToRotate);
		canvas.drawColor(0x00FFFFFF);
		// Keeps only the part of the snapshot beyond the fold line and clears the rest to
		// transparent. Example: flag 2 with rightBound 300 keeps columns from x 300 and redraws
		// them at x 300, leaving the left 300 columns empty.
		if (flag == 1 || (flag == 3 && sameDirection)) {
			Bitmap tempBitmap = Bitmap.createBitmap(mImageToRotate, 0,
					bottomBound, mImageToRotate.getWidth(),
					mImageToRotate.getHeight() - bottomBound);
			mImageToRotate.eraseColor(0x00FFFFFF);
			canvas.drawBitmap(tempBitmap, 0, bottomBound, null);

		} else if (flag == 4 && sameDirection) {
			Bitmap tempBitmap = Bitmap.createBitmap(mImageToRotate, 0, 0,
					mImageToRotate.getWidth(), bottomBound);
			mImageToRotate.eraseColor(0x00FFFFFF);
			canvas.drawBitmap(tempBitmap, 0, 0, null);
		} else {
			Bitmap tempBitmap = Bitmap.createBitmap(mImageToRotate,
					rightBound, 0, mImageToRotate.getWidth() - rightBound,
					mImageToRotate.getHeight());
			mImageToRotate.eraseColor(0x00FFFFFF);
			canvas.drawBitmap(tempBitmap, rightBound, 0, null);

		}

	}

	private Rotate3DAnim flodTheImage(float start, float end, int flag) {// 设置图片参数用来贴入原图
		// The pivot depends on the flag. Flag 1 uses the middle of the bottom edge, and right 400
		// with bottom 300 gives (200, 300). Flag 2 uses the middle of the right edge. Flags 3 and
		// 4 use the middle of the right edge on a non-square region and the centre on a square
		// one.
		float centerX = 0, centerY = 0;
		boolean sameDirection = false;
		if (flag == 1) {// 按flag计算翻转中心
			centerX = CommonVariable.cutviewVar.getRightBound() / 2;
			centerY = CommonVariable.cutviewVar.getBottomBound();
		} else if (flag == 2) {
			centerX = CommonVariable.cutviewVar.getRightBound();
			centerY = CommonVariable.cutviewVar.getBottomBound() / 2;
		} else {
			if (CommonVariable.cutviewVar.getRightBound() != CommonVariable.cutviewVar
					.getBottomBound()) {
				centerX = CommonVariable.cutviewVar.getRightBound();
				centerY = CommonVariable.cutviewVar.getBottomBound() / 2;
			} else {
				centerX = CommonVariable.cutviewVar.getRightBound() / 2;
				centerY = CommonVariable.cutviewVar.getBottomBound() / 2;
			}
		}
		getFlodBitmap((int) centerX, (int) centerY, flag, sameDirection);// 得到要贴入原图的图
		// The overlay is resized to the snapshot so the pivot coordinates line up with its pixels.
		mInvertImage.setImageBitmap(mImageToRotate);
		ViewGroup.LayoutParams para;
		para = mInvertImage.getLayoutParams();
		para.height = mImageToRotate.getHeight();
		para.width = mImageToRotate.getWidth();
		mInvertImage.setLayoutParams(para);
		// Turns for 1500 ms with depth 310 and does not hold its final frame, so the overlay snaps
		// back when the animation ends.
		Rotate3DAnim rotation = new Rotate3DAnim(start, end, centerX, centerY,
				310.0f, flag);
		rotation.setDuration(1500);
		rotation.setFillAfter(false);
		return rotation;
	}

	/**
	 * Needs at least two pointers; it is only called on a second-finger down and during ZOOM
	 * moves. Offsets of 30 and 40 give 50.
	 */
	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Returns the atan2 angle in degrees, from -180 to 180, so crossing that boundary makes the
	 * difference jump. Example: 170 to -170 gives -340.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Runs the second half of a fold: the cutView turns with the overlay, and touches are blocked
	 * while ANIMRUNNING is set.
	 */
	private final class AfterCutView implements Animation.AnimationListener {
		private int flag = 0;

		private AfterCutView(int flag) {
			this.flag = flag;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			CommonVariable.ANIMRUNNING = true;
			Rotate3DAnim rotation = null;
			float centerX = 0, centerY = 0;
			// Same pivot rules as flodTheImage, so the cutView and the overlay turn about the same
			// point.
			if (flag == 1) {
				centerX = CommonVariable.cutviewVar.getRightBound() / 2;
				centerY = CommonVariable.cutviewVar.getBottomBound();
			} else if (flag == 2) {
				centerX = CommonVariable.cutviewVar.getRightBound();
				centerY = CommonVariable.cutviewVar.getBottomBound() / 2;
			} else {
				if (CommonVariable.cutviewVar.getRightBound() != CommonVariable.cutviewVar
						.getBottomBound()) {
					centerX = CommonVariable.cutviewVar.getRightBound();
					centerY = CommonVariable.cutviewVar.getBottomBound() / 2;

				} else {
					centerX = CommonVariable.cutviewVar.getRightBound() / 2;
					centerY = CommonVariable.cutviewVar.getBottomBound() / 2;

				}
			}
			// Flag 0 here, with the same angles, duration and interpolator as the overlay
			// animation, so the two stay in step.
			rotation = new Rotate3DAnim(360.0f, 180.0f, centerX, centerY,
					310.0f, 0);
			rotation.setDuration(1500);
			rotation.setFillAfter(false);
			rotation.setInterpolator(new LinearInterpolator());
			CommonVariable.cutviewVar.setImageAlpha(100);
			CommonVariable.cutviewVar.startAnimation(rotation);
			mInvertImage.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Restores the cutView alpha that onAnimationStart lowered to 100, hides the overlay
			// and lets touches through again.
			CommonVariable.cutviewVar.setImageAlpha(200);
			mInvertImage.setVisibility(View.INVISIBLE);
			CommonVariable.ANIMRUNNING = false;

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	private static final String SHAREDPREFERENCES_MUSIC = "music_switch";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Common.isBehind = false;

		SharedPreferences sharedPreferences = getSharedPreferences(
				SHAREDPREFERENCES_MUSIC, MODE_PRIVATE);
		// The switch defaults to on when it was never saved.
		isMusicOn = sharedPreferences.getBoolean("isMusicOn", true);
		if (isMusicOn) {
			// The player is a shared static, created once and reused across resumes.
			if (Common.mMediaPlayer == null) {
				Common.mMediaPlayer = MediaPlayer.create(this, R.raw.sound);
			}
			try {
				// Errors from prepare are only printed; playback is still attempted when the
				// player is not already playing.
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
		// Marks the app as backgrounded; onStop reads this shared flag.
		Common.isBehind = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Android resumes the next activity before it stops this one. If that activity clears
		// isBehind in its own onResume, this check leaves the music playing.
		if (Common.isBehind && Common.mMediaPlayer != null) {
			Common.mMediaPlayer.pause();
		}
	}

	private static Bitmap resize(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// The scale factor is the bottom bound over half of viewwidth, and the half uses integer
		// division. With viewwidth 714 the half is 357, so a bottom bound of 714 doubles the icon
		// and elementbound goes from 48 to 96.
		float bili = (float) CommonVariable.cutviewVar.getBottomBound()
				/ (CommonVariable.viewwidth / 2);
		CommonVariable.elementbound *= bili;
		matrix.postScale(bili, bili);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to MainPage with the same transition as the title-bar back button and
		// reports the key as not handled; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent();
			intent.setClass(this, MainPage.class);
			startActivity(intent);
			if (Integer.valueOf(Build.VERSION.SDK).intValue() > 5) {
				overridePendingTransition(R.anim.translate_to_right,
						R.anim.translate_to_right_hide);
			}
			finish();

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
