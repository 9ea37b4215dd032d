/*
 * Builds a timestamped PNG file name from the current local time, to the second.
 */
package com.km.tattoo.photo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

	public static String getCurrentImageName(){
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(new Date())+".png";
	}
}
