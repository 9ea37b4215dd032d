/*
 * Lets the user place tattoo stickers on the photo held in PhotoPickScreen.bmp and saves the
 * result as a PNG. A bottom category strip opens a sub-category row; tapping an item decodes that
 * drawable, wraps it in an Image and hands it to the StickerView. Saving maps each sticker's
 * screen rectangle and rotation back onto a mutable copy of the full-resolution photo and writes
 * it to external storage under a timestamped name. Sticker bitmaps are tracked in bits so that
 * those no longer used by any sticker are recycled when the user switches sub-category, and the
 * rest when the activity is destroyed.
 */
package com.km.tattoo.photo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerActivity extends FragmentActivity {
	private static final String TAG = "KM";
	public static final int REQUEST_SCAN_FROM_CAMERA = 1;
	public static final int REQUEST_SELECT_SINGLE_IMAGE = 2;
	public static final int CROP_REQUEST = 3;
	private StickerView view;
	private RelativeLayout layoutCategory;
	private RelativeLayout layoutSubCategory;
	private Button btnNotchUp;
	private LinearLayout containerCategory;
	private LinearLayout containerSubCategory;
	/**
	 * Display size in pixels; save uses it to convert sticker positions from screen to photo
	 * coordinates.
	 */
	private Point point;
	protected int outputX = 400;
	protected int outputY = 600;
	protected int aspectX = 4;
	protected int aspectY = 7;
	protected boolean return_data = false;
	protected boolean scale = true;
	protected boolean faceDetection = true;
	protected boolean circleCrop = false;
	/**
	 * Indexed in parallel with category_resources; the index becomes the category view id and
	 * picks the case in addSubCategories.
	 */
	private String[] category = { "Art", "Love", "Religion", "Animals",
			"Peace", "Anchors" };
	private int[] category_resources = { R.drawable.selector_cat_art,
			R.drawable.selector_cat_love, R.drawable.selector_cat_religion,
			R.drawable.selector_cat_animals, R.drawable.selector_cat_peace,
			R.drawable.selector_cat_anchor };
	private int[] art_category_resources = { R.drawable.art1,
			R.drawable.art2, R.drawable.art3, R.drawable.art4,
			R.drawable.art5, };
	private int[] love_category_resources = { R.drawable.love1,
			R.drawable.love2, R.drawable.love3, R.drawable.love4,
			R.drawable.love5, R.drawable.love6 };
	private int[] religion_category_resources = { R.drawable.religion1,
			R.drawable.religion2, R.drawable.religion3, R.drawable.religion4,
			R.drawable.religion5, };
	private int[] animals_category_resources = { R.drawable.animals1,
			R.drawable.animals2, R.drawable.animals3, R.drawable.animals4 };
	private int[] peace_category_resources = { R.drawable.peace1,
			R.drawable.peace2, R.drawable.peace3 };
	private int[] anchor_category_resources = { R.drawable.archor1,
			R.drawable.archor2, R.drawable.archor3, R.drawable.archor4,
			R.drawable.archor5, };

	private Handler handler = null;
	AdView adView = null;
	
	/**
	 * Bitmaps decoded since the last sub-category switch, kept so they can be recycled later.
	 */
	private List<Bitmap> bits = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);

		adView = (AdView) findViewById(R.id.adView);	
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Created on the UI thread so the save thread can post toasts back to it.
		handler = new Handler();
		view = (StickerView) findViewById(R.id.sticker);

		layoutCategory = (RelativeLayout) findViewById(R.id.layoutCategory);
		layoutSubCategory = (RelativeLayout) findViewById(R.id.layoutSubCategory);

		containerCategory = (LinearLayout) findViewById(R.id.containerCategory);
		containerSubCategory = (LinearLayout) findViewById(R.id.containerSubCategory);

		btnNotchUp = (Button) findViewById(R.id.buttonNotchUp);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		point = getDisplaySize(display);
		// The crop size fields are replaced by the real display size.
		outputX = point.x;
		outputY = point.y;

		addCategories();

		view.setBitmap(PhotoPickScreen.bmp);
		view.invalidate();
		// Get tracker.
	    Tracker t = ((ApplicationController) getApplication()).getTracker();
	    
	    t.setScreenName("StickerActivity");	   
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
	  //Show Interstetial Ads
	    if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (AdMobManager.isReady(getApplication())) {
				AdMobManager.show();
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Display.getSize exists from API 13; on older platforms the call throws NoSuchMethodError and
	 * the deprecated getWidth and getHeight are used instead.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	public void onNotchUpClick(View v) {
		layoutCategory.setVisibility(View.VISIBLE);
		btnNotchUp.setVisibility(View.GONE);
	}

	public void onNotchDownClick(View v) {
		layoutCategory.setVisibility(View.GONE);
		btnNotchUp.setVisibility(View.VISIBLE);
		layoutSubCategory.setVisibility(View.GONE);
	}

	public void onSave(View v) {
		try {
			final ProgressDialog dialog = ProgressDialog.show(
					StickerActivity.this, "", "Saving. Please wait...", true);
			dialog.show();
			// Saving runs off the UI thread behind an indeterminate progress dialog; toasts are
			// posted through handler because they must be shown from the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						save();
						dialog.dismiss();
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(
										StickerActivity.this,
										"Tatooed Photo saved. You can view them anytime and share them.",
										Toast.LENGTH_LONG).show();
							}
						});
						// The activity closes only after a successful save; on failure it stays
						// open with a toast.
						finish();
					} catch (Exception e) {
						Log.v(TAG, "error image saving", e);
						dialog.dismiss();
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(StickerActivity.this, "Photo not saved.", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves on the calling thread, blocking it until the PNG is written, and finishes only on
	 * success.
	 */
	public void onClickSave(View v) {
		try {
			save();
			finish();
		} catch (IOException e) {
			Toast.makeText(this, "Photo not saved.", Toast.LENGTH_LONG).show();
		}
	}

	private void save() throws IOException {
		// Stickers are drawn onto a mutable ARGB_8888 copy, since a Canvas needs a mutable bitmap
		// and the photo shown in the view stays unchanged.
		Bitmap bitmap = view.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		ArrayList<Image> images = view.getImages();
		Canvas canvas = new Canvas(bitmap);
		float w = point.x;
		float h = point.y;
		int intrinsicHeight = bitmap.getHeight();
		int intrinsicWidth = bitmap.getWidth();
		// The photo fills the view minus the gap on both sides; for example, a 1080x1920 screen
		// with gap left 40 and top 360 gives a 1000x1200 area.
		int scaledHeight = (int) (h - 2 * view.gapRect.top);
		int scaledWidth = (int) (w - 2 * view.gapRect.left);
		// Photo pixels per screen pixel: a 2000x2400 photo in that 1000x1200 area gives ratios of
		// 2.0, so a sticker minX of 140 becomes (140 - 40) * 2 = 200.
		float heightRatio = (intrinsicHeight * 1.0f / scaledHeight);
		float widthRatio = (intrinsicWidth * 1.0f / scaledWidth);
		for (Image image : images) {
			float scaledImageOffsetXMin = image.getMinX() - view.gapRect.left;
			// The max edges are offset by the right and bottom gap values, the min edges by left
			// and top.
			float scaledImageOffsetXMax = image.getMaxX() - view.gapRect.right;
			float scaledImageOffsetYMin = image.getMinY() - view.gapRect.top;
			float scaledImageOffsetYMax = image.getMaxY() - view.gapRect.bottom;
			float originalImageOffsetXMin = scaledImageOffsetXMin * widthRatio;
			float originalImageOffsetXMax = scaledImageOffsetXMax * widthRatio;
			float originalImageOffsetYMin = scaledImageOffsetYMin * heightRatio;
			float originalImageOffsetYMax = scaledImageOffsetYMax * heightRatio;
			RectF dst = new RectF(originalImageOffsetXMin,
					originalImageOffsetYMin, originalImageOffsetXMax,
					originalImageOffsetYMax);
			// save and restore keep each sticker's rotation from carrying over to the next one.
			canvas.save();
			float dx = (originalImageOffsetXMax + originalImageOffsetXMin) / 2;
			float dy = (originalImageOffsetYMax + originalImageOffsetYMin) / 2;
			canvas.translate(dx, dy);
			// The angle is in radians and Canvas.rotate takes degrees; translating to the center
			// and back rotates the sticker about its own center.
			canvas.rotate(image.getAngle() * 180 / (float) Math.PI);
			canvas.translate(-dx, -dy);
			canvas.drawBitmap(image.getBitmap(), null, dst, image.getPaint());
			canvas.restore();
		}
		try {
			saveOutput(bitmap);
		} catch (IOException e) {
			Log.v(TAG, "Error Saving File", e);
			// Rethrown after logging so onSave and onClickSave can report the failure.
			throw e;

		}

	}

	private File saveOutput(Bitmap currentBitmap) throws IOException {
		String filePath = Environment.getExternalStorageDirectory().toString()
				+ getString(R.string.image_path)
				+ FileUtil.getCurrentImageName();
		Log.v(TAG, "File Path:" + filePath);
		File file = new File(filePath);
		// Creates the image folder on first save.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect.
		currentBitmap.compress(CompressFormat.PNG, 90, out);
		out.close();
		return file;

	}

	public void onClickCancel(View v) {
		layoutSubCategory.setVisibility(View.GONE);
		layoutCategory.setVisibility(View.GONE);
		btnNotchUp.setVisibility(View.VISIBLE);
	}
	
	public void onHelp(View v) {
		Intent i = new Intent(StickerActivity.this,Help.class);
		startActivity(i);
	}
	
	public void onClickDone(View v) {
		btnNotchUp.setVisibility(View.GONE);
		layoutSubCategory.setVisibility(View.GONE);
		layoutCategory.setVisibility(View.GONE);
	}

	public void onBackPress(View v) {
		layoutSubCategory.setVisibility(View.GONE);
		layoutCategory.setVisibility(View.VISIBLE);
	}

	/**
	 * Each category view's id is its array index, 0 to 5, which addSubCategories receives through
	 * the click listener.
	 */
	private void addCategories() {
		layoutSubCategory.setVisibility(View.GONE);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < category.length; i++) {
			RelativeLayout icon = (RelativeLayout) inflater.inflate(
					R.layout.layout_category, null);
			icon.setId(i);
			icon.setTag(category[i]);
			icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addSubCategories(v.getId());
				}
			});

			TextView catName = (TextView) icon
					.findViewById(R.id.textView_cat_name);
			catName.setText(category[i]);

			ImageView imgIcon = (ImageView) icon
					.findViewById(R.id.imageViewCategoryIcon);
			imgIcon.setImageResource(category_resources[i]);

			containerCategory.addView(icon);
		}
	}

	/**
	 * catId only comes from addCategories, so the switch covers every id it can receive.
	 */
	private void addSubCategories(int catId) {
		containerSubCategory.removeAllViews();
		 // Bitmaps from earlier sub-category pages are moved aside and bits is emptied, so bits
		 // only tracks those decoded from now on.
		 List<Bitmap> tempBits = new ArrayList<Bitmap>();
		 for (Bitmap bm:bits){
			tempBits.add(bm);
		 }
		 bits.clear();
		layoutSubCategory.setVisibility(View.VISIBLE);
		int sub_category[] = null;

		switch (catId) {
		case 0:
			sub_category = art_category_resources;
			break;
		case 1:
			sub_category = love_category_resources;
			break;
		case 2:
			sub_category = religion_category_resources;
			break;
		case 3:
			sub_category = animals_category_resources;
			break;
		case 4:
			sub_category = peace_category_resources;
			break;
		case 5:
			sub_category = anchor_category_resources;
			break;
		}
		final int[] array = sub_category;
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < array.length; i++) {
			RelativeLayout icon = (RelativeLayout) inflater.inflate(
					R.layout.layout_item, null);
			// Item ids are offset by 1000, keeping them clear of category ids 0 to 5; a click on
			// id 1002 subtracts 1000 and loads array[2].
			icon.setId(i + 1000);
			icon.setTag(array[i]);
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int resource = array[v.getId() - 1000];
					// Decodes the drawable at its own pixel size, unscaled for screen density.
					Bitmap bitmap = getBitmap(resource, false);
					bits.add(bitmap);
					Image img = new Image(bitmap, getResources());
					// The new sticker is handed to the view, which then reloads its images and is
					// redrawn.
					view.init(img);
					view.loadImages(StickerActivity.this, null);
					view.invalidate();
				}
			});

			ImageView imgicon = (ImageView) icon
					.findViewById(R.id.imageViewItemIcon);
			imgicon.setImageResource(array[i]);
			containerSubCategory.addView(icon);
		}
		// Recycle previously loaded bitmaps that no sticker uses any more
		for (Bitmap bm:tempBits){
			boolean inUse=false;
			for (Image im:view.getImages()) {
				if(im.getBitmap() == bm)
				{
					inUse=true;
				}
			}
			if(!inUse) {
				bm.recycle();
			}
		}
		
	}

	private Bitmap getBitmap(int resourceID, boolean scaled) {
		Bitmap bmp = null;
		try {
			Options opts = new BitmapFactory.Options();
			opts.inDither = true;
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving memory per
			// sticker.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			if (scaled)
				opts.inScaled = true;
			else
				opts.inScaled = false;

			bmp = BitmapFactory.decodeResource(getResources(), resourceID, opts);
		} catch (Exception e) {
			Log.v("ERROR", e.toString());
		}
		// Null if decoding threw; the exception is only logged.
		return bmp;
	}
	
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();		
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) { 		    
			adView.destroy();
		}	
		// Releases pixel memory of stickers still tracked and of every sticker in the view before
		// the activity goes away.
		for (Bitmap bm:bits){
			bm.recycle();
		}
		for (Image im:view.getImages()) {
			im.getBitmap().recycle();
		}
		super.onDestroy();
	}
}
