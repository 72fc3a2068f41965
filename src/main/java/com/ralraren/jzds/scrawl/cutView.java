/*
 * Simulates folding, cutting, recolouring and decorating a square sheet drawn on a
 * viewwidth-by-viewwidth bitmap. The remaining paper is the region from the top-left corner to
 * right and bottom, which may be trimmed to a triangle. Each operation appends one entry per step
 * to the parallel lists situFlag, flodFlag, triFlag and bmpList, and steps indexes the current
 * entry, so undo and redo walk these lists and either restore snapshots or recompute the bounds. A
 * cut or an element placement unfolds the sheet in eachcutfold by undoing scales and mirroring
 * folds, then marks near-white pixels into foldBitmap for preview. beforeShow1 then folds the
 * bounds back. Shared values such as the view width, paper colour, cut mode and preview flag live
 * in CommonVariable.
 */
package com.ralraren.jzds.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ralraren.jzds.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A custom View: all drawing goes into the private bitmap through canvas, and onDraw only copies
 * that bitmap to the screen.
 */
public class cutView extends View {
	/**
	 * Snapshot of the paper region taken by prepareIcon. drawIcon repaints it before each redraw
	 * of the element so the moving element leaves no trail, and elementok repaints it when no
	 * element is selected.
	 */
	Bitmap before;

	private Canvas canvas;
	private Bitmap bitmap;
	private final int left = 0;
	private final int top = 0;
	/**
	 * Shape of the paper: 0 is the full rectangle, and 1, 2 and 3 are the triangles that cutBound
	 * keeps (3 the upper-left one, 2 the lower-left one, 1 the one with its apex at right,
	 * bottom/2).
	 */
	private int triangle;
	/**
	 * right and bottom are the current paper width and height in pixels from the fixed top-left
	 * corner; folds halve them, scales multiply them and unfolds double them.
	 */
	private int right;
	private int bottom;
	private Paint paint; // 划笔
	// 裁剪划痕需要的路径线与区域的透明画笔
	private List<List<PointF>> cutList;
	/**
	 * Per-step fold record: 1 means that step halved bottom, 2 that it halved right, and 0
	 * neither. A background-colour step stores the colour instead, and index 0 holds the starting
	 * paper colour.
	 */
	private List<Integer> flodFlag;
	/**
	 * Per-step copy of triangle after that step. cutBound reads it at index steps, and undo and
	 * redo restore triangle from it.
	 */
	private List<Integer> triFlag;
	/**
	 * Per-step operation type: 1 and 2 are straight folds, 3 and 4 diagonal folds, 5 a cut, 6 a
	 * background colour, 8 a scale and 9 a placed element.
	 */
	private List<Integer> situFlag;// 操作--无论哪一种都为情况一列
	/**
	 * Uses the CLEAR transfer mode, so any shape drawn with it erases pixels to full transparency.
	 */
	private Paint cutPaint;
	private float start_x;
	private float start_y;
	/**
	 * Position of the previous touch event, updated after every event so each ACTION_MOVE draws a
	 * segment from it.
	 */
	private float mov_x;
	private float mov_y;
	private List<PointF> path;
	/**
	 * Points of the cut stroke in progress. saveCurrentMap copies it into cutList for a type 5
	 * step and then empties it.
	 */
	private List<PointF> movePath;
	// 特殊事件2-分步骤保存的缩放图片和缩小等比
	private Matrix matrix;
	/**
	 * One snapshot per step index, kept aligned with situFlag. saveCurrentMap adds it for fold,
	 * colour and scale steps, and beforeShow1 adds it for cut and element steps.
	 */
	private List<Bitmap> bmpList;
	/**
	 * Placed elements with their position, scale, angle and the step they were placed in.
	 * redopesList holds the ones taken off by undo, and the last one out is the first back in.
	 */
	private List<PreEleStruct> pesList;
	private List<PreEleStruct> redopesList;
	/**
	 * One factor per type 8 step, in step order. Scale gestures that directly follow a scale at
	 * the end of the history overwrite its entry instead of adding one.
	 */
	private List<Float> scaleList;
	private Bitmap scaleBitmap;// 实际使用，拿去使用的图片
	private int max;// 记录最大长度边
	private float reScale;// 记录现在缩放的等比值
	private int oldMax;// 记录刚开始缩放的面积
	private int aBound;// 纪录本次缩放的面积，加减值
	private int num;// 用于处理缩放
	/**
	 * Full-size unfolded picture shown by unflodCanvas. After each cut or element step, the
	 * near-white pixels of the unfolded sheet are written into it with the value -16.
	 */
	private Bitmap foldBitmap;// 用于预览给用户看的图
	private Paint mPaintAlpha;// 用户预览与深浅变化

	private int mIconLeft;// 记录当前元件位置
	private int mIconTop;// 记录当前元件位置
	private float mScaleAdd;// 记录当前元件缩放等比
	private int mAngleAdd;// 记录当前元件位置角度
	private int mAngle;// 记录当前元件位置角度
	/**
	 * Paper-coloured fill; drawArea repaints earlier cut shapes with it, while the new stroke is
	 * filled with paint.
	 */
	private Paint bkpaint;// 用于绘制裁剪后的位置的背景

	/**
	 * Full bitmap size recorded when the unfolded view is shown. Cancelling the preview and
	 * finishback restore right and bottom from these values before beforeShow folds the bounds
	 * again.
	 */
	private int previewbottom;
	private int previewright;

	private int steps;// 用于操作一共做了多少步

	
	/**
	 * Sets up paints and empty history lists only. bitmap stays null until init runs, so init must
	 * come before the view is drawn or any operation is used.
	 */
	public cutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		canvas = new Canvas();
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setColor(Color.WHITE);
		cutPaint = new Paint(Paint.DITHER_FLAG);
		cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		cutList = new ArrayList<List<PointF>>();
		flodFlag = new ArrayList<Integer>();
		triFlag = new ArrayList<Integer>();
		situFlag = new ArrayList<Integer>();
		movePath = new ArrayList<PointF>();
		matrix = new Matrix();
		scaleList = new ArrayList<Float>();
		bkpaint = new Paint(Paint.DITHER_FLAG);
		bkpaint.setColor(CommonVariable.paperclr);
		bmpList = new ArrayList<Bitmap>();
		pesList = new ArrayList<PreEleStruct>();
		redopesList = new ArrayList<PreEleStruct>();
		mPaintAlpha = new Paint();
	}
