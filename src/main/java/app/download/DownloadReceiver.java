/*
 * Static helpers that act on an ad item's URL: one queues it with the system DownloadManager under
 * the item's title, and the other hands it to any app that can view it.
 */
package app.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class DownloadReceiver {

	// 用系统的下载管理器下载广告的安装包
	public static void startDownload(Activity activity, ContentItem item) {
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getUrl()));
		request.setTitle(item.getTitle());
		// The returned download id is not kept; progress and completion are left to
		// DownloadManager.
		manager.enqueue(request);
	}

	// 用浏览器打开广告的网址
	public static void openWeb(Activity activity, ContentItem item) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
	}
}
