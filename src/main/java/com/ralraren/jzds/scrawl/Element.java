/*
 * Wraps a single element bitmap, which stays null until setBitmap is called.
 */
package com.ralraren.jzds.scrawl;

import android.graphics.Bitmap;

public class Element {
	private Bitmap bmp = null;
	
	//设置图片
	public void setBitmap(Bitmap bitmap){
		this.bmp = bitmap;
	}
	//获取图片
	public Bitmap getBitmap(){
		return bmp;		
	}
}
