/*
 * Tests the ad code that MainPage sets off. A shadow of AppUtils points the configured server
 * address at a local port, where a small server compiled from stubs/adserver at test time answers
 * the list and item requests from JSON files. The first test checks the ad strip put into the
 * decor view, the item dialog with its image dots and swipes, and the download and view actions.
 * The second checks that an empty answer or an unreachable port leaves the screen as it was.
 * Answers come from other threads while the main looper is paused, so await takes turns between
 * real sleep and idling the looper.
 */
package com.ralraren.jzds.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralraren.jzds.AppHost;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ads.popup.AdManager;
import app.util.AppUtils;

/** The ads: MainPage's ServiceStarter asks the stand-in ad server (stubs/adserver) on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsTest.ShadowAppUtils.class)
public class AdsTest {

	/** Points the app at the test's stand-in instead of the configured 127.0.0.1:18188. */
	@Implements(AppUtils.class)
	public static class ShadowAppUtils {
		/**
		 * Set by each test before it builds an activity; it is static because the shadowed method
		 * is static and has no other way to learn the port.
		 */
		static int port;

		@Implementation
		protected static String getDecryptedConfig(Context context) {
			// Whatever context is passed, the app gets the loopback address and the port the test
			// set last.
			return "127.0.0.1:" + port;
		}
	}

	/**
	 * Two list entries, type 1 and type 2, whose rows the test later expects to start a download
	 * and a browser view of their urls.
	 */
	static final String LIST = "[{\"type\":1,\"title\":\"剪纸教程\",\"desc\":\"学剪纸\",\"icon\":\"file:///nope/1.png\",\"url\":\"http://127.0.0.1/a.apk\",\"imgs\":[]},\n"
			+ " {\"type\":2,\"title\":\"剪纸画册\",\"desc\":\"看剪纸\",\"icon\":\"file:///nope/2.png\",\"url\":\"http://127.0.0.1/book\",\"imgs\":[]}]";
	/**
	 * Three image uris, so the dialog must show exactly three dots; desc and icon are empty.
	 */
	static final String ITEM = "{\"type\":1,\"title\":\"新年剪纸\",\"desc\":\"\",\"icon\":\"\",\"url\":\"http://127.0.0.1/n.apk\","
			+ "\"imgs\":[\"file:///nope/a.png\",\"file:///nope/b.png\",\"file:///nope/c.png\"]}";

	@Before
	public void setUp() {
		AppHost.prepare();
	}

	@Test
	public void showsStripAndItemDialogAndActs() throws Exception {
		// The server answers the list request with LIST and the item request with ITEM.
		ShadowAppUtils.port = startServer(LIST, ITEM);
		// Only create runs here, so the extra view is already in the decor before the remaining
		// lifecycle steps and any answer arrive.
		ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class).create();
		MainPage page = controller.get();
		ViewGroup decor = (ViewGroup) page.getWindow().getDecorView();
		View extra = new View(page); // a second child of the decor view must move as well
		decor.addView(extra); // (the answers wait in the main looper until it runs)
		controller.start().postCreate(null).resume().visible();
		// Up to 100 rounds of 50 ms sleep plus 50 ms looper time, and both the dialog and the
		// strip must appear.
		assertTrue(await(100, () -> ShadowDialog.getLatestDialog() != null && find(decor, ListView.class) != null));

		// the strip: both items by name, the decor's children moved under the one ad layer
		ListView strip = find(decor, ListView.class);
		assertEquals(1, decor.getChildCount());
		// The decor's single child is the ad layer; the added view now sits two levels down,
		// inside a container of that layer.
		assertTrue(extra.getParent().getParent() == decor.getChildAt(0));
		// One row for each list entry, in the order the server sent them.
		assertEquals(2, strip.getChildCount());
		assertEquals("剪纸教程", text(strip.getChildAt(0), "name"));
		assertEquals("剪纸画册", text(strip.getChildAt(1), "name"));

		// the item dialog: title, one dot per image; next, previous and swipes move the shown image
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("新年剪纸", text(dialog.getWindow().getDecorView(), "title"));
		LinearLayout dots = (LinearLayout) view(dialog.getWindow().getDecorView(), "dotlayout");
		assertEquals(3, dots.getChildCount());
		// activeDot gives the index of the dot drawn with zv52; the first image is active at
		// first.
		assertEquals(0, activeDot(dots));
		view(dialog.getWindow().getDecorView(), "right").performClick();
		assertEquals(1, activeDot(dots));
		view(dialog.getWindow().getDecorView(), "left").performClick();
		assertEquals(0, activeDot(dots));
		View image = view(dialog.getWindow().getDecorView(), "image");
		// Each swipe moves right to left by 260 px, one image forward: from 0 three swipes would
		// reach 3, but with three images the index stops at 2.
		swipe(image, 300, 40);
		swipe(image, 300, 40);
		swipe(image, 300, 40);
		assertEquals(2, activeDot(dots)); // stops at the last image
		// The reverse swipe, left to right, goes back one image: 2 becomes 1.
		swipe(image, 40, 300);
		assertEquals(1, activeDot(dots));

		// type 1 (dialog's button, then the row's): a download is enqueued; type 2: its url is opened
		DownloadManager downloads = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
		view(dialog.getWindow().getDecorView(), "dowb").performClick();
		// The dialog's download button closes the dialog and queues a single request for the
		// item's url.
		assertFalse(dialog.isShowing());
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals("http://127.0.0.1/n.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		// Row 0 is the type 1 entry, so its button queues a second download.
		view(strip.getChildAt(0), "downbtn").performClick();
		assertEquals(2, shadowOf(downloads).getRequestCount());
		// Row 1 is the type 2 entry, so its button starts ACTION_VIEW on its url and downloads
		// nothing.
		view(strip.getChildAt(1), "downbtn").performClick();
		Intent web = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1/book", web.getDataString());
	}

	@Test
	public void noneOrNoServerShowsNothing() throws Exception {
		// the stand-in answers "none" to both requests
		ShadowAppUtils.port = startServer(null, null);
		PrintStream out = System.out;
		ByteArrayOutputStream served = new ByteArrayOutputStream(); // the stand-in prints each request
		// The server prints each request it gets; capturing System.out lets the test count them,
		// and autoflush makes each line visible at once.
		System.setOut(new PrintStream(served, true));
		MainPage page;
		try {
			page = Robolectric.buildActivity(MainPage.class).setup().get();
			// Splitting on "method" yields n+1 pieces for n matches when text follows the last
			// one, so length 3 means two requests, the ones MainPage sent on its own.
			assertTrue(await(100, () -> served.toString().split("\"method\"").length == 3));
			new AdManager().requestList(page); // no debug flag set: sent all the same
			// Length 4 adds the third request made by the direct requestList call.
			assertTrue(await(100, () -> served.toString().split("\"method\"").length == 4));
		} finally {
			// Restored in finally so that a failed assertion does not leave later output captured.
			System.setOut(out);
		}
		ViewGroup decor = (ViewGroup) page.getWindow().getDecorView();
		int children = decor.getChildCount();
		// A condition that is never true makes await run all 10 rounds, about 0.5 s, so any late
		// answer would have arrived before the count is compared.
		await(10, () -> false);
		assertEquals(children, decor.getChildCount());
		assertNull(find(decor, ListView.class));
		assertNull(ShadowDialog.getLatestDialog());

		// no server: the failed connects are only logged
		ShadowAppUtils.port = freePort();
		page = Robolectric.buildActivity(MainPage.class).setup().get();
		decor = (ViewGroup) page.getWindow().getDecorView();
		// Two SocketClient log entries, one for each request that failed to connect.
		assertTrue(await(100, () -> ShadowLog.getLogsForTag("SocketClient").size() == 2));
		assertNull(find(decor, ListView.class));
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(page.isFinishing());
	}

	/** Compiles stubs/adserver/AdServer.java and runs its main on a free loopback port; a null file is missing. */
	private static int startServer(String list, String item) throws Exception {
		// A new temporary directory on each call receives the compiled class and the two JSON
		// files.
		File dir = Files.createTempDirectory("adserver").toFile();
		// run returns 0 on success; null streams mean the standard console streams are used.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-d", dir.getPath(), "stubs/adserver/AdServer.java"));
		// The File is returned even when json is null, so the server gets a path with no file
		// behind it.
		File listFile = write(dir, "list.json", list), itemFile = write(dir, "item.json", item);
		// A null parent loader means AdServer is loaded from the temporary directory and bootstrap
		// classes only, not from the test classpath.
		Class<?> server = new URLClassLoader(new URL[] { dir.toURI().toURL() }, null).loadClass("AdServer");
		int port = freePort();
		Thread thread = new Thread(() -> {
			try {
				// main receives the port, the list file path and the item file path, in that
				// order.
				server.getMethod("main", String[].class).invoke(null, (Object) new String[] { "" + port, listFile.getPath(), itemFile.getPath() });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// A daemon thread, so a server whose main never returns does not keep the JVM alive after
		// the tests.
		thread.setDaemon(true);
		thread.start();
		// Up to 100 connect attempts 50 ms apart, about 5 s in all, before giving up.
		for (int i = 0; i < 100; i++) { // until it listens
			// A successful connect proves the server listens; try-with-resources closes the probe
			// at once.
			try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
				return port;
			} catch (java.io.IOException e) {
				Thread.sleep(50);
			}
		}
		throw new AssertionError("stand-in did not start");
	}

	private static File write(File dir, String name, String json) throws Exception {
		File file = new File(dir, name);
		if (json != null) {
			Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system choose a free loopback port; closing the socket on return frees
		// it for the caller.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/** Runs the main looper until done (at least tries * 0.05 s). */
	private static boolean await(int tries, BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each round, so a condition already met returns without
		// any sleep.
		for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			// Sleep gives the real network threads time; idleFor then moves the paused looper
			// clock 50 ms on and runs whatever has become due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return done.getAsBoolean();
	}

	/**
	 * Depth-first search that checks a view before its children and returns the first match, or
	 * null when none matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View view(View root, String id) {
		// Looks the id up by its entry name in the app's package, for ids the test names only as
		// strings.
		return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
	}

	private static String text(View root, String id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	private static int activeDot(LinearLayout dots) {
		int active = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(((android.widget.ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			if (res == R.drawable.zv52) {
				// A second dot drawn with zv52 would fail here, so exactly one dot can be active.
				assertEquals(-1, active);
				active = i;
			}
		}
		return active;
	}

	private static void swipe(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// A DOWN at fromX and an UP at toX 50 ms later, both at y 100, with no MOVE between them:
		// the swipe is told only by the change in x.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
