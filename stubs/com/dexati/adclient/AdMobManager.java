// Stand-in for the ad client's interstitial manager, which no registry here serves: no interstitial is ever ready.
package com.dexati.adclient;

import android.content.Context;

public class AdMobManager {

	public static boolean isReady(Context context) {
		return false;
	}

	public static void show() {
	}
}
