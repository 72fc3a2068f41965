/*
 * Receives the reply to the list request. It closes the session after the first message and prints
 * the text when debugging. Unless the reply is "none", it parses the text with Gson into a list of
 * ContentItem, which ShowListRunnable places over the activity on the UI thread.
 */
package ads.popup;

import android.app.Activity;

import com.google.gson.Gson;

import app.download.ContentItem;

import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

final class ListResponseHandler extends IoHandlerAdapter {

	final AdManager manager;
	final Activity activity;

	ListResponseHandler(AdManager manager, Activity activity) {
		super();
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public final void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		super.exceptionCaught(session, cause);
	};

	@Override
	public final void messageReceived(IoSession session, final Object obj) throws Exception {
		super.messageReceived(session, obj);
		session.close(true);
		if (manager.debugFlag.equals("y")) {
			System.out.println("b"+obj);
		}
		if (!obj.equals("none")) {
			Gson gson = new Gson();
			List<ContentItem> itemList = gson.fromJson((String)obj, new ListTypeToken(this).getType());
			activity.runOnUiThread(new ShowListRunnable(this, itemList));
		}
	}
}
