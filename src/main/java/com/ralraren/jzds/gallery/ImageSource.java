/*
 * Lists the file names in two work folders under external storage, sorting each list and
 * substituting an empty array when a folder cannot be listed.
 */
package com.ralraren.jzds.gallery;

import android.content.Context;
import android.os.Environment;

import com.example.common.Common;

import java.io.File;
import java.util.Arrays;

/**
 * 作品图库的图片来源：外置存储中已保存作品的文件名，按名称排序
 */
class ImageSource {
	// 我的创作（Common.CutWorks）
	String[] imageMyScrawlName;
	// 我的剪纸（Common.WorldWorks）
	String[] imageMyPapercutName;

	public ImageSource(Context ctx) {
		String extraPath = Environment.getExternalStorageDirectory().toString();
		imageMyScrawlName = listNames(extraPath + Common.CutWorks);
		imageMyPapercutName = listNames(extraPath + Common.WorldWorks);
	}

	// 目录不存在时返回空数组
	private String[] listNames(String path) {
		// File.list() returns null when the path is missing or is not a directory.
		String[] names = new File(path).list();
		if (names == null) {
			return new String[0];
		}
		// Sorting is by string, so "10.png" comes before "2.png".
		Arrays.sort(names);
		return names;
	}
}
