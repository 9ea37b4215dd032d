/*
 * Shows the picture file named by the "imgPath" extra and, on the share button, offers that same
 * file to other apps through a system chooser as a PNG stream.
 */
package com.km.tattoo.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class ImageDisplayScreen extends Activity {
	private String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_display);
		// Kept in a field so onShare sends the very file on screen.
		imgPath = getIntent().getStringExtra("imgPath");
		ImageView image = (ImageView) findViewById(R.id.imageView);
		image.setImageBitmap(BitmapFactory.decodeFile(imgPath));
	}

	public void onShare(View v) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
		startActivity(Intent.createChooser(share, "Share photo"));
	}
}
