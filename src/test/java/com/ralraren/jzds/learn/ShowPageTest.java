/*
 * Robolectric tests drive the learn flow end to end: a FirstPage type button leads to ChoosePage,
 * a grid cell opens ShowPage with a CHOICE lesson name, and ShowPage steps through numbered PNGs
 * under learn_steps/<name>/ before it returns to ChoosePage. Each activity is built from the
 * intent the previous one recorded, so no real activity stack is needed. A final test checks
 * ImageSource's lists for types 1 to 5 against the asset folders.
 */
package com.ralraren.jzds.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralraren.jzds.AppHost;
import com.ralraren.jzds.R;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowPageTest {

	@Before
	public void setUp() {
		AppHost.prepare();
	}

	private static String stepText(ShowPage show) {
		// Reads the step counter, which is the current step, a slash and the step count, e.g.
		// "1/12".
		return ((TextView) show.findViewById(R.id.step_text)).getText().toString();
	}

	private static void assertShowsAsset(ShowPage show, String asset) throws Exception {
		Bitmap shown = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.step_image)).getDrawable()).getBitmap();
		try (InputStream in = show.getAssets().open(asset)) {
			// sameAs compares size, config and every pixel, so the shown bitmap must equal the
			// asset decoded with default options; the asset path is the failure message.
			assertTrue(asset, shown.sameAs(BitmapFactory.decodeStream(in)));
		}
	}

	/** FirstPage type 2 → 12 cells → cell 3 is Rabbit_12, stepped through, then back to the grid. */
	@Test
	public void zodiacLessonStepsAndBack() throws Exception {
		FirstPage first = Robolectric.buildActivity(FirstPage.class).setup().get();
		// The click only records a start intent, and handing that intent to buildActivity gives
		// ChoosePage the extras FirstPage set.
		first.findViewById(R.id.btnType2).performClick();
		ChoosePage choose = Robolectric.buildActivity(ChoosePage.class,
				shadowOf(first).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) choose.findViewById(R.id.grid_my_choose);
		assertEquals(12, grid.getAdapter().getCount());

		// Position 3 is the fourth cell, and performItemClick fires the grid's item listener as a
		// tap would.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		Intent toShow = shadowOf(choose).getNextStartedActivity();
		assertEquals(ShowPage.class.getName(), toShow.getComponent().getClassName());
		assertEquals("Rabbit_12", toShow.getStringExtra("CHOICE"));
		ShowPage show = Robolectric.buildActivity(ShowPage.class, toShow).setup().get();
		assertEquals("1/12", stepText(show));
		assertShowsAsset(show, "learn_steps/Rabbit_12/1.png");

		show.findViewById(R.id.btn_next).performClick();
		show.findViewById(R.id.btn_next).performClick();
		assertEquals("3/12", stepText(show));
		assertShowsAsset(show, "learn_steps/Rabbit_12/3.png");
		// Three Previous clicks from step 3 would reach 0, but the counter stops at 1 instead.
		show.findViewById(R.id.btn_previous).performClick();
		show.findViewById(R.id.btn_previous).performClick();
		show.findViewById(R.id.btn_previous).performClick();
		assertEquals("1/12", stepText(show));
		assertShowsAsset(show, "learn_steps/Rabbit_12/1.png");

		// onKeyDown is called directly with BACK, which skips key dispatch.
		show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(show).getNextStartedActivity();
		assertEquals(ChoosePage.class.getName(), back.getComponent().getClassName());
		assertEquals(2, back.getIntExtra("TYPE", 0));
		// The defaults 0 and -1 differ from the expected values, so a missing extra fails.
		assertEquals(3, back.getIntExtra("POSITION", -1));
		assertTrue(show.isFinishing());
	}

	/** Next at the last step stays put; the left arrow also returns with TYPE and POSITION. */
	@Test
	public void lastStepStaysAndLeftArrowReturns() throws Exception {
		// Extras built by hand test ShowPage on its own; Yuan_7 is a 7-step lesson.
		Intent intent = new Intent().putExtra("TYPE", 5).putExtra("POSITION", 4).putExtra("CHOICE", "Yuan_7");
		ShowPage show = Robolectric.buildActivity(ShowPage.class, intent).setup().get();
		// Eight Next clicks from step 1 would reach 9, but the counter holds at 7/7.
		for (int i = 0; i < 8; i++) {
			show.findViewById(R.id.btn_next).performClick();
		}
		assertEquals("7/7", stepText(show));
		assertShowsAsset(show, "learn_steps/Yuan_7/7.png");

		show.findViewById(R.id.left_arrow).performClick();
		Intent back = shadowOf(show).getNextStartedActivity();
		assertEquals(ChoosePage.class.getName(), back.getComponent().getClassName());
		assertEquals(5, back.getIntExtra("TYPE", 0));
		assertEquals(4, back.getIntExtra("POSITION", -1));
		assertTrue(show.isFinishing());
	}

	/**
	 * The grid of each type has one cell per lesson name (ChoosePage indexes the names by cell),
	 * each name's number is its step count, and every step's art is there.
	 */
	@Test
	public void everyTypeHasOneCellAndAllStepsPerLesson() throws Exception {
		// This ShowPage is built only to supply a Context for ImageSource and for asset listing.
		ShowPage ctx = Robolectric.buildActivity(ShowPage.class,
				new Intent().putExtra("TYPE", 1).putExtra("POSITION", 0).putExtra("CHOICE", "Spring_6")).setup().get();
		for (int type = 1; type <= 5; type++) {
			ImageSource is = new ImageSource(ctx, type);
			// Equal lengths keep any cell index valid for all three lists.
			assertEquals("type " + type, is.imageMyChooseName.size(), is.buttonsMyChooseName.length);
			assertEquals("type " + type, is.imageMyChooseName.size(), is.imageMyChooseNum.size());
			for (int i = 0; i < is.imageMyChooseName.size(); i++) {
				String name = is.imageMyChooseName.get(i);
				int n = is.imageMyChooseNum.get(i);
				// The step count must equal the digits after the last underscore, so Rabbit_12
				// gives "12".
				assertEquals(name, name.substring(name.lastIndexOf('_') + 1), String.valueOf(n));
				String[] steps = ctx.getAssets().list("learn_steps/" + name);
				// The count is exact, so an extra file in the folder fails as well as a missing
				// step.
				assertEquals(name, n, steps.length);
				for (int k = 1; k <= n; k++) {
					// Steps are named 1.png to n.png without zero padding.
					assertTrue(name + " " + k, Arrays.asList(steps).contains(k + ".png"));
				}
			}
		}
	}
}
