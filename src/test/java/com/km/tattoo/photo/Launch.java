/*
 * Test helpers that reach screens through the app's own buttons rather than starting them
 * directly. launcher builds whichever activity the package's launch intent names; click taps a
 * view by its text; next takes the intent the previous screen started, checks its class and builds
 * that activity from it. photo writes a solid-colour PNG, and pick and editor chain these steps
 * from the launcher through a picked photo into the sticker editor.
 */
package com.km.tattoo.photo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

// Starts the app's screens the way the user reaches them.
public class Launch {

	public static Activity launcher() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.km.tattoo.photo");
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup carries the activity through create, start and resume to a visible, laid-out
		// window, so its views can be clicked and measured.
		return Robolectric.buildActivity(cls, launch).setup().get();
	}

	public static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// The match is case-insensitive and also hits longer texts containing the string, so the
		// first match in tree order wins; get(0) throws when nothing matches.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with the component that was actually started instead of building the wrong screen.
		if (!intent.getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("started " + intent.getComponent());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static File photo(int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// One fixed file name, so each call overwrites the last; callers that keep a photo must
		// move it.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so decoded pixels equal the given colour exactly.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	// Picks the photo from the launcher and returns the launcher, which has started the editor.
	public static Activity pick(File photo, int resultCode) throws Exception {
		Activity launcher = launcher();
		click(launcher, "Pick a photo");
		ShadowActivity shadow = shadowOf(launcher);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		if (request.requestCode != StickerActivity.REQUEST_SELECT_SINGLE_IMAGE)
			throw new AssertionError("request " + request.requestCode);
		// startActivityForResult is also recorded as a plain start; popping it here lets next see
		// the editor rather than the picker.
		shadow.getNextStartedActivity();
		// Delivers the result to the launcher's onActivityResult, with a file URI that the content
		// resolver can open.
		shadow.receiveResult(request.intent, resultCode, new Intent().setData(Uri.fromFile(photo)));
		return launcher;
	}

	public static StickerActivity editor(int width, int height, int color) throws Exception {
		return next(pick(photo(width, height, color), Activity.RESULT_OK), StickerActivity.class);
	}
}
