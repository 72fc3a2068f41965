/*
 * Holds process-wide static state that the scrawl screens read and write directly: the cut view,
 * the finished picture, element bitmap, drag limits, paper colour and preview state. Nothing here
 * resets it, so values persist until reassigned.
 */
package com.ralraren.jzds.scrawl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Button;

public class CommonVariable {

	public static boolean ANIMRUNNING = false;//动画是否运行
	
	//切割画面
	public static cutView cutviewVar;
	//程序图片
    public static Bitmap AppBitmap = null;
    //元素图片数据
    public static Bitmap elementbmp = null;
    // 设置设置底纸图片的操作是否执行过
    public static boolean iscut = false;
    //控制元素拖动时的左右边界
    public static int dragrangeX = 0;
    public static int dragrangeY = 0;
    //控制元素上下左右不能超过画纸边界
    public static int elementbound = 48;
    //设置默认画纸颜色
    public static int paperclr = Color.RED;
    //控制预览按钮的状态
    public static boolean ispreview = false;
    public static Button previewBtn = null;//预览按钮
    //屏幕宽度
    public static int viewwidth = 0;
    /**
     * All fields are static, so an instance carries no state of its own.
     */
    public CommonVariable(){
    	
    }
}
