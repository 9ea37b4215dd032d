/*
 * Shows the bundled asset page photo.html in a WebView on a screen without a title bar; onClose
 * finishes it.
 */
package com.km.tattoo.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

public class Help extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.help);	
		WebView browser = (WebView) findViewById(R.id.helpWall);
		browser.loadUrl("file:///android_asset/photo.html");
	}
	public void onClose(View v)
	{
	finish();
	}
}
