/*
 * Sends one of two requests about this app over a socket client: its version code, package name
 * and device id, wrapped with a method code and serialised by Gson. The reply goes asynchronously
 * to a handler that holds a reference back here. Code 100 leads to an overlay list of items and
 * code 200 to a single-item dialog.
 */
package ads.popup;

import android.app.Activity;

import com.google.gson.Gson;

import app.download.ChannelConfig;
import app.download.ValueHolder;
import app.util.AppUtils;
import app.util.SocketClient;

/**
 * Ad list shown over the activity
 * position: 90(top-left), 91(top-right), 92(bottom-left), 93(bottom-right), 88(bottom-center), 89(top-center)
 */
public final class AdManager {

	String debugFlag, prefix = "nZ1Y";
	int position, margin, keyNumber = 1484;
	String key = prefix + keyNumber;

	/**
	 * Values below 90 give a list view and 90 and above a grid. The values 88 to 93 also pick the
	 * corner or edge, as the class comment lists.
	 */
	public final void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Only "y" prints the request and the reply. The reply handlers call equals on this field, so
	 * it must be set before a reply arrives.
	 */
	public final void setDebugFlag(String flag) {
		debugFlag = flag;
	}

	/**
	 * Given in dp; ShowListRunnable converts it to pixels and applies it only on the edge the view
	 * is anchored to.
	 */
	public final void setMargin(int margin) {
		this.margin = margin;
	}

	/**
	 * Method code 100; the reply is parsed as a list and placed over the activity's content.
	 */
	public final void requestList(Activity activity) {
		ValueHolder<ChannelConfig> holder = new ValueHolder<ChannelConfig>();
		holder.setMethod(100);
		ChannelConfig cfg = new ChannelConfig();
		cfg.setChannel(AppUtils.getVersionCode());
		cfg.setPack(AppUtils.getAppPackage(activity));
		cfg.setXid(AppUtils.getDeviceId(activity));
		holder.setObject(cfg);
		String data = new Gson().toJson(holder);
		if ("y".equals(debugFlag)) {
			System.out.println("b"+data);
		}
		SocketClient client = new SocketClient(AppUtils.getDecryptedConfig(activity), data, new ListResponseHandler(this, activity));
		client.start();
	}

	/**
	 * Method code 200; the reply is parsed as one item and shown in an image dialog.
	 */
	public final void requestItem(Activity activity) {
		ValueHolder<ChannelConfig> holder = new ValueHolder<ChannelConfig>();
		holder.setMethod(200);
		ChannelConfig cfg = new ChannelConfig();
		cfg.setChannel(AppUtils.getVersionCode());
		cfg.setPack(AppUtils.getAppPackage(activity));
		cfg.setXid(AppUtils.getDeviceId(activity));
		holder.setObject(cfg); 
		String key = new StringBuilder().append("eFXD").append(4829).toString();
		String data = new Gson().toJson(holder);
		if ("y".equals(debugFlag)) {
			System.out.println("p"+data);
		}
		SocketClient client = new SocketClient(AppUtils.getDecryptedConfig(activity), data, new ItemResponseHandler(this, activity));
		client.start();
	}
}
