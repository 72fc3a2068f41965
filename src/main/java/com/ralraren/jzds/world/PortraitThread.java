/*
 * Runs a fixed image-processing chain on a background thread. It works on a mutable ARGB_8888 copy
 * of activity.imageBmp and reports progress through activity.myHandler. The stages run in order:
 * toPengzhang, toFushi, toMiddleValueFilter, toPengzhang twice, toFushi, then toFramed. Each stage
 * takes the previous result. Between stages it posts progress values from 5 to 100 with 10 ms
 * pauses, plus status texts. The result goes into Common.finalImg, is saved as "finalImgTmp" in
 * folder Common.CutTmp, and is finally sent with code 0.
 */
package com.ralraren.jzds.world;

import android.graphics.Bitmap;

import com.example.common.Common;
import com.ralraren.jzds.R;

public class PortraitThread extends Thread {
	
	/**
	 * The codes 0 to 2 cannot clash with progress messages, because those use their percentage as
	 * the message code and start at 5.
	 */
	private static final int PROCESS_SUCCESS = 0; 
	private static final int PROCESS_ING  = 1; 
	private static final int PROCESS_TIPS = 2;
	/**
	 * Every progress loop reuses this field and sends each value from its start to its end,
	 * inclusive.
	 */
	int percentage = 1; 
	
	WorldProcessPage activity;
	
	public PortraitThread(WorldProcessPage instance) {
		activity = instance;
	}

	@Override
	public void run(){
		
		// sendToTarget queues the message for the handler's thread, so these texts are shown there
		// and not on this thread.
		activity.myHandler.obtainMessage(PROCESS_ING, activity.getString(R.string.Tips_1)).sendToTarget();
		activity.myHandler.obtainMessage(PROCESS_TIPS, activity.getString(R.string.Tips_44)).sendToTarget();
		
		//获得一个图片副本对象,进行切剪图片处理
		Bitmap bmpPapercut = activity.imageBmp.copy(Bitmap.Config.ARGB_8888, true);
		bmpPapercut = ProcessFactory.toPengzhang(bmpPapercut);
		
		//改变进度条
		percentage = 5;
		// For example, 5 through 20 sends 16 messages with about 160 ms of sleep in all.
		while(percentage <= 20){
			activity.myHandler.sendEmptyMessage(percentage);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt is only printed and the loop goes on, so interrupting does not stop
				// the thread.
				e.printStackTrace();
			}
			percentage ++;
		}
		
		bmpPapercut = ProcessFactory.toFushi(bmpPapercut);
		//改变进度条
		percentage = 21;
		while(percentage <= 40){
			activity.myHandler.sendEmptyMessage(percentage);
			try  {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			percentage ++;
		}
		
		bmpPapercut = ProcessFactory.toMiddleValueFilter(bmpPapercut);
		
		activity.myHandler.obtainMessage(PROCESS_ING, activity.getString(R.string.Tips_2)).sendToTarget();
		activity.myHandler.obtainMessage(PROCESS_TIPS, activity.getString(R.string.Tips_55)).sendToTarget();
		//改变进度条
		percentage = 41;
		while(percentage <= 50){
			activity.myHandler.sendEmptyMessage(percentage);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			percentage ++;
		}
		
		bmpPapercut = ProcessFactory.toPengzhang(bmpPapercut);
		//改变进度条
		percentage = 51;
		while(percentage <= 60){
			activity.myHandler.sendEmptyMessage(percentage);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			percentage ++;
		}
		
		bmpPapercut = ProcessFactory.toPengzhang(bmpPapercut);
		//改变进度条
		percentage = 61;
		while(percentage <= 70){
			activity.myHandler.sendEmptyMessage(percentage);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			percentage ++;
		}
		
		bmpPapercut = ProcessFactory.toFushi(bmpPapercut);
		
		
		activity.myHandler.obtainMessage(PROCESS_ING, activity.getString(R.string.Tips_3)).sendToTarget();
		activity.myHandler.obtainMessage(PROCESS_TIPS, activity.getString(R.string.Tips_55)).sendToTarget();
		//改变进度条
		percentage = 71;
		while(percentage <= 80){
			activity.myHandler.sendEmptyMessage(percentage);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			percentage ++;
		}
		
		Bitmap bmpFramed = ProcessFactory.toFramed(bmpPapercut);
		// Common.finalImg is set before the intermediate bitmaps are recycled. It is the bitmap
		// that both the saved file and the success message carry.
		Common.finalImg = Bitmap.createBitmap(bmpFramed);
		
		ImageUtil.saveToSDCard(Common.CutTmp, "finalImgTmp", Common.finalImg);
		
		//回收图片
		if(bmpPapercut != null && !bmpPapercut.isRecycled()){
			bmpPapercut.recycle();
		}
		
		if(bmpFramed != null && !bmpFramed.isRecycled()){
			bmpFramed.recycle();
		}
		
		System.gc();
		//改变进度条
		percentage = 81;
		while(percentage <= 100){
			activity.myHandler.sendEmptyMessage(percentage);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			percentage ++;
		}
		
		//切剪结束
		activity.myHandler.obtainMessage(PROCESS_SUCCESS, Common.finalImg).sendToTarget();

	}


}
