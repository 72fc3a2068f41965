/*
 * Drives MainPage under Robolectric and checks what it does in the open: background music through
 * the shared static Common.mMediaPlayer, the four section buttons, the music menu item with its
 * stored preference, phone call states and the first back press. setUp resets the host and clears
 * the static player before each test, so no test sees a player left by another.
 */
package com.ralraren.jzds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.example.common.Common;
import com.ralraren.jzds.gallery.MultiGridPage;
import com.ralraren.jzds.learn.FirstPage;
import com.ralraren.jzds.scrawl.ScrawlActivity;
import com.ralraren.jzds.world.WorldPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

	@Before
	public void setUp() {
		AppHost.prepare();
		// With the field cleared, the player seen after setup can only be one set up during this
		// test's own activity lifecycle.
		Common.mMediaPlayer = null;
	}

	@Test
	public void startsWithMusicAndOpensEachSection() {
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		// Setup alone must leave music playing; no click or menu call is needed for that.
		assertTrue(Common.mMediaPlayer.isPlaying());

		// buttons[i] must open targets[i]; the two arrays are paired by index.
		int[] buttons = { R.id.btnScrawl, R.id.btnLearn, R.id.btnWorld, R.id.btnGallery };
		Class<?>[] targets = { ScrawlActivity.class, FirstPage.class, WorldPage.class, MultiGridPage.class };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh page for every button, because each click finishes the page it was made on.
			page = Robolectric.buildActivity(MainPage.class).setup().get();
			page.findViewById(buttons[i]).performClick();
			assertEquals(targets[i].getName(),
					shadowOf(page).getNextStartedActivity().getComponent().getClassName());
			// A section replaces the main page rather than stacking on top of it.
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void musicItemTogglesPlayerAndPreference() {
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		RoboMenu menu = new RoboMenu(page);
		page.onCreateOptionsMenu(menu);
		// Item id 1 is the music switch in the menu that onCreateOptionsMenu fills.
		MenuItem music = menu.findItem(1);

		page.onOptionsItemSelected(music);
		assertFalse(Common.mMediaPlayer.isPlaying());
		// The default of true makes this fail if nothing was written, so the toggle must store
		// false under isMusicOn in music_switch.
		assertFalse(page.getSharedPreferences("music_switch", Activity.MODE_PRIVATE).getBoolean("isMusicOn", true));

		page.onOptionsItemSelected(music);
		assertTrue(Common.mMediaPlayer.isPlaying());
		// The default is flipped to false here, so the second toggle must store true again, not
		// just leave the key unset.
		assertTrue(page.getSharedPreferences("music_switch", Context.MODE_PRIVATE).getBoolean("isMusicOn", false));
	}

	@Test
	public void callEndRestartsMusicOnlyWithTheAppInFront() {
		ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class).setup();
		// The shadow lets the test push call states to whatever listener MainPage registered.
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE));
		// Ringing pauses the music, and going idle while the page is in front resumes it.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(Common.mMediaPlayer.isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(Common.mMediaPlayer.isPlaying());

		controller.pause().stop(); // in the background the music stays paused after a call
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(Common.mMediaPlayer.isPlaying());

		controller.destroy(); // once finished, the page no longer answers calls
		// Starting another activity restarts the music, so the next ringing shows whether the
		// destroyed page still reacts.
		Robolectric.buildActivity(ScrawlActivity.class).setup();
		assertTrue(Common.mMediaPlayer.isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(Common.mMediaPlayer.isPlaying());
	}

	@Test
	public void firstBackOnlyWarns() {
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		// true means the key is consumed: the first press only shows the quitTips toast and the
		// page stays open.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(page.getString(R.string.quitTips), ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}
}