/**
 * 初始化画布和各步骤记录，很多值的设置都要先在这里完成
 */
	public void init() {
		// The drawing surface is square, viewwidth on each side, and starts filled with the paper
		// colour, so right and bottom start at that full size.
		bitmap = Bitmap.createBitmap(CommonVariable.viewwidth,CommonVariable.viewwidth, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(CommonVariable.paperclr);
		canvas.setBitmap(bitmap);
		invalidate();
		right = bitmap.getWidth();
		bottom = bitmap.getHeight();
		//选择--判断标记
		cutList.clear();
		flodFlag.clear();
		triFlag.clear();
		situFlag.clear();
		//选择-保存图上画的每一笔
		scaleList.clear();
		triangle = 0;
		steps=0;
		//将数据都保存正在list中
		//初始化原始图片，只有一个值。。。
		flodFlag.add(CommonVariable.paperclr);
		triFlag.add(0);
		situFlag.add(0);
		//由 于 此 分支 有 预 览，所 以 对其 进 行 初 始 化
		CommonVariable.ispreview = false;
		// bmpList entry 0 is a blank sheet, which undoing the first step draws back.
		Bitmap bmp = Bitmap.createBitmap(CommonVariable.viewwidth,CommonVariable.viewwidth, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(CommonVariable.paperclr);
		bmpList.clear();
		bmpList.add(bmp);
		movePath.clear();
		//这里进行这个比例的初始化
		foldBitmap = Bitmap.createBitmap(CommonVariable.viewwidth, CommonVariable.viewwidth,
				Bitmap.Config.ARGB_8888);
		// foldBitmap also starts as blank paper and gains marks only from eachcutfold and
		// setBgcolor.
		foldBitmap.eraseColor(CommonVariable.paperclr);
		mPaintAlpha.setAlpha(200);
	}
	/**
	 * 用于纸张界面的透明度变化，降低灰度的方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn through mPaintAlpha, so the whole sheet shows at that paint's alpha (200 after
		// init, or the value passed to setImageAlpha).
		canvas.drawBitmap(bitmap, 0, 0, mPaintAlpha);
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	public void flashBound(){
		// The free space in the square view beside and below the paper; for example, right 300 in
		// a 600 view gives 300.
		CommonVariable.dragrangeX = CommonVariable.viewwidth - right;
		CommonVariable.dragrangeY = CommonVariable.viewwidth - bottom;
	}
	/**
	 * 自由创作里面的修改背景颜色
	 * @param color
	 */
	public void setBgcolor(int color){
		//将画布里面原有的颜色填入新的方法中
		CommonVariable.paperclr = color;
		bkpaint.setColor(color);
		//获取当前屏幕内容中的bitmap
		int bleft = 0;
		int btop = 0;
		// Copies the current paper region before erasing, so the old content can still be read
		// pixel by pixel.
		Bitmap bmp = Bitmap.createBitmap(bitmap, bleft, btop, right, bottom);
		bitmap.eraseColor(CommonVariable.paperclr);
		//更换颜色
        int width1 = bitmap.getWidth();
        int height1 = bitmap.getHeight();
        int [] pixelsbitmap = new int[width1 * height1];
        bitmap.getPixels(pixelsbitmap, 0, width1, 0, 0, width1, height1);
        
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int red;
        int green;
        int blue;
        int pixel;
        for (int i = 0; i < height; i++) {
            for (int j = 0 ; j < width; j++) {
                pixel = pixels[width * i + j];
                red = ((0xff0000 & pixel) >> 16);
                green = ((0xff00 & pixel) >> 8);
                blue = (0xff & pixel);
                // Only near-white pixels of the old content (all channels above 200) carry over,
                // as the value -16; every other pixel keeps the new paper colour from eraseColor.
                // The copy fits inside bitmap, so indexing bitmap's array with its own width keeps
                // the rows aligned.
                if (red > 200 && green > 200 && blue > 200) {
                	pixelsbitmap[width1 * i + j] = -16;
                }
            }
        }
        bitmap.setPixels(pixelsbitmap, 0, width1, 0, 0, width1, height1);
        //由于这个是用于切割之前处理
        width = foldBitmap.getWidth();
        height = foldBitmap.getHeight();
        pixels = new int[width * height];
        foldBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Alpha comes from the first pixel. The byte cast sign-extends it, but the later shift by
        // 24 drops the extra bits, so the top byte is restored unchanged.
        int alpha = (byte) ((pixels[0] & 0xff000000 )>> 24);
        for (int i = 0; i < height; i++) {
            for (int j = 0 ; j < width; j++) {
                pixel = pixels[width * i + j];
                red = ((0xff0000 & pixel) >> 16);
                green = ((0xff00 & pixel) >> 8);
                blue = (0xff & pixel);
                // In foldBitmap the opposite set is recoloured: every pixel with any channel under
                // 200 becomes the new paper colour with that shared alpha, which leaves the
                // near-white cut marks in place.
                if (red < 200 || green < 200 || blue < 200) {
                	// 保留原透明度，换成新的纸张颜色
                	pixels[width * i + j] = alpha<<24 | Color.red(CommonVariable.paperclr)<<16 | Color.green(CommonVariable.paperclr)<<8 | Color.blue(CommonVariable.paperclr);
                }
            }
        }
        foldBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		cutBound();
		invalidate();
		// Recorded as step type 6 with the colour stored in flodFlag; saveCurrentMap also stores a
		// snapshot for undo.
		saveCurrentMap(CommonVariable.paperclr,6, false);
	}

	public void undoRedo(int flag) {
		// No history change is allowed while the preview is showing. flag 0 undoes and flag 1
		// redoes.
		if(CommonVariable.ispreview){
			Toast.makeText(getContext(), "请先取消预览 ^_^",Toast.LENGTH_SHORT).show();
		} else {
			if (flag == 0) {
				// steps指的是当前情况
				// 将图片（裁剪纸张）回退，
				// 将图片（背景颜色）回退，
				// 将图片（缩放）
				if (steps > 0) {
					System.out.println("situList:" + situFlag + " steps:" + steps);
					//将一些列的旋转或裁剪回退
					if ((situFlag.get(steps) > 0 && situFlag.get(steps) < 7) || situFlag.get(steps) == 9) {
						if(situFlag.get(steps) == 9){
							//当前的步骤是内容类型，
							//针对时间元素，将其从pesList中移除至redolist
							redopesList.add(pesList.get(pesList.size()-1));
							pesList.remove(pesList.size()-1);
						}
						//图层进行回退
						unFlodCundo(situFlag.get(steps));
						//将画布进行清屏
						canvas.drawBitmap(bitmap, 0, 0, cutPaint);
						//将上一个bmp重绘在画布上
						canvas.drawBitmap(bmpList.get(steps-1), 0, 0, null);
						invalidate();
					} else if (situFlag.get(steps) == 8) {// 缩放模式，
						// 1、先减去本次缩放的信息
						num = 0;
						// Counts the scale steps before this one to find this step's entry in
						// scaleList. For situFlag [0,1,8,2,8] and steps 4, only index 2 matches,
						// so num is 1, the second factor.
						for (int h = 1; h < steps; h++) {
							if (situFlag.get(h) == 8) {
								num++;
							}
						}
						float cale = scaleList.get(num);
						//2、在进行缩放
						unScaleMap(cale);
					}
					invalidate();
					// triangle is taken from the step that is now current, so the next fold checks
					// the restored shape.
					steps--;
					//恢复triangle
					triangle = triFlag.get(steps);
				} else {
					Toast.makeText(getContext(),"没有可以撤销的操作了哦^_^",Toast.LENGTH_SHORT).show();
				}
			} else if(flag == 1){
				if(steps+1<situFlag.size() ){
					System.out.println("currentstep:" +steps);
					System.out.println(situFlag);
					/**
					 * 分为多种情况：1.当前层为非缩放，直接重绘；
					 * 2.当前层为缩放层，但又有下一层，重绘当前层，并更新当前缩放至下一层；
					 */
					steps++;
					// A scale step is redone together with the step after it when there is one;
					// a scale that is the last step is not redone.
					if(situFlag.get(steps) == 8){
						//这时候用当前的初始化bound，比例和步骤进行更新
						if(steps+1<situFlag.size()){
							redo();
							// 按本步的比例重新放大（撤销时除以它）
							unScaleMap(1 / scaleList.get(Collections.frequency(situFlag.subList(1, steps), 8)));
							steps++;
						} else {
							steps--;
							Toast.makeText(getContext(),"没有可以重做的操作了哦^_^",Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// An element step puts the most recently undone element back into pesList.
					if(situFlag.get(steps) == 9 && redopesList.size()>0){
						pesList.add(redopesList.get(redopesList.size()-1));
						redopesList.remove(redopesList.size()-1);
					}
					redo();
					if((steps +2<situFlag.size()) && situFlag.get(steps) == 8){
						// 当前仍为缩放层时再重做一步
						redo();
					}
					invalidate();
					//恢复triangle
					triangle = triFlag.get(steps);
				} else {
					Toast.makeText(getContext(),"没有可以重做的操作了哦^_^",Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	// 操作具体化
	private void redo() {
		/**
		 * 将当前层进行update bound数值；同时判断是否为内容模式；
		 * 缩放模式另外做
		 */
		if ((situFlag.get(steps) > 0 && situFlag.get(steps) < 5)) {
			//对于纸张进行恢复
			if (flodFlag.get(steps) == 1) {
				// A fold record shrinks the bounds again; cutBound then erases everything outside
				// the shape given by triFlag at this step.
				bottom = bottom / 2;
			} else if (flodFlag.get(steps) == 2) {
				right = right / 2;
			} 
			//对于切割情况下进行裁剪处理。
			cutBound();
		} else if(situFlag.get(steps) == 5 || situFlag.get(steps) == 6 || situFlag.get(steps) == 9){
			// Cut, colour and element steps clear the canvas and restore the snapshot saved for
			// this step.
			canvas.drawBitmap(bitmap, 0, 0, cutPaint);
			canvas.drawBitmap(bmpList.get(steps), 0, 0, null);
		}
	}

	/** 折叠现有的画布 */
	public boolean flodCanvas(int how) {
		// Returns true whenever no preview is showing, including for an unknown fold code.
		boolean flag = false;
		//预览时是不能直接进行操作新的步骤
		if (CommonVariable.ispreview) {
			Toast.makeText(getContext(), "请先取消预览 ^_^", Toast.LENGTH_SHORT).show();
		} else {
			/*
			 * 获取长/宽之后，为保证与缩放的结合性，将根据实际情况进行保存，
			 * 我们需要将每一状态下的画布保存起来
			 * 1.缩放起，所有保存的都是已经缩放之后的画布图片，
			 * 2.纸张变化起，也保存一增加纸张角度变化后的图片--颜色
			 * 3.背景颜色反转起，也是首接按原尺寸得到每一步的图片---颜色反转
			 * 4.旋转与反转起，同样只存储原图片
			 */
			switch (how) {
			case 1:
				hvFlod(1);
				break;
			case 2:
				hvFlod(2);
				break;
			case 3:
				pnFlod(3);
				break;
			case 4:
				pnFlod(4);
				break;

			default:
				System.out.println("this is an unkown event in flod!");
				break;
			}
			flag = true;
		}
		return flag;
	}

	/** 判断是否能进行对折 1、2-水平折竖直折，3、4对角 */
	public boolean isFlodAble(int how) {
		boolean can = false;
		if (how == 1) {
			// 水平方向折
			if (triangle == 0 || (triangle == 1 && right == (bottom / 2))) {
				can = true;
			}
		} else if (how == 2) {
			// 竖直方向折
			if (triangle == 0) {
				can = true;
			}
		} else if (how == 3) {
			// Diagonal folds start only from a square rectangle or continue a triangle: fold 3
			// from shape 2 and fold 4 from shape 3.
			if (triangle == 2 || (triangle == 0 && right == bottom)) {
				can = true;
			}
		} else if (how == 4) {
			if (triangle == 3 || (triangle == 0 && right == bottom)) {
				can = true;
			}
		}

		return can;
	}

	/** 水平or竖直方向折叠 */
	public void hvFlod(int how) {
		//待记录区域，默认值为0等于未折叠
		int fFlag = 0;
		// triangle=0时
		if (triangle == 0) {
			// 实现水平竖直方向折叠
			if (how == 1) {
				fFlag = 1;
				// 水平折叠--bottom减半
				bottom = bottom / 2;
				// Halving bottom and then erasing from the new bottom to twice it removes the
				// lower half; with bottom 600, rows 300 to 600 are cleared.
				canvas.drawRect(0, bottom, right, bottom * 2, cutPaint);
			} else {
				fFlag = 2;
				// 竖直折叠
				right = right / 2;
				canvas.drawRect(right, 0, right * 2, bottom, cutPaint);
			}
		} else if (triangle == 1) {
			// From shape 1, a horizontal fold erases the lower triangle between the new bottom
			// line and the lower-left corner, giving shape 2.
			triangle = 2;
			fFlag = 1;
			bottom = bottom / 2;
			Path path = new Path();
			path.moveTo(0, bottom);
			path.lineTo(right, bottom);
			path.lineTo(0, bottom * 2);
			path.close();
			canvas.drawPath(path, cutPaint);
		}
		// saveCurrentMap must run before cutBound, because it advances steps and appends the new
		// triangle that cutBound reads from triFlag.
		saveCurrentMap(fFlag, how, false);
		// 重置需要裁切的边界
		cutBound();
	}

	/** 撇捺对角线方向折叠 */
	public void pnFlod(int how) {
		//待记录区域，默认值为0等于未折叠
		int fFlag = 0;
		Path path = new Path();
		if (how == 3) {
			// 实现竖直方向折撇-右上角点
			path.moveTo(0, bottom);
			path.lineTo(right, bottom);
			if (triangle == 0) {
				path.lineTo(right, 0);
				triangle = 3;
			} else {
				path.lineTo(right / 2, bottom / 2);
				fFlag = 2;
				triangle = 1;
				right = right / 2;
			}
			path.close();
			canvas.drawPath(path, cutPaint);
		}
		// On a rectangle, fold 4 erases the upper-right triangle above the main diagonal, leaving
		// shape 2. Otherwise it halves right, records flodFlag 2 and leaves shape 1.
		if (how == 4) {
			// 实现水平方向折捺---右下角点
			path.moveTo(0, 0);
			path.lineTo(right, 0);
			if (triangle == 0) {
				triangle = 2;
				path.lineTo(right, bottom);
			} else {
				triangle = 1;
				fFlag = 2;
				path.lineTo(bottom / 2, right / 2);
				//这会影响下次撤销的结果。
				right = right / 2;
			}
			path.close();
			canvas.drawPath(path, cutPaint);
		}
		// As in hvFlod, the step is saved before cutBound reads its triangle.
		saveCurrentMap(fFlag, how, false);
		// 重置需要裁切的边界
		cutBound();
	}

	/**
	 * 用于修改画笔透明度
	 * */
	public void setImageAlpha(int i) {
		// Changes only how onDraw shows the bitmap; the bitmap pixels stay as they are.
		mPaintAlpha.setAlpha(i);
		invalidate();
	}

	/**
	 * 用于预览，以及最后保存使用
	 * 让整张铺展开
	 */
	public void unflodCanvas(boolean isfinish) {
		// A second call while previewing cancels the preview: the bounds return to the full size
		// recorded below, and beforeShow folds and scales them again from the history.
		if(CommonVariable.ispreview){
			//取消预览，尺寸复原，且取消预览
			bottom = previewbottom;
			right = previewright;
			beforeShow();
			CommonVariable.ispreview = false;
		}else{
			// With isfinish true, the unfolded picture is shown without entering preview mode.
			if(!isfinish){
				CommonVariable.ispreview = true;
			}
			//先刷一遍屏幕
			bitmap.eraseColor(CommonVariable.paperclr);
			//在恢复之前记录所有的初始大小
			previewbottom = bitmap.getHeight();
			previewright = bitmap.getWidth();
			int numofwhite = 0;
			if(numofwhite == bitmap.getWidth()*bitmap.getHeight()){
				Toast.makeText(getContext(), "不能把整张纸都剪切掉哦 ^_^", Toast.LENGTH_SHORT).show();
			} else {
				// Replaces the folded view with the accumulated unfolded picture from foldBitmap.
				canvas.drawBitmap(foldBitmap, 0, 0,null);
				invalidate();
			}
		}
	}

	/** 触控时，每一次只画每一步油笔 */
	public void eachcutfold(boolean cutorele) {
		/**
		 * 用于裁切恢复
		 */
		num = -1;
		// Because num starts at -1, it ends as the scaleList index of the last scale step up to
		// steps; the first loop below walks back from there.
		int ns = 1;
		for (ns = 1; ns <= steps; ns++) {
			if (situFlag.get(ns) == 8) {
				num++;
			}
		}
		// steps serves as the walk index through the history and is put back from ns afterwards.
		ns = steps;
		Paint p = new Paint();
		p.setColor(CommonVariable.paperclr);
		// Elements are redrawn through a filter that multiplies their colours by the paper colour.
		ColorFilter f = new LightingColorFilter(CommonVariable.paperclr, 1);
		p.setColorFilter(f);
		// Walks from the newest step to the oldest, redrawing the elements placed at each step
		// with their own scale and rotation and then reversing that step's scale, so the bounds
		// return to their unscaled size.
		while (steps > 0) {
			/**
			 * 每个步骤里面可能是十几个元件，还有可能是裁剪划线， 1、分割裁剪划线操作
			 * 2、分为正常用户操作绘画：画被滤镜掉，裁剪划痕一直存在，
			 * 		现在是隐藏触摸元件，可以进行选择操作——当前操作
			 */
			int tohideele = pesList.size();
			// When an element is being placed and more than one is recorded, the last entry of
			// pesList is left out of the redraw.
			if(!cutorele && pesList.size()>1){
				//用户预览时：当前元件是要画，之前的裁剪图形直接画；
				tohideele = pesList.size()-1;
			}
			for (int n = 0; n < tohideele; n++) {
				PreEleStruct pes = pesList.get(n);
				if (steps == pes.step) {
					// 这一层需要处理图像
					canvas.save();
					int initBound = (CommonVariable.elementbound / 2);
					matrix.reset();
					// Scale and then rotation are applied about the centre of an
					// elementbound-sized box at the element's position, the same transform
					// drawIcon used.
					matrix.setScale(pes.scale, pes.scale, pes.left + initBound, pes.top + initBound);
					matrix.postRotate(pes.angle, pes.left + initBound, pes.top + initBound);
					canvas.setMatrix(matrix);
					canvas.drawBitmap(pes.bmp, pes.left, pes.top, p);
					canvas.restore();
				}
			}
			if (situFlag.get(steps) == 8) {
				unScaleMap(scaleList.get(num));
				num--;
			}
			steps--;
		}
		steps = ns;
		// A second backward walk mirrors each fold outward in reverse order, doubling the bounds
		// wherever that fold halved them.
		while (steps > 0) {
			if (situFlag.get(steps) > 0 && situFlag.get(steps) < 5) {
				unFlodC(situFlag.get(steps));
			}
			steps--;
		}
		steps=ns;

		// The cut or element is recorded as a new step only after unfolding; for a cut, the stroke
		// moves from movePath into cutList here.
		if(cutorele){
			saveCurrentMap(0, 5, cutorele);
		} else {
			saveCurrentMap(0, 9, cutorele);
		}
		/**
		 * 将画布中接近白色的像素在预览图上标记出来，用于显示
		 */
		int width1 = bitmap.getWidth();
        int height1 = bitmap.getHeight();
        int [] pixelsbitmap = new int[width1 * height1];
        bitmap.getPixels(pixelsbitmap, 0, width1, 0, 0, width1, height1);
        
        int width = foldBitmap.getWidth();
        int height = foldBitmap.getHeight();
        int[] pixels = new int[width * height];
        foldBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int red;
        int green;
        int blue;
        int pixel;
        for (int i = 0; i < height1; i++) {
            for (int j = 0 ; j < width1; j++) {
                pixel = pixelsbitmap[width1 * i + j];
                red = ((0xff0000 & pixel) >> 16);
                green = ((0xff00 & pixel) >> 8);
                blue = (0xff & pixel);
                // Near-white pixels of the unfolded sheet are stamped into foldBitmap; other
                // pixels leave it unchanged, so each step adds to the earlier marks.
                if (red > 200 && green > 200 && blue > 200) {
                	pixels[width * i + j] = -16;
                }
            }
        }
        foldBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}

	/**
	 * 针对最开始以及处在预览界面中 属于上一步操作， 根据目前的动作－缩放／翻转／旋转，恢复bitmap
	 */
	public void beforeShow() {
		// Replays the bounds of steps 1 to steps from whatever the caller set: each fold with
		// flodFlag 1 or 2 halves one side, and each scale multiplies both sides by its factor,
		// taken in order. Only the bounds change, and cutBound then erases outside the resulting
		// shape.
		num = 0;
		System.out.println(steps +" "+flodFlag +" "+ situFlag+" "+bottom+" "+right+" "+triFlag);
		if (steps >= 1) {
			for (int i = 1; i <= steps; i++) {
				if (flodFlag.get(i) == 1) {
					bottom = bottom / 2;
				}
				if (flodFlag.get(i) == 2) {
					right = right / 2;
				}
				if (situFlag.get(i) == 8) {
					unScaleMap(1 / scaleList.get(num));// 缩放判断
					num++;
				}
			}
		}
		// 重置需要裁切的边界
		cutBound();
		invalidate();
	}
	/**
	 * Refolds after eachcutfold has unfolded the sheet and saved the new step. It halves the
	 * bounds and reapplies elements and scales for steps 1 to steps-1, leaving out the step just
	 * saved, then appends that step's snapshot to bmpList.
	 */
	public void beforeShow1(boolean cutorele) {
		num = 0;
		int tohideele;
		for (int i = 1; i < steps; i++) {
			if (flodFlag.get(i) == 1) {
				bottom = bottom / 2;
			}
			if (flodFlag.get(i) == 2) {
				right = right / 2;
			}
		}
		for (int i = 1; i < steps; i++) {
			tohideele = pesList.size();
			if(!cutorele && pesList.size()>1){
				tohideele = pesList.size()-1;
			}
			for (int n = 0; n < tohideele; n++) {
				PreEleStruct pes = pesList.get(n);
				if (i == pes.step) {
					// 这一层需要处理图像
					canvas.save();
					int initBound = (CommonVariable.elementbound / 2);
					matrix.reset();
					matrix.setScale(pes.scale, pes.scale, pes.left + initBound, pes.top + initBound);
					matrix.postRotate(pes.angle, pes.left + initBound, pes.top + initBound);
					canvas.setMatrix(matrix);
					canvas.drawBitmap(pes.bmp, pes.left, pes.top, null);
					canvas.restore();
				}
			}
			if (situFlag.get(i) == 8) {
				unScaleMap(1 / scaleList.get(num));// 缩放判断
				num++;
			}

		}
		// In cut mode, stored cut shapes are outlined and filled with paint only when no step from
		// 0 to steps-1 is a scale.
		if(CommonVariable.iscut){
			boolean isscale = false;
			for(int n=0; n<steps; n++){
				if(situFlag.get(n)== 8){
					isscale = true;
					break;
				}
			}
			if(!isscale){
				for (int n = 0; n < cutList.size(); n++) {
					path = new ArrayList<PointF>(cutList.get(n));
					Path path1 = new Path();
					path1.moveTo(path.get(0).x, path.get(0).y);
					for (int m = 1; m < path.size(); m++) {
						path1.lineTo(path.get(m).x, path.get(m).y);
						canvas.drawLine(path.get(m-1).x, path.get(m-1).y, path.get(m).x, path.get(m).y, paint);
					}
					canvas.drawLine(path.get(path.size()-1).x, path.get(path.size()-1).y, path.get(0).x, path.get(0).y, paint);
					path1.close();
					canvas.drawPath(path1, paint);
				}
			}
			invalidate();
		}
		// The temporary decrement makes cutBound read triFlag of the previous step.
		steps--;
		// 重置需要裁切的边界
		cutBound();
		steps++;
		// This snapshot fills bmpList at the index of the cut or element step, which
		// saveCurrentMap left without one.
		bmpList.add(Bitmap.createBitmap(bitmap, 0, 0, right, bottom));
	}

	/**
	 * Undoes only a fold's change to the bounds: type 1 doubles bottom, type 2 doubles right, and
	 * the diagonal types double right only when that step halved it (shape 1 recorded for type 3,
	 * flodFlag 2 for type 4).
	 */
	public void unFlodCundo(int flag) {
		if (flag == 1) {
			// 水平折
			bottom = bottom * 2;
		}
		if (flag == 2) {
			// 竖直折
			right = right * 2;
		}
		if (flag == 3) {
			// 竖向撇
			if (triFlag.get(steps) == 1) {
				right = right * 2;
			}
		}
		if (flag == 4) {
			// 竖向捺，会出现三角形
			if (flodFlag.get(steps) == 2) {
				right = right * 2;
			}
		}
	}

	/** 将第一个绑定于bitmap的对折动作还原 */
	public void unFlodC(int flag) {
		// Copies the folded region and draws it mirrored beside itself, so the sheet becomes
		// symmetric about the fold line while the original pixels stay in place.
		scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, right, bottom);
		canvas.save();
		// Type 1 mirrors about the line y = bottom into the area below and then doubles bottom;
		// type 2 does the same to the right.
		if (flag == 1) {
			// 水平折
			canvas.translate(0, bottom*2);
			canvas.scale(1, -1);
			bottom = bottom * 2;
		}
		if (flag == 2) {
			// 竖直折
			canvas.translate(right*2, 0);
			canvas.scale(-1, 1);
			right = right * 2;
		}
		if (flag == 3) {
			// 竖向撇
			if (triFlag.get(steps) == 1) {
				right = right * 2;
			}
			// This matrix sends x, y to right - y, bottom - x, a reflection across the
			// anti-diagonal of the right-by-bottom box; in a 600 square, the point 100, 50 lands
			// on 550, 500.
			float[] values = { 0, -1, right, -1, 0, bottom, 0, 0, 1 };
			matrix.setValues(values);
			canvas.translate(bottom, right);
			canvas.setMatrix(matrix);
		}
		if (flag == 4) {
			// 竖向捺，会出现三角形
			matrix.setValues(new float[] { 0, 1, 0, 1, 0, 0, 0, 0, 1 });
			// Type 4 swaps x and y, a reflection across the main diagonal.
			canvas.setMatrix(matrix);
			if (flodFlag.get(steps) == 2) {
				right = right * 2;
			}
		}
		canvas.drawBitmap(scaleBitmap, 0, 0, null);
		canvas.restore();
		invalidate();
	}

	/**
	 * While the preview is showing, touches are consumed and ignored. Returning true keeps the
	 * view receiving the rest of each gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!CommonVariable.ispreview){
			// 记录每一个点
			PointF movePoint = new PointF();
			movePoint.x = event.getX();
			movePoint.y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				System.out.println("viewpage down");
				if (CommonVariable.iscut) {
					start_x = movePoint.x;
					start_y = movePoint.y;
					canvas.drawPoint(start_x, start_y, paint);
					invalidate();
					// 记录一条路径的起点，会影响再次存储
					movePath.add(movePoint);
				}
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE && CommonVariable.iscut) {
				// 只有这一步在切的时候进行划痕并实时记录
				canvas.drawLine(mov_x, mov_y, movePoint.x,movePoint.y, paint);
				invalidate();
				// 记录，随笔形成的路径
				movePath.add(movePoint);
			}
			// On release, the outline is closed back to its start, the cut area filled, the sheet
			// unfolded and recorded, and then the bounds refolded.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (CommonVariable.iscut) {
					canvas.drawLine(movePoint.x, movePoint.y, start_x, start_y, paint);
					movePath.add(movePoint);
					drawArea(0);
					eachcutfold(true);
					beforeShow1(true);
					cutBound();
				}
			}
			//记录上一次移动的点
			mov_x = movePoint.x;
			mov_y = movePoint.y;
		}
		return true;
	}

	/** 一画完就将其轮廓描出来并保存在内存中 */
	public void drawArea(int how) {
		// onTouchEvent passes 0, which skips the outline; 1 draws it in the paper colour and any
		// other positive value in paint's colour.
		int tmpColor = paint.getColor();
		if (how > 0) {
			if (how == 1) {
				paint.setColor(CommonVariable.paperclr);
			}
			canvas.drawPoint(movePath.get(0).x, movePath.get(0).y, paint);
			int i = 1;
			for (i = 1; i < movePath.size(); i++) {
				canvas.drawLine(movePath.get(i - 1).x, movePath.get(i - 1).y, movePath.get(i).x, movePath.get(i).y,
						paint);
			}
			canvas.drawLine(movePath.get(i - 1).x, movePath.get(i - 1).y, movePath.get(0).x, movePath.get(0).y, paint);
			invalidate();
		}
		//先做一个判断，如果有缩放，这个的点会出现差值造成路径混乱
			boolean isscale = false;
			// A scale step at any index from 0 to steps-1 stops earlier cut shapes from being
			// repainted.
			for(int n=0; n<steps; n++){
				if(situFlag.get(n)== 8){
					isscale = true;
					break;
				}
			}
			System.out.println("zoudaozhe");
			// Earlier cut shapes are filled in the paper colour, while the current stroke below is
			// filled with paint.
			if(!isscale){
				for (int n = 0; n < cutList.size(); n++) {
					path = new ArrayList<PointF>(cutList.get(n));
					Path path1 = new Path();
					path1.moveTo(path.get(0).x, path.get(0).y);
					for (int m = 1; m < path.size(); m++) {
						path1.lineTo(path.get(m).x, path.get(m).y);
						canvas.drawLine(path.get(m-1).x, path.get(m-1).y, path.get(m).x, path.get(m).y, bkpaint);
					}
					canvas.drawLine(path.get(path.size()-1).x, path.get(path.size()-1).y, path.get(0).x, path.get(0).y, bkpaint);
					path1.close();
					canvas.drawPath(path1, bkpaint);
				}
				invalidate();
			}
			// The current stroke becomes a closed polygon filled with paint; with no points, the
			// path stays empty.
			Path pathTest = new Path();
			if(movePath.size()>0){
				pathTest.moveTo(movePath.get(0).x, movePath.get(0).y);
			}
			for(int i=1; i<movePath.size(); i++){
				pathTest.lineTo(movePath.get(i).x, movePath.get(i).y);
			}
			pathTest.close();
			canvas.drawPath(pathTest, paint);
			cutBound();
			paint.setColor(tmpColor);
	}

	/** 截图补齐裁切范围余下的边界 */
	public void cutBound() {
		// 用于补齐边缘，每次onDraw都需要重绘补齐边界
		Path cutPath = new Path();
		// Builds one polygon covering the whole view except the paper shape and erases it with
		// cutPaint: it runs along the far edges, then traces the paper's open side back to the top
		// edge.
		cutPath.moveTo(CommonVariable.viewwidth, 0);
		cutPath.lineTo(CommonVariable.viewwidth, CommonVariable.viewwidth);
		cutPath.lineTo(0, CommonVariable.viewwidth);
		cutPath.lineTo(0, bottom);
		// Shape 0 keeps the rectangle from 0 to right and from 0 to bottom.
		if (triFlag.get(steps) == 0) {
			cutPath.lineTo(right, bottom);
			cutPath.lineTo(right, 0);
		} else if (triFlag.get(steps) == 1) {
			// Shape 1 keeps the triangle with corners 0,0 and 0,bottom and right,bottom/2.
			cutPath.lineTo(right, bottom / 2);
			cutPath.lineTo(0, 0);
		} else if (triFlag.get(steps) == 2) {
			// Shape 2 keeps the lower-left triangle under the main diagonal.
			cutPath.lineTo(right, bottom);
			cutPath.lineTo(0, 0);
		} else if (triFlag.get(steps) == 3) {
			// Shape 3 keeps the upper-left triangle bounded by the line from 0,bottom to right,0.
			cutPath.lineTo(right, 0);
		}
		// 长宽设立，角度设立
		cutPath.close();
		// 路径画完以后
		canvas.drawPath(cutPath, cutPaint);
	}

	/** 缩放开始，每次用中心里面的小的那个尺寸来缩放 */
	public void scaleTestS() {
		// Starts a scale gesture. scaleTest and then scaleTestE must follow, since the canvas
		// state saved here is restored in scaleTestE.
		aBound = 0;
		max = right;
		if (max < bottom) {
			max = bottom;
		}
		canvas.save();
		/**
		 * 对上一步的情况进行判断
		 */
		if (situFlag.get(steps) != 8 || situFlag.size() != (steps+1)) {
			// A fresh gesture snapshots the max-by-max square holding the paper and starts from
			// factor 1. When the current step is already a scale with nothing recorded after it,
			// the earlier snapshot, factor and oldMax are kept, so the gestures combine into one
			// step.
			scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, max, max);
			reScale = 1f;
			oldMax = max;
		}
		// 先清屏－
		canvas.drawRect(0, 0, CommonVariable.viewwidth, CommonVariable.viewwidth, cutPaint);
		matrix.setScale(reScale, reScale);
		canvas.setMatrix(matrix);
		canvas.drawBitmap(scaleBitmap, 0, 0, null);
	}

	/** 跟进百分比，加减去声明的尺寸的相应比例 */
	public void scaleTest(float cale) {
		/*
		 * 取当前比例值进行缩放，放大不能超出画布
		 */
			if (aBound != (int) ((cale - 1) / 0.04) * 16) {
				aBound = (int) ((cale - 1) / 0.04) * 16;
				// The grown side may not pass the view width, and shrinking may not take it below
				// half the view. The factor is relative to the size when the gesture began, so
				// with max and oldMax both 300, a change of 32 gives 332/300.
				if (max + aBound <= CommonVariable.viewwidth && 
						(aBound >= 0 || max + aBound >= (CommonVariable.viewwidth / 2))) {
					// 最小不能小于总高/2
					reScale = (float) (aBound + max) / oldMax;
					matrix.setScale(reScale, reScale);
					canvas.drawRect(0, 0, CommonVariable.viewwidth, CommonVariable.viewwidth, cutPaint);
					canvas.setMatrix(matrix);
					canvas.drawBitmap(scaleBitmap, 0, 0, null);
					invalidate();
				}
			}
	}

	/** 结束缩放，更新边界并保存本次缩放信息 */
	public void scaleTestE() {
		// Closes the save from scaleTestS, then rescales the bounds by the rounded new side over
		// max. With max 300, right 300, bottom 150 and factor 332/300, right becomes 332 and
		// bottom 166.
		canvas.restore();
		int bound = (int) (oldMax * reScale + 0.5);
		right = (int) (((float) bound / max) * right + 0.5);
		bottom = (int) (((float) bound / max) * bottom + 0.5);
		cutBound();
		invalidate();
		// When the current step is a scale at the end of the history, its factor is overwritten.
		// Otherwise a type 8 step is saved first, because saveCurrentMap may trim scaleList, and
		// the factor is appended after that.
		if (situFlag.get(steps) == 8 && situFlag.size() == (steps+1)) {
			// /上一步是缩放，
			scaleList.set(scaleList.size() - 1, reScale);
		} else {
			// 保存本次缩放信息
			saveCurrentMap(0, 8, false);
			scaleList.add(reScale);
		}
	}

	/**
	 * 恢复上一步的复合缩放动作的未缩放状态 ！！
	 */
	public void unScaleMap(float scale) {
		// Redraws the max-by-max square around the paper at 1/scale and divides the bounds by
		// scale, rounding to nearest, so passing 1/f enlarges by f. With right 332 and scale
		// 332/300, right returns to 300.
		max = right;
		if (max < bottom) {
			max = bottom;
		}
		scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, max, max);
		matrix.reset();
		matrix.postScale(1 / scale, 1 / scale);
		canvas.save();
		// 转换成平常的背景颜色
		canvas.drawRect(0, 0, CommonVariable.viewwidth, CommonVariable.viewwidth, cutPaint);
		canvas.setMatrix(matrix);
		canvas.drawBitmap(scaleBitmap, 0, 0, null);
		canvas.restore();
		bottom = (int) (bottom / scale + 0.5);
		right = (int) (right / scale + 0.5);
	}

	/**
	 * 将每个操作的状态值进行保存：折叠标记、操作类型和三角形状态，</br>
	 * 折叠、背景颜色和缩放操作同时保存当前的bmp
	 */
	public void saveCurrentMap(int fFlag, int whichtype, boolean isrecover) {
		invalidate();
		/**
		 * steps是指当前的步骤，再次存储的时候将当前步骤之后的几层删除
		 */
		for (int n = triFlag.size() - 1; n > steps; n--) {
			// Entries after steps belong to undone steps; they are dropped from the end, together
			// with their cutList and scaleList entries, before the new step is appended.
			if (situFlag.get(n) == 5) {
				cutList.remove(cutList.size() - 1);
			}
			if (situFlag.get(n) == 8) {
				scaleList.remove(scaleList.size() - 1);
			}
			triFlag.remove(n);
			flodFlag.remove(n);
			situFlag.remove(n);
			bmpList.remove(n);
		}
		// 最后一位存储的是当前动作
		steps++;
		if (5 == whichtype) {
			//保存本次裁剪的路径，并清空movePath
			path = new ArrayList<PointF>(movePath);
			// The stroke is copied, so clearing movePath leaves the stored path intact.
			cutList.add(path);
			movePath.clear();
			
		}
		flodFlag.add(fFlag);
		situFlag.add(whichtype);
		triFlag.add(triangle);
		// Cut and element steps get no snapshot here; beforeShow1 adds it once the sheet is
		// refolded.
		if (whichtype < 5 || whichtype == 6 || whichtype == 8) {
			bmpList.add(Bitmap.createBitmap(bitmap, 0, 0, right, bottom));
		}
	}

	/** 完成剪切，展开画布 */
	public void cutComplete() {
		// Unfolds for the final result without setting preview mode; while a preview is showing,
		// it does nothing.
		if(!CommonVariable.ispreview){
		unflodCanvas(true);
		} 
	}
	/**
	 * Leaves the unfolded state: the bounds go back to the full size recorded in unflodCanvas, the
	 * selected element is cleared, the folds and scales are replayed, and the preview button label
	 * is reset.
	 */
	public void finishback(){
		//恢复状态
		bottom = previewbottom;
		right = previewright;
		CommonVariable.elementbmp = null;
		beforeShow();
		CommonVariable.previewBtn.setText(R.string.preview);
	}
	
	/**
	 * 获取当前画布bitmap的右边界
	 * 以便准确找到中心
	 */
	public int getRightBound(){
		return right;
	}
	public int getBottomBound(){
		return bottom;
	}
	/**
	 * 元素放置前的初始化：确定位置、缩放和角度
	 */
	public void prepareIcon(){
		// Resets the element's pending scale and angle; reScale, also used by scaling, serves here
		// as the element's scale.
		reScale = 1.0f;
		mAngle = 0;
		mAngleAdd = 0;
		mScaleAdd = 1.0f;
		// The default position centres an elementbound-sized box on the paper; on shapes 2 and 3,
		// the horizontal offset is a quarter instead of a half.
		mIconLeft = (right-CommonVariable.elementbound)/2;
		mIconTop = (bottom-CommonVariable.elementbound)/2;
		if(triangle == 2 || triangle ==3){
			//针对cut后非正方形的情况下
			mIconLeft = (right-CommonVariable.elementbound)/4;
		} else {
			//选中区域判断现在是不是新的一层
			if(pesList.size() > 0){
				//是不是在上一层混合使用
				for(int index=0; index<pesList.size(); index++){
					if(pesList.get(index).left == mIconLeft && pesList.get(index).top==mIconTop){
						break;
					}
				}
				// With elements already placed, the box moves toward the top-left corner as their
				// count grows: right 600, elementbound 100 and two elements give 500/4 = 125.
				mIconLeft = (right-CommonVariable.elementbound)/(pesList.size()+2);
				mIconTop = (bottom-CommonVariable.elementbound)/(pesList.size()+2);
			}
			// A negative offset falls back to the centred position.
			if(mIconLeft<0 || mIconTop<0){
				mIconLeft = (right-CommonVariable.elementbound)/2;
				mIconTop = (bottom-CommonVariable.elementbound)/2;
			}
		}
		
		// The snapshot is taken before the first drawIcon so each redraw starts from the paper
		// without the element; the matching restore for this save is in elementok.
		before = Bitmap.createBitmap(bitmap, 0, 0, right, bottom);//记录改变之前的状态
		canvas.save();
		drawIcon();
	}
	
	//针对预览与具体操作
	public void transportIcon(int xopr, int yopr) {
		mIconLeft = mIconLeft+ xopr;
		mIconTop = mIconTop +yopr;
		drawIcon();
	}
	/**
	 * angle and scale are relative to the values committed by scaleIconEnd, so each gesture builds
	 * on the last finished one; a committed scale of 1.5 and a gesture of 2 give 3.
	 */
	public void scaleIcon(float scale, int angle){
		//旋转角度
		mAngle = mAngleAdd+angle;
		//缩放
		reScale = mScaleAdd*scale;
		drawIcon();
	}
	public void scaleIconEnd(){
		mAngleAdd = mAngle;
		mScaleAdd = reScale;
		System.out.println("the scale is start + scale is "+mScaleAdd+" angle is "+mAngleAdd);
	}
	/**
	 * Does nothing when no element is selected. Otherwise it repaints the saved paper, draws the
	 * element scaled and then rotated about its box centre, and trims to the paper shape with
	 * cutBound.
	 */
	public void drawIcon() {
		if(CommonVariable.elementbmp!=null){
			final int initBound = CommonVariable.elementbound / 2;
			System.out.println(" the initBound is "+initBound);
			canvas.drawBitmap(before,0,0, paint);
			canvas.save();
			matrix.setScale(reScale, reScale, mIconLeft + initBound, mIconTop + initBound);
			matrix.postRotate(mAngle, mIconLeft+initBound, mIconTop+initBound);
			canvas.setMatrix(matrix);
			canvas.drawBitmap(CommonVariable.elementbmp, mIconLeft, mIconTop, null);
			canvas.restore();
			cutBound();
			invalidate();
		}
	}
	public void elementok(){
		// 1.将元素加在画布上，同时将历史记录保存在图片中
		if (CommonVariable.elementbmp == null) {
			// With no element selected, the saved paper is put back and no step is recorded.
			canvas.drawBitmap(before, 0, 0, null);
			invalidate();
		} else {
			matrix.reset();
			canvas.setMatrix(matrix);
			// Clears the element transform and closes the save made in prepareIcon before the
			// unfold pass draws on the canvas.
			canvas.restore();
			// The element is already on the bitmap from drawIcon. eachcutfold records a type 9
			// step and beforeShow1 refolds, so the element's unfolded pixels are checked into
			// foldBitmap like a cut.
			eachcutfold(false);
			beforeShow1(false);
			// 2.记录图片
			PreEleStruct pes = new PreEleStruct();
			pes.bmp = CommonVariable.elementbmp;
			pes.left = mIconLeft;
			pes.top = mIconTop;
			// steps now indexes the type 9 step just saved; the unfold passes match elements to
			// steps through pes.step.
			pes.step = steps;
			pes.scale = reScale; 
			pes.angle = mAngle;
			pesList.add(pes);
		}
	}
}
