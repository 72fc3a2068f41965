/*
 * Covers the donation flow: the options menu item opens Donation, its button opens
 * WebViewActivity, and that page loads a fixed URL only when ConnectivityManager reports an active
 * network. Network state goes into the shadow connectivity manager before the page is built. Back
 * presses are sent as key events, so the page's own handling decides between stepping the web
 * history back and returning to Donation.
 */
package com.ralraren.jzds.donation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.common.Common;
import com.ralraren.jzds.AppHost;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The WebView is Robolectric's shadow: loadUrl is recorded, nothing reaches the network. */
@RunWith(RobolectricTestRunner.class)
public class DonationTest {

	@Before
	public void setUp() {
		AppHost.prepare();
		Common.mMediaPlayer = null;
	}

	private static void setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null makes the manager report no active network, which the offline test uses.
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	private static void assertStarted(Activity from, Class<?> to) {
		assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertTrue(from.isFinishing());
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void menuOpensDonationAndItsButtonTheWebPage() {
		MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
		main.findViewById(R.id.btn_setting).performClick();
		Menu menu = shadowOf(main).getOptionsMenu();
		// Item 7 must be the donation entry; its title is checked before it is selected.
		assertEquals(main.getString(R.string.donation), menu.findItem(7).getTitle().toString());
		main.onOptionsItemSelected(menu.findItem(7));
		assertStarted(main, Donation.class);

		Donation donation = Robolectric.buildActivity(Donation.class).setup().get();
		donation.findViewById(R.id.btnDonationNow).performClick();
		assertStarted(donation, WebViewActivity.class);
	}

	@Test
	public void connectedLoadsDonationPageShowsProgressAndBackStepsWebViewFirst() {
		// A connected Wi-Fi network, set before setup so the page sees it while it is created.
		setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebView wv = (WebView) web.findViewById(R.id.word_web_view);
		ShadowWebView shadow = shadowOf(wv);
		// The shadow records the loadUrl call; nothing is fetched.
		assertEquals("http://me.alipay.com/sample_user", shadow.getLastLoadedUrl());

		TextView title = (TextView) web.findViewById(R.id.title);
		shadow.getWebChromeClient().onProgressChanged(wv, 75);
		// At 75 the title reads the text_process string followed by "75%".
		assertEquals(web.getString(R.string.text_process) + "75%", title.getText().toString());
		shadow.getWebChromeClient().onProgressChanged(wv, 81);
		// At 81 the title is emptied, so the point where progress counts as finished lies between
		// 75 and 81.
		assertEquals("", title.getText().toString());

		shadow.pushEntryToHistory("http://me.alipay.com/sample_user");
		shadow.pushEntryToHistory("http://me.alipay.com/sample_user/next");
		back(web);
		// With two history entries the web view has a page to go back to, so the first press calls
		// goBack once and neither finishes the page nor starts another.
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(web.isFinishing());
		assertNull(shadowOf(web).getNextStartedActivity());
		back(web);
		// The second press leaves the page for Donation instead of stepping the history again.
		assertStarted(web, Donation.class);
	}

	@Test
	public void offlineShowsNetworkErrorAndLoadsNothing() {
		setNetwork(null);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		assertEquals(web.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// No URL recorded means loadUrl was never called while offline.
		assertNull(shadowOf((WebView) web.findViewById(R.id.word_web_view)).getLastLoadedUrl());
		back(web);
		assertStarted(web, Donation.class);
	}
}
