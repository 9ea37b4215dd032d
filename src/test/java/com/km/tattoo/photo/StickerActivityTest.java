/*
 * Exercises the sticker editor under Robolectric: each test picks a solid 600×400 photo from the
 * launcher and then drives the editor's buttons, sticker panels and touch gestures. touch builds a
 * MotionEvent with one or more pointers and sends it to the sticker view; lay taps a category and
 * a sticker and returns the sticker just added. The tests cover opening the editor, the panel
 * buttons, dragging, pinching and turning, saving at the photo's own size, a failed save and the
 * help page.
 */
package com.km.tattoo.photo;

import static com.km.tattoo.photo.Launch.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {
	private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;
	/**
	 * Putting pointer index 1 into the index bits makes getActionMasked give POINTER_DOWN or
	 * POINTER_UP and getActionIndex give 1, e.g. 5 | 1 << 8 = 261.
	 */
	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	/**
	 * xy holds x, y pairs, one for each pointer, and pointer i gets id i.
	 */
	private static void touch(View view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Times, meta state, device, source and flags are left zero; the view reads only the
		// action and coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static Image lay(StickerActivity a, int category, int item) {
		((LinearLayout) a.findViewById(R.id.containerCategory)).getChildAt(category).performClick();
		((LinearLayout) a.findViewById(R.id.containerSubCategory)).getChildAt(item).performClick();
		StickerView view = a.findViewById(R.id.sticker);
		// The last sticker in the list is the one the tap just added, provided the tap added one.
		return view.getImages().get(view.getImages().size() - 1);
	}

	@Test
	public void pickedPhotoOpensEditorAndCancelledPickOpensNothing() throws Exception {
		StickerActivity a = Launch.editor(600, 400, Color.BLUE);
		Bitmap shown = ((StickerView) a.findViewById(R.id.sticker)).getBitmap();
		assertEquals(600, shown.getWidth());
		assertEquals(Color.BLUE, shown.getPixel(300, 200));

		// A cancelled pick must start nothing and leave the earlier 600-wide photo in
		// PhotoPickScreen.bmp.
		Activity launcher = Launch.pick(Launch.photo(10, 10, Color.RED), Activity.RESULT_CANCELED);
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertEquals(600, PhotoPickScreen.bmp.getWidth());
	}

	@Test
	public void panelsShowCategoriesAndTheirStickers() throws Exception {
		StickerActivity a = Launch.editor(600, 400, Color.BLUE);
		View notch = a.findViewById(R.id.buttonNotchUp), categories = a.findViewById(R.id.layoutCategory);
		View stickers = a.findViewById(R.id.layoutSubCategory);
		LinearLayout categoryIcons = a.findViewById(R.id.containerCategory);
		// Opening the panel hides the notch; each category icon must then list its own number of
		// stickers.
		click(a, "Stickers");
		assertEquals(View.VISIBLE, categories.getVisibility());
		assertEquals(View.GONE, notch.getVisibility());
		String[] names = { "Art", "Love", "Religion", "Animals", "Peace", "Anchors" };
		int[] counts = { 5, 6, 5, 4, 3, 5 };
		for (int i = 0; i < names.length; i++) {
			View icon = categoryIcons.getChildAt(i);
			assertEquals(names[i], ((TextView) icon.findViewById(R.id.textView_cat_name)).getText());
			icon.performClick();
			assertEquals(View.VISIBLE, stickers.getVisibility());
			assertEquals(counts[i], ((LinearLayout) a.findViewById(R.id.containerSubCategory)).getChildCount());
		}
		click(a, "Back");
		assertEquals(View.GONE, stickers.getVisibility());
		assertEquals(View.VISIBLE, categories.getVisibility());
		// Hide folds the categories back to the notch.
		click(a, "Hide");
		assertEquals(View.GONE, categories.getVisibility());
		assertEquals(View.VISIBLE, notch.getVisibility());
		click(a, "Stickers");
		categoryIcons.getChildAt(0).performClick();
		// Cancel closes both panels and brings back the notch.
		click(a, "Cancel");
		assertEquals(View.GONE, stickers.getVisibility());
		assertEquals(View.GONE, categories.getVisibility());
		assertEquals(View.VISIBLE, notch.getVisibility());
		click(a, "Stickers");
		// Done closes the categories without bringing back the notch.
		click(a, "Done");
		assertEquals(View.GONE, categories.getVisibility());
		assertEquals(View.GONE, notch.getVisibility());
	}

	@Test
	public void stickersAreLaidDraggedScaledAndRotated() throws Exception {
		StickerActivity a = Launch.editor(600, 400, Color.BLUE);
		StickerView view = a.findViewById(R.id.sticker);
		click(a, "Stickers");
		Image first = lay(a, 0, 0);
		assertEquals(160, first.getCenterX(), 0.01);
		assertEquals(235, first.getCenterY(), 0.01);
		assertEquals(80, first.getMaxX() - first.getMinX(), 0.01);
		// The first sticker sits at the view centre (160, 235), so a touch there grabs it and a
		// move by (−60, +20) puts its centre at (100, 255).
		touch(view, DOWN, 160, 235);
		touch(view, MOVE, 100, 255);
		touch(view, UP, 100, 255);
		assertEquals(100, first.getCenterX(), 0.01);
		assertEquals(255, first.getCenterY(), 0.01);

		// Where the two overlap, the sticker laid last is the one that moves.
		Image second = lay(a, 1, 0);
		float scale = second.getScale();
		touch(view, DOWN, 130, 240);
		// (130, 240) lies on both stickers. The fingers start 60 apart at angle 0 and end 120
		// apart at π/2, which is why the angle and the doubled scale are expected.
		touch(view, SECOND_DOWN, 130, 240, 190, 240);
		touch(view, MOVE, 130, 240, 130, 360);
		assertEquals(Math.PI / 2, second.getAngle(), 0.001);
		assertEquals(2 * scale, second.getScale(), 0.001);
		assertEquals(0, first.getAngle(), 0);
		// Lifting one finger lets the other drag on from where it is.
		touch(view, SECOND_UP, 130, 240, 130, 360);
		// Pointer 1 lifts, so pointer 0 at (130, 240) becomes the drag origin; moving it by (10,
		// 10) shifts the second sticker from (160, 235) to (170, 245).
		touch(view, MOVE, 140, 250);
		assertEquals(170, second.getCenterX(), 0.01);
		assertEquals(245, second.getCenterY(), 0.01);
	}

	@Test
	public void saveWritesStickersAtPhotoResolution() throws Exception {
		StickerActivity a = Launch.editor(600, 400, Color.BLUE);
		StickerView view = a.findViewById(R.id.sticker);
		click(a, "Stickers");
		lay(a, 3, 0);
		// The second finger swings from (220, 235) to (160, 295): the distance stays 60, so the
		// size is kept, and the angle goes from 0 to π/2. The remaining finger then drags the
		// centre 60 px left to (100, 235).
		touch(view, DOWN, 160, 235);
		touch(view, SECOND_DOWN, 160, 235, 220, 235);
		touch(view, MOVE, 160, 235, 160, 295);
		touch(view, SECOND_UP, 160, 235, 160, 295);
		touch(view, MOVE, 100, 235);
		touch(view, UP, 100, 235);
		click(a, "Save");
		// Waits up to 400 × 25 ms for the save to finish the activity, idling the main looper so
		// results posted to it run.
		for (int i = 0; i < 400 && !a.isFinishing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle lets the toast posted at the end of the save show.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("saved"));

		File[] saved = new File(Environment.getExternalStorageDirectory(), "TattooPhoto").listFiles();
		assertEquals(1, saved.length);
		// One file only, named tattoo plus 14 digits.
		assertTrue(saved[0].getName().matches("tattoo\\d{14}\\.png"));
		Bitmap out = BitmapFactory.decodeFile(saved[0].getPath());
		// The view is 320×470, so the photo is fitted at 320/600 ≈ 0.533 with a top gap of about
		// 128.3. The sticker centre (100, 235) then maps to about (187, 200), and its 80-px size
		// to 150 px in the saved file.
		assertEquals(600, out.getWidth());
		assertEquals(400, out.getHeight());
		// The triangle, 150 px wide in the photo, is centred at (187, 200) and turned to point right.
		assertTrue(out.getPixel(240, 200) != Color.BLUE);
		// This point lies inside the sticker's square but outside the turned triangle, so it keeps
		// the photo's colour.
		assertEquals(Color.BLUE, out.getPixel(187, 147));
		assertEquals(Color.BLUE, out.getPixel(500, 200));
	}

	@Test
	public void failedSaveKeepsEditorOpenAndSaysSo() throws Exception {
		StickerActivity a = Launch.editor(600, 400, Color.BLUE);
		File folder = new File(Environment.getExternalStorageDirectory(), "TattooPhoto");
		folder.getParentFile().mkdirs();
		// A plain file where the output folder should be makes the save fail.
		folder.createNewFile();
		click(a, "Save");
		// Waits for the failure toast rather than for the activity to finish, since it is expected
		// to stay open.
		for (int i = 0; i < 400 && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Photo not saved.", ShadowToast.getTextOfLatestToast());
		click(a, "Stickers");
		// The second toast comes at once, and the editor must still be open afterwards.
		click(a, "Save now");
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
	}

	@Test
	public void helpShowsHelpPageAndCloses() throws Exception {
		StickerActivity a = Launch.editor(600, 400, Color.BLUE);
		click(a, "Help");
		Help help = Launch.next(a, Help.class);
		WebView page = help.findViewById(R.id.helpWall);
		assertEquals("file:///android_asset/photo.html", shadowOf(page).getLastLoadedUrl());
		// Opening the asset proves the page the web view was pointed at is really bundled with the
		// app.
		help.getAssets().open("photo.html").close();
		click(help, "Close");
		assertTrue(help.isFinishing());
	}
}
