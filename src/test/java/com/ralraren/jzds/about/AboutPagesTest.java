/*
 * Checks the about pages reached from MainPage's options menu: the About item opens AboutMain,
 * each of its three rows opens an intro page, and every intro page goes back to AboutMain by the
 * left arrow or the back key and to MainPage by the right arrow. assertStarted checks the class of
 * the next started activity and requires the page it left to be finishing.
 */
package com.ralraren.jzds.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;

import com.example.common.Common;
import com.ralraren.jzds.AppHost;
import com.ralraren.jzds.MainPage;
import com.ralraren.jzds.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {

	@Before
	public void setUp() {
		AppHost.prepare();
		Common.mMediaPlayer = null;
	}

	/** The settings button opens the options menu, as the menu key would. */
	static Menu openMenu(MainPage main) {
		main.findViewById(R.id.btn_setting).performClick();
		// The shadow returns the menu the activity last opened, so this works only after the click
		// above has opened it.
		return shadowOf(main).getOptionsMenu();
	}

	private static void assertStarted(Activity from, Class<?> to) {
		// getNextStartedActivity removes the intent it returns, so each call checks a different
		// start.
		assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertTrue(from.isFinishing());
	}

	@Test
	public void menuOpensAboutMainAndEachRowOpensItsPage() {
		MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
		Menu menu = openMenu(main);
		// Checking the title with the id guards against the menu ids being reordered.
		assertEquals(main.getString(R.string.about), menu.findItem(4).getTitle().toString());
		main.onOptionsItemSelected(menu.findItem(4));
		assertStarted(main, AboutMain.class);

		// Rows and pages are paired by index; each row gets a fresh AboutMain because its click
		// finishes the page.
		int[] rows = { R.id.software, R.id.team, R.id.thanks };
		Class<?>[] pages = { SoftwareIntro.class, TeamIntro.class, ThanksTo.class };
		for (int i = 0; i < rows.length; i++) {
			AboutMain about = Robolectric.buildActivity(AboutMain.class).setup().get();
			about.findViewById(rows[i]).performClick();
			assertStarted(about, pages[i]);
		}
	}

	@Test
	public void introPagesReturnToAboutMainOrGoHome() {
		Class<?>[] pages = { SoftwareIntro.class, TeamIntro.class, ThanksTo.class };
		for (Class<?> c : pages) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> page = (Class<? extends Activity>) c;
			Activity left = Robolectric.buildActivity(page).setup().get();
			left.findViewById(R.id.left_arrow).performClick();
			assertStarted(left, AboutMain.class);

			Activity back = Robolectric.buildActivity(page).setup().get();
			// Sent through dispatchKeyEvent, the back key takes the same path as a real key press
			// to the page's own handling.
			back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertStarted(back, AboutMain.class);

			Activity right = Robolectric.buildActivity(page).setup().get();
			right.findViewById(R.id.right_arrow).performClick();
			assertStarted(right, MainPage.class);
		}
	}

	@Test
	public void updateItemShowsTimeoutTipForStandInAnswer() {
		MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
		Menu menu = openMenu(main);
		assertEquals(main.getString(R.string.update), menu.findItem(3).getTitle().toString());
		main.onOptionsItemSelected(menu.findItem(3));
		// Item 3 runs the update check; the test expects the updateTips3 toast as the outcome.
		assertEquals(main.getString(R.string.updateTips3), ShadowToast.getTextOfLatestToast());
	}
}
