package com.km.tattoo.photo;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class ApplicationController extends Application {

	// The following line should be changed to include the correct property id. 
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	//Logging TAG
	public static final String LOG_TAG = ApplicationController.class.getSimpleName();
	/**
	 * Set in onCreate, so getInstance throws IllegalStateException until the platform has created
	 * this Application.
	 */
	private static ApplicationController applicationController = null;
	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		applicationController=this;
	}

	/**
	 * Returns the container Application object
	 * 
	 * @return The application controller
	 */
	public static ApplicationController getInstance() {
		checkInstance();
		return applicationController;
	}

	/**
	 * Checks that there is an Application object instantiated
	 */
	private static void checkInstance() {
		if (applicationController == null)
			throw new IllegalStateException("Application not yet created !");
	}

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * @return tracker
	 */
	synchronized public Tracker getTracker() {
		// Built lazily on first call; synchronized so concurrent callers share one Tracker instead
		// of each creating one.
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			//Set analytics log level
			analytics.getLogger().setLogLevel(0);
			// PROPERTY_ID must hold the real property id before hits reach any analytics account.
			tracker = analytics.newTracker(PROPERTY_ID);
			//Enable advertisement collection		    
			tracker.enableAdvertisingIdCollection(true);
		}
		return tracker;
	}
}
