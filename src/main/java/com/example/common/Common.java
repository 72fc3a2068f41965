/*
 * Holds process-wide static state that the app's screens read and write directly: the one
 * background MediaPlayer, bitmaps and drawing objects, undo and redo bitmap lists, pen and eraser
 * flags, and storage paths under PaperCut. None of it is synchronized.
 */
package com.example.common;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.widget.ImageView;

import java.util.LinkedList;

public class Common extends Application {

	public static MediaPlayer mMediaPlayer = null;
	
	public static Bitmap finalImg = null;
	public static Bitmap worldImg = null;
	
	public static Paint paint;
	public static Canvas canvas;
	public static RectF global_rect;
	public static RectF first_rect;
	public static String typeFace = "fonts/HanYi.ttf";

	public static LinkedList<Bitmap> undoLinkedList;
	public static LinkedList<Bitmap> redoLinkedList;
	
	/**
	 * MainPage sets this true in onPause and false in onResume, and onStop and the call listener
	 * read it to decide whether music may play.
	 */
	public static boolean isBehind = false;
	
	public static String CutTmp = "/PaperCut/CutTmp/";
	public static String CutWorks = "/PaperCut/ScrawlWorks/";
	public static String WorldWorks = "/PaperCut/CameraWorks/";
	
	public static boolean pen_state = false;
	public static boolean eraser_state = false;
	
	public static Bitmap nowBitmap = null;
	public static Bitmap tmp_bmp = null;
	public static ImageView process_board = null;
}
