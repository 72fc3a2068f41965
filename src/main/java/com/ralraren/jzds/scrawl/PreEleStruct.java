/*
 * A public-field record of one placed element: its bitmap, position, step, scale and flip angle,
 * all reset to null or zero on construction.
 */
package com.ralraren.jzds.scrawl;

import android.graphics.Bitmap;

/*
 * 内容 ：记录元素信息的数据结构
 * */

public class PreEleStruct {
	
	public Bitmap bmp = null;
	public int left = 0;
	public int top = 0;
	public int step = 0;
	public float scale = 0;
	public int angle = 0;//表示翻转的角度
	
	public PreEleStruct(){
		bmp = null;
		left = 0;
		top = 0;
		step = 0;
		scale = 0;
		angle = 0;
	}
}
