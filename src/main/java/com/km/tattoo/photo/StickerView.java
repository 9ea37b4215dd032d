/*
 * Draws a photo scaled to fit the view with stickers on top, and lets the user drag, scale and
 * turn the sticker under a finger. setBitmap and onSizeChanged both call fit, which works out the
 * margin onDraw uses to place the photo; that margin changes only once there are both a bitmap and
 * a nonzero width. Stickers are added with init, placed by loadImages once the view has a size,
 * and drawn in list order. onTouchEvent chooses a sticker on ACTION_DOWN and changes it only
 * through Image.setPos.
 */
package com.km.tattoo.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class StickerView extends View {
	private Bitmap bitmap;
	/**
	 * List order is both drawing order and, reversed, hit-test order, so later stickers lie on top
	 * and are grabbed first.
	 */
	private ArrayList<Image> images = new ArrayList<Image>();
	// Gap between each edge of the view and the fitted photo: left == right, top == bottom.
	public RectF gapRect = new RectF();
	/**
	 * Null when the gesture began off every sticker; moves are then ignored until the next
	 * ACTION_DOWN.
	 */
	private Image current;
	/**
	 * Values from the previous event; each move applies only the change since then.
	 */
	private float lastX, lastY, lastDistance, lastAngle;

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		fit();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	public void init(Image image) {
		images.add(image);
	}

	// New stickers go to the centre of the photo, a quarter of the display's shorter side wide.
	public void loadImages(Context context, Object state) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Example: on a 320×470 display the size is 80, so a 200×160 sticker gets scale 80/200 =
		// 0.4 and shows as 80×64.
		float size = Math.min(metrics.widthPixels, metrics.heightPixels) / 4f;
		for (Image image : images) {
			if (!image.isLoaded()) {
				Bitmap b = image.getBitmap();
				image.setPos(getWidth() / 2f, getHeight() / 2f,
						size / Math.max(b.getWidth(), b.getHeight()), 0);
			}
		}
	}

	private void fit() {
		if (bitmap == null || getWidth() == 0)
			return;
		// Example: a 600×400 photo in a 320×470 view takes scale min(0.533, 1.175) = 0.533, so
		// gapX is 0 and gapY is (470 − 213.3)/2 ≈ 128.3.
		float scale = Math.min(getWidth() * 1f / bitmap.getWidth(),
				getHeight() * 1f / bitmap.getHeight());
		float gapX = (getWidth() - bitmap.getWidth() * scale) / 2;
		float gapY = (getHeight() - bitmap.getHeight() * scale) / 2;
		gapRect.set(gapX, gapY, gapX, gapY);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;
		canvas.drawBitmap(bitmap, null, new RectF(gapRect.left, gapRect.top,
				getWidth() - gapRect.right, getHeight() - gapRect.bottom), null);
		for (Image image : images) {
			canvas.save();
			// Rotating the canvas about the sticker's centre lets its unrotated rectangle be drawn
			// as is; save and restore keep each rotation from carrying over to the next sticker.
			canvas.rotate(image.getAngle() * 180 / (float) Math.PI,
					image.getCenterX(), image.getCenterY());
			canvas.drawBitmap(image.getBitmap(), null,
					new RectF(image.getMinX(), image.getMinY(), image.getMaxX(),
							image.getMaxY()), image.getPaint());
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			current = null;
			// The top-most sticker under the finger is the last one drawn.
			for (int i = images.size() - 1; i >= 0 && current == null; i--) {
				if (images.get(i).containsPoint(event.getX(), event.getY()))
					current = images.get(i);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = distance(event);
			lastAngle = angle(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging from where it is.
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stay);
			lastY = event.getY(stay);
			break;
		case MotionEvent.ACTION_MOVE:
			if (current == null)
				break;
			if (event.getPointerCount() > 1) {
				float distance = distance(event);
				float angle = angle(event);
				// The centre stays put while scale and angle change by the pinch. Example: fingers
				// going from (130,240)/(190,240) to (130,240)/(130,360) take the distance from 60
				// to 120 and the angle from 0 to π/2, so scale doubles and a quarter turn is
				// added.
				current.setPos(current.getCenterX(), current.getCenterY(),
						current.getScale() * distance / lastDistance,
						current.getAngle() + angle - lastAngle);
				lastDistance = distance;
				lastAngle = angle;
			} else {
				current.setPos(current.getCenterX() + event.getX() - lastX,
						current.getCenterY() + event.getY() - lastY,
						current.getScale(), current.getAngle());
				lastX = event.getX();
				lastY = event.getY();
			}
			invalidate();
			break;
		}
		// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	private static float distance(MotionEvent event) {
		// Only pointers 0 and 1 count; any further fingers are ignored.
		return (float) Math.hypot(event.getX(1) - event.getX(0),
				event.getY(1) - event.getY(0));
	}

	private static float angle(MotionEvent event) {
		// atan2 gives radians, the same unit Image stores.
		return (float) Math.atan2(event.getY(1) - event.getY(0),
				event.getX(1) - event.getX(0));
	}
}
