/*
 * Drives the gallery screen through the launcher under Robolectric, with pictures written into the
 * TattooPhoto folder of external storage. saved writes a solid 600×400 PNG there under a given
 * name, and gallery taps the launcher's gallery button and builds the activity it started. The
 * tests check the warning for a folder that can't be read, the captions taken from file names, and
 * opening one picture to view and share.
 */
package com.km.tattoo.photo;

import static com.km.tattoo.photo.Launch.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	private static File saved(String name) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "TattooPhoto");
		dir.mkdirs();
		File file = new File(dir, name);
		// Launch.photo always writes the same cache file, so it is moved into place right away and
		// the next call makes a fresh one.
		Launch.photo(600, 400, Color.GREEN).renameTo(file);
		return file;
	}

	private static GalleryActivity gallery() throws Exception {
		Activity launcher = Launch.launcher();
		click(launcher, "My tattooed photos");
		return Launch.next(launcher, GalleryActivity.class);
	}

	@Test
	public void unreadableGalleryShowsWarningUntilAPhotoIsSavedAndBackCloses() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "TattooPhoto");
		folder.getParentFile().mkdirs();
		// A plain file where the folder should be leaves nothing to list; the gallery is expected
		// to show its warning and hide the grid.
		folder.createNewFile();
		GalleryActivity gallery = gallery();
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.textWarn).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.gridView).getVisibility());
		assertFalse(ShadowLog.getLogsForTag("Tracker").isEmpty());
		folder.delete();
		saved("tattoo20260101093000.png");
		// Pausing and resuming after the folder is fixed checks that the gallery rereads it on
		// resume and swaps the warning for the grid.
		gallery.onPause();
		gallery.onResume();
		assertEquals(View.GONE, gallery.findViewById(R.id.textWarn).getVisibility());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.gridView).getVisibility());
		gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void gridShowsSavedPhotosWithTheirDates() throws Exception {
		saved("tattoo20260101093000.png");
		// An upper-case extension must still count and notes.txt must not; captions are built from
		// the digits in each name and compared as a set, so grid order doesn't matter.
		saved("tattoo20261212154500.PNG");
		saved("notes.txt");
		GalleryActivity gallery = gallery();
		GridView grid = gallery.findViewById(R.id.gridView);
		assertEquals(View.GONE, gallery.findViewById(R.id.textWarn).getVisibility());
		Set<String> captions = new HashSet<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			captions.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.text)).getText().toString());
		assertEquals(Set.of("Jan 01 09:30 AM", "Dec 12 03:45 PM"), captions);
	}

	@Test
	public void gridOpensOnePhotoToShare() throws Exception {
		File file = saved("tattoo20260101093000.png");
		GalleryActivity gallery = gallery();
		GridView grid = gallery.findViewById(R.id.gridView);
		// A freshly made cell stands in for the tapped child; position 0 is the only saved
		// picture.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ImageDisplayScreen screen = Launch.next(gallery, ImageDisplayScreen.class);
		ImageView image = screen.findViewById(R.id.imageView);
		// A width of 600 shows the saved file itself is decoded at full size.
		assertEquals(600, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		click(screen, "Share");
		// The chooser wraps the send intent in EXTRA_INTENT, and its stream must be the file URI
		// of the saved picture.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
