/*
 * Reads, writes and deletes bitmap files and folders on external storage, and builds timestamp
 * names. getBitmap, saveToSDCard and deleteBitmap share one layout,
 * "<root>/<fileName>/<bitMapName>.png", so a bitmap written by saveToSDCard is read back or
 * removed with the same two arguments. saveToLocal writes a JPEG under a fixed "/sdcard/" prefix
 * instead, and deleteDir removes a tree under the external root. On failure the methods print the
 * stack trace and return null or false rather than throwing.
 */
package com.ralraren.jzds.world;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * @ClassName: ImageUtil 
 * @Description: 图片相关处理类
 */
public class ImageUtil {
	
	/**
	 * @Title: getBitmap 
	 * @Description: 从sd卡根据文件路径 和文件名获取位图
	 * @param fileName 文件路径 
	 * @param bitMapName 图片名字
	 * @return
	 */
	public static Bitmap getBitmap(String fileName, String bitMapName){
		// The folder is the external root plus fileName; for example fileName "tmp" and bitMapName
		// "a" read "<root>/tmp/a.png".
		String path = Environment.getExternalStorageDirectory().toString();
		path = path + "/" + fileName;
		File file = new File(path);
		// mkdirs also creates missing parents; on a read this only leaves an empty folder, and the
		// open below then fails and the method returns null.
		if(!file.exists()){
			file.mkdirs();
		}
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try{
			
			path = file.getPath() + "/" + bitMapName + ".png";
			fis = new FileInputStream(path);
			BufferedInputStream bfis = new BufferedInputStream(fis);
			// decodeStream returns null when the bytes cannot be decoded, and that null is
			// returned as is.
			bitmap = BitmapFactory.decodeStream(bfis);
			
			bfis.close();
			fis.close();
		}
		catch(Exception e){
			// Any failure here, such as a missing file, becomes a null result instead of an
			// exception.
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	public static String getFileName(){
			 // The pattern gives a 14-digit string with second resolution, so two calls within the
			 // same second return the same name.
			 SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");     
	          Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
	          String str = formatter.format(curDate);   
	          System.out.println("the file name is " + str);
	          return str;
	}
	
	
	
	/**
	 * @Title: saveToSDCard 
	 * @Description: 保存图片到本地sdcard
	 * @param fileName
	 * @param bitMapName
	 * @param bitmap
	 * @return
	 */
	public static boolean saveToSDCard(String fileName, String bitMapName, Bitmap bitmap){
		boolean flag = false;
		String path = Environment.getExternalStorageDirectory().toString();
		path = path + "/" + fileName;
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		try{
			// This is the same path that getBitmap builds, so getBitmap can read back what is
			// saved here.
			path = file.getPath() + "/" + bitMapName + ".png";
			FileOutputStream fos = new FileOutputStream(path);
			// PNG is lossless, so Android ignores the quality value 100 here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			// The result becomes true only after compress, flush and close all complete without an
			// exception.
			flag = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return flag;
	}
	
	
	/**
	 * @Title: saveToLocal 
	 * @Description: 保存到本地
	 * @param name
	 * @param bitmap
	 * @return
	 */
	public static boolean saveToLocal(String name,Bitmap bitmap){
		boolean flag = false;
        // There is no folder creation here, so a name with subfolders works only if they already
        // exist; otherwise FileNotFoundException leaves the result false.
        String path = "/sdcard/";
        
        FileOutputStream fos;
		try {
			path += name;
			System.out.println("the path is " + path);
			fos = new FileOutputStream(path);
			//将图片压缩到流中  
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
	        fos.flush();                    // 输出  
	        fos.close();                    // 关闭  
	        flag = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Returns true whether or not the file existed or was removed.
	 */
	public static boolean deleteBitmap(String fileName, String bitMapName){
		String path = Environment.getExternalStorageDirectory().toString();
		path += "/" + fileName + "/" + bitMapName + ".png";
		File file = new File(path);
		
		if(file.exists()){
			file.delete();
		}
		
		System.out.println("deleteTheBitmap " + path);
		return true;
	}
	
	/**
	 * path is relative to the external root, and each recursive call passes a relative child path,
	 * so every level adds the root again. Children are removed depth-first. The first child that
	 * fails returns false at once, and the remaining entries stay. The last step deletes dir
	 * itself, which for a plain file deletes that file.
	 */
	public static boolean deleteDir(String path) {
		String fullPath = Environment.getExternalStorageDirectory().toString();
		fullPath += "/" + path;
       File dir = new File(fullPath);
       boolean flag = true;
       
     if (dir.isDirectory()) {
          String[] children = dir.list();
          //递归删除目录中的子目录下  
         for (int i=0; i<children.length; i++) {
        	 System.out.println("the dir children is " +children[i] );
        	 flag = deleteDir(path + "/" + children[i]);
             if (!flag) {
                 return false;
             }
         }
     }
     else{
    	System.out.println("it's no file");
     }
	return dir.delete();

	}  
	
}
