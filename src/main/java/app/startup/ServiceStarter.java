/*
 * Configures one AdManager for position 88 with zero margin and the debug flag "n", then requests
 * an ad list and a single ad through it.
 */
package app.startup;

import android.app.Activity;

import ads.popup.AdManager;

public final class ServiceStarter {

	// 启动广告：底部居中（88）的广告条，再请求一条弹窗广告
	public static void startAll(Activity activity) {
		AdManager manager = new AdManager();
		manager.setDebugFlag("n");
		manager.setPosition(88);
		manager.setMargin(0);
		manager.requestList(activity);
		manager.requestItem(activity);
	}
}
