/*
 * Holds one gallery entry: its decoded bitmap, the caption shown under it and its file path, all
 * set once by the constructor.
 */
package com.km.tattoo.photo;

import android.graphics.Bitmap;

public class ImageItem {
	private Bitmap image;
	private String title;
	private String imagePath;

	public ImageItem(Bitmap image, String title, String imagePath) {
		this.image = image;
		this.title = title;
		this.imagePath = imagePath;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getImagePath() {
		return imagePath;
	}
}
