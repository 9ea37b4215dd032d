/*
 * Holds one sticker bitmap with its placement: centre, scale factor, angle in radians, and the
 * unrotated edges derived from them. setPos is the only writer of these fields and recomputes the
 * edges on every call, so the edges always match the centre and scale it was given. containsPoint
 * and the view's drawing read those edges, and isLoaded stays false, with every placement value
 * zero, until setPos first runs.
 */
package com.km.tattoo.photo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;

public class Image {
	private Bitmap bitmap;
	/**
	 * FILTER_BITMAP_FLAG smooths the bitmap when it is drawn scaled or rotated.
	 */
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Turned on by the first setPos; StickerView.loadImages places only stickers still unloaded,
	 * so earlier moves aren't reset.
	 */
	private boolean loaded = false;
	private float centerX, centerY, scale, angle;
	private float minX, maxX, minY, maxY;

	public Image(Bitmap bitmap, Resources res) {
		this.bitmap = bitmap;
	}

	public void setPos(float centerX, float centerY, float scale, float angle) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.scale = scale;
		this.angle = angle;
		// Example: a 320-px-wide bitmap at scale 0.25 is 80 px wide, so with centre x 160 the
		// edges are 120 and 200.
		float halfWidth = bitmap.getWidth() * scale / 2;
		float halfHeight = bitmap.getHeight() * scale / 2;
		minX = centerX - halfWidth;
		maxX = centerX + halfWidth;
		minY = centerY - halfHeight;
		maxY = centerY + halfHeight;
		loaded = true;
	}

	public boolean containsPoint(float x, float y) {
		// Turns the point back by the sticker's angle, so it can be tested against the unrotated
		// edges.
		double cos = Math.cos(-angle);
		double sin = Math.sin(-angle);
		float dx = x - centerX;
		float dy = y - centerY;
		// Example: at angle π/2, a point 10 px right of centre (dx 10, dy 0) becomes (centreX,
		// centreY − 10) and is then checked against the vertical extent.
		float rx = (float) (dx * cos - dy * sin) + centerX;
		float ry = (float) (dx * sin + dy * cos) + centerY;
		return rx >= minX && rx <= maxX && ry >= minY && ry <= maxY;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Paint getPaint() {
		return paint;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScale() {
		return scale;
	}

	public float getAngle() {
		return angle;
	}

	public float getMinX() {
		return minX;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxY() {
		return maxY;
	}
}
