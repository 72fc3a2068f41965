/*
 * Tests the gallery of saved works. MultiGridPage shows two grids, one filled from the scrawl
 * folder and one from the world folder on external storage. GalleryPage shows, deletes or shares
 * one picture, and the way back carries PAGE and POSITION extras so the right grid is shown and
 * scrolled. Each test first writes blank PNG files with ImageIO into those folders, so the grids
 * list only what the test made.
 */
package com.ralraren.jzds.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.common.Common;
import com.ralraren.jzds.AppHost;
import com.ralraren.jzds.R;
import com.ralraren.jzds.scrawl.ScrawlActivity;
import com.ralraren.jzds.world.WorldPage;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private File scrawlDir;
	private File worldDir;

	@Before
	public void setUp() {
		AppHost.prepare();
		Common.mMediaPlayer = null;
		// Each folder is the external storage root followed by Common's path; the counts in the
		// first test show scrawlDir feeds the scrawl grid and worldDir the papercut grid.
		String ext = Environment.getExternalStorageDirectory().toString();
		scrawlDir = new File(ext + Common.CutWorks);
		worldDir = new File(ext + Common.WorldWorks);
	}

	private static File png(File dir, String name, int w, int h) throws Exception {
		// mkdirs creates the folder on the first file and does nothing after that.
		dir.mkdirs();
		File file = new File(dir, name);
		// A blank image of the given size; the sizes differ so the picture shown later can be told
		// apart.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", file);
		return file;
	}

	/** Opens the gallery as MainPage does (PAGE 0, POSITION 0) or as GalleryPage returns to it. */
	private static MultiGridPage gallery(Intent intent) {
		return Robolectric.buildActivity(MultiGridPage.class, intent).setup().get();
	}

	private static Intent fromMain() {
		return new Intent(RuntimeEnvironment.getApplication(), MultiGridPage.class)
				.putExtra("PAGE", 0).putExtra("POSITION", 0);
	}

	private static GridView grid(View page, int id) {
		return (GridView) page.findViewById(id);
	}

	@Test
	public void listsOpensAndDeletesAScrawlWork() throws Exception {
		// Two scrawl works and one world work, so the grids must count 2 and 1.
		png(scrawlDir, "20240101.png", 30, 20);
		File second = png(scrawlDir, "20240102.png", 40, 10);
		png(worldDir, "20240103.png", 20, 20);

		MultiGridPage page = gallery(fromMain());
		GridView scrawl = grid(page.scrawlView, R.id.grid_my_scrawl);
		assertEquals(2, scrawl.getAdapter().getCount());
		assertEquals(1, grid(page.papercutView, R.id.grid_my_papercut).getAdapter().getCount());
		// With works present, the empty hint and go button stay invisible.
		assertEquals(View.INVISIBLE, page.scrawlView.findViewById(R.id.text_emptyGoFree).getVisibility());
		assertEquals(View.INVISIBLE, page.papercutView.findViewById(R.id.btnGoWorldRightNow).getVisibility());

		// The 40 by 10 size checked below shows that position 1 opened the second file written.
		scrawl.performItemClick(null, 1, 1);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(GalleryPage.class.getName(), open.getComponent().getClassName());
		GalleryPage picture = Robolectric.buildActivity(GalleryPage.class, open).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) picture.findViewById(R.id.patimageview))
				.getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(10, shown.getHeight());

		picture.findViewById(R.id.gallery_delete).performClick();
		// The delete button removes the file itself, not only the grid entry.
		assertFalse(second.exists());
		assertEquals(picture.getString(R.string.deleteOK), ShadowToast.getTextOfLatestToast());
		Intent back = shadowOf(picture).getNextStartedActivity();
		assertEquals(MultiGridPage.class.getName(), back.getComponent().getClassName());
		// The way back to MultiGridPage carries the deleted picture's position, 1.
		assertEquals(1, back.getIntExtra("POSITION", -1));
		MultiGridPage again = gallery(back);
		// Page 0 is the scrawl grid, and it now lists one work.
		assertEquals(0, ((ViewPager) again.findViewById(R.id.guidePages)).getCurrentItem());
		assertEquals(1, grid(again.scrawlView, R.id.grid_my_scrawl).getAdapter().getCount());
	}

	@Test
	public void backFromAPictureScrollsOnlyItsGridToIt() throws Exception {
		// i from 10 to 21 gives 12 works in each folder, named so that name order follows i.
		for (int i = 10; i < 22; i++) {
			png(scrawlDir, "s" + i + ".png", 10, 10);
			png(worldDir, "w" + i + ".png", 10, 10);
		}
		// 用户在点屏幕：触摸模式下 setSelection 把网格滚到那一格
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		MultiGridPage page = gallery(fromMain());
		// Position 10 on the papercut grid, far enough down that the grid has to scroll to show
		// it.
		grid(page.papercutView, R.id.grid_my_papercut).performItemClick(null, 10, 10);
		GalleryPage picture = Robolectric.buildActivity(GalleryPage.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		picture.findViewById(R.id.left_arrow).performClick();
		MultiGridPage back = gallery(shadowOf(picture).getNextStartedActivity());
		// Page 1 is the papercut grid, which the picture came from.
		assertEquals(1, ((ViewPager) back.findViewById(R.id.guidePages)).getCurrentItem());
		assertScrolledTo(grid(back.papercutView, R.id.grid_my_papercut), 10);
		// Only the grid the picture came from is scrolled; the scrawl grid stays at the top.
		assertEquals(0, grid(back.scrawlView, R.id.grid_my_scrawl).getFirstVisiblePosition());

		// With PAGE 0, the same POSITION scrolls the scrawl grid instead.
		MultiGridPage scrawlBack = gallery(fromMain().putExtra("POSITION", 10));
		assertScrolledTo(grid(scrawlBack.scrawlView, R.id.grid_my_scrawl), 10);
	}

	private static void assertScrolledTo(GridView grid, int position) {
		// A first visible position above 0 proves the grid really scrolled, not that item 10 was
		// shown from the start.
		assertTrue(grid.getFirstVisiblePosition() > 0);
		assertTrue(grid.getFirstVisiblePosition() <= position
				&& position <= grid.getLastVisiblePosition());
	}

	@Test
	public void longPressDeleteRemovesACameraWorkAndRefreshesTheGrid() throws Exception {
		File first = png(worldDir, "a.png", 10, 10);
		File second = png(worldDir, "b.png", 10, 10);
		MultiGridPage page = gallery(fromMain());
		GridView papercut = grid(page.papercutView, R.id.grid_my_papercut);
		papercut.getOnItemLongClickListener().onItemLongClick(papercut, null, 1, 1);
		// The long press at position 1 picks b.png, and context item 1 deletes it while a.png
		// stays.
		page.onContextItemSelected(new RoboMenuItem(1));
		assertFalse(second.exists());
		assertTrue(first.exists());
		assertEquals(1, papercut.getAdapter().getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // Android's own decode, which leaves the descriptor open
	public void thumbnailsLeaveNoFileOpen() throws Exception {
		png(scrawlDir, "s.png", 10, 10);
		png(worldDir, "w.png", 10, 10);
		MultiGridPage page = gallery(fromMain());
		GridView[] grids = { grid(page.scrawlView, R.id.grid_my_scrawl), grid(page.papercutView, R.id.grid_my_papercut) };
		// /proc/self/fd holds one entry for each descriptor this process has open, so its length
		// counts them.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			for (GridView grid : grids) {
				grid.getAdapter().getView(0, null, grid);
			}
		}
		// 100 getView calls would open about 100 descriptors if each left one open; the bound of
		// 50 still allows for unrelated ones.
		assertTrue(new File("/proc/self/fd").list().length < open + 50);
	}

	@Test
	public void emptyFoldersShowHintsAndGoButtons() {
		MultiGridPage page = gallery(fromMain());
		assertEquals(0, grid(page.scrawlView, R.id.grid_my_scrawl).getAdapter().getCount());
		// Both folders are empty here, so both grids show their hint and go button.
		for (int id : new int[] { R.id.text_emptyGoFree, R.id.btnGoFreeRightNow }) {
			assertEquals(View.VISIBLE, page.scrawlView.findViewById(id).getVisibility());
		}
		for (int id : new int[] { R.id.text_emptyGoWorld, R.id.btnGoWorldRightNow }) {
			assertEquals(View.VISIBLE, page.papercutView.findViewById(id).getVisibility());
		}
		page.scrawlView.findViewById(R.id.btnGoFreeRightNow).performClick();
		assertEquals(ScrawlActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// A new page for the second button, so the next started intent comes only from that click.
		page = gallery(fromMain());
		page.papercutView.findViewById(R.id.btnGoWorldRightNow).performClick();
		assertEquals(WorldPage.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareSendsThePicturesFile() throws Exception {
		File work = png(worldDir, "w.png", 10, 10);
		MultiGridPage page = gallery(fromMain());
		grid(page.papercutView, R.id.grid_my_papercut).performItemClick(null, 0, 0);
		GalleryPage picture = Robolectric.buildActivity(GalleryPage.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		picture.findViewById(R.id.gallery_share).performClick();
		Intent chooser = shadowOf(picture).getNextStartedActivity();
		// The share button starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The stream is a file uri for the work itself.
		assertEquals(Uri.fromFile(work), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
