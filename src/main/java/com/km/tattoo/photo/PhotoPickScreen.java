/*
 * Lets the user pick a photo from the device's image store or open the gallery of saved pictures.
 * A pick returns through onActivityResult, which decodes the chosen content and, if it is an
 * image, stores it in the static bmp field before starting the sticker editor. The editor's intent
 * carries no extras, so bmp is the only handoff.
 */
package com.km.tattoo.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class PhotoPickScreen extends Activity {
	private static final String TAG = "KM";
	/**
	 * Shared with the editor. A cancelled or undecodable pick leaves the previous photo here.
	 */
	public static Bitmap bmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_pick);
	}

	public void onPickPhoto(View v) {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, StickerActivity.REQUEST_SELECT_SINGLE_IMAGE);
	}

	public void onGallery(View v) {
		startActivity(new Intent(this, GalleryActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled picks fall through without touching bmp.
		if (requestCode == StickerActivity.REQUEST_SELECT_SINGLE_IMAGE
				&& resultCode == RESULT_OK) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap picked = BitmapFactory.decodeStream(in);
				in.close();
				// decodeStream gives null when the data isn't an image; then nothing is stored or
				// started.
				if (picked != null) {
					bmp = picked;
					startActivity(new Intent(this, StickerActivity.class));
				}
			} catch (IOException e) {
				Log.v(TAG, "Error loading photo", e);
			}
		}
	}
}
