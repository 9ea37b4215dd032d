// Stand-in for the Google Analytics logger, which no registry here serves: the stand-in tracker always logs.
package com.google.android.gms.analytics;

public class Logger {

	public void setLogLevel(int level) {
	}
}
