/*
 * Shows the PNG images in the app's external storage folder as a grid of thumbnails with date
 * labels, and opens the tapped one in ImageDisplayScreen. onResume calls getData every time the
 * screen comes to the front, so the list is rebuilt and images saved meanwhile appear. It then
 * shows either the grid or a warning text, depending on whether any image decoded. A banner ad is
 * paused, resumed and destroyed with the activity, and an interstitial may be shown on entry and
 * on back.
 */
package com.km.tattoo.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GalleryActivity extends Activity {
	
	private static final String TAG = "KM";

	private GridView gridView;
	private GridViewAdapter customGridAdapter;
	/**
	 * Reassigned by getData, so the click listener always indexes the list built by the latest
	 * onResume.
	 */
	private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
	AdView adView=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layoutgrid);
		
		adView = (AdView) findViewById(R.id.adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// Get tracker.
	    Tracker t = ((ApplicationController) getApplication()).getTracker();
	    
	    t.setScreenName("ImageDisplayScreen");	   
	    t.send(new HitBuilders.AppViewBuilder().build());
		
	    // Shows an interstitial on entry only if one has already loaded; otherwise the screen
	    // opens without it.
	    if (AdMobManager.isReady(getApplication())) {
	  		AdMobManager.show();
	  	}
	    
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// When an interstitial is ready, back shows it and finishes the activity, consuming
			// the key; otherwise normal back handling runs.
			if (AdMobManager.isReady(getApplication())) {
				AdMobManager.show();
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	private void getData() {
		imageItems = new ArrayList<ImageItem>();

		String filePath = Environment.getExternalStorageDirectory()
				.toString()
				+ getString(R.string.image_path);
		// The folder is the storage root plus the image_path string with its final six characters
		// dropped.
		filePath = filePath.substring(0, filePath.length() - 6);
		Log.v(TAG, "filePath :" + filePath);
		File imageFolder = new File(filePath);
		Log.v(TAG, "exist :" + imageFolder.exists());
		if (imageFolder.exists()) {
			File[] files = imageFolder.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".png");
				}
			});
			// listFiles returns null on an I/O error or if the path is not a directory, so the
			// null check ends the loop instead of throwing.
			for (int i = 0; files != null && i < files.length; i++) {
				Bitmap bitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, so a 1080x1920 image becomes a
				// 270x480 thumbnail.
				options.inSampleSize = 4;
				try {
					InputStream in = getContentResolver()
							.openInputStream(Uri.fromFile(files[i]));
					bitmap = BitmapFactory.decodeStream(in, null,
							options);
					in.close();
				} catch (Exception e) {
				}

				if (bitmap != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
					DateFormat formatinput = new SimpleDateFormat("yyyyMMddHHmmss");
					// The label is the file name from character 6 up to the last dot, reformatted
					// as a readable date; if parsing fails, the raw substring stays as the label.
					String datestr = files[i].getName().substring(6,files[i].getName().lastIndexOf("."));
					try {
						datestr =sdf.format(formatinput.parse(datestr));						
					} catch (ParseException e) {}					
					imageItems.add(new ImageItem(bitmap,datestr,files[i].getAbsolutePath()));
				}
			}
		}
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
		getData();
		gridView = (GridView) findViewById(R.id.gridView);
		TextView warn =(TextView) findViewById(R.id.textWarn);
		// With no decoded images the grid is hidden and the warning text is shown instead.
		if(imageItems.size()>0){		
			warn.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			customGridAdapter = new GridViewAdapter(this, R.layout.row_grid,
					imageItems);
			gridView.setAdapter(customGridAdapter);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Log.v(TAG, "selected :" + position);
					Intent i = new Intent(GalleryActivity.this,ImageDisplayScreen.class);
					// Only the file path is passed; the display screen loads the image itself.
					i.putExtra("imgPath", imageItems.get(position).getImagePath());
					startActivity(i);
				}
			});
		}
		else{
			gridView.setVisibility(View.GONE);
			warn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) { 		    
			adView.destroy();
		}
		super.onDestroy();
	}
}
