package com.belbelor.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.FileHandler;

/**
 * Reads and deletes the log file /sdcard/Files/GPS/GPS_Logdb.txt.
 */
public class Readandsendlogtodb {
	private static final String LOG_TAG = "sendlogtodb";
	public static FileHandler logger;
	private static String filename = "GPS_Logdb";
	static boolean isExternalStorageWriteable = false;
	static boolean isExternalStorageAvailable = false;
	private static StringBuilder sb;
	/**
	 * Read once when the class loads, so later mount changes are not seen by either method.
	 */
	static String state = Environment.getExternalStorageState();

	/**
	 * Returns the file text with "\n" after each line. Returns "" when the folder or file is
	 * missing or reading fails. Returns a single space when storage is not mounted read-write,
	 * including a read-only mount.
	 */
	public static String Readlog(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			isExternalStorageWriteable = true;
			isExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			isExternalStorageWriteable = false;
			isExternalStorageAvailable = true;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			isExternalStorageWriteable = false;
			isExternalStorageAvailable = false;

		}
		if (Environment.MEDIA_MOUNTED.equals(state) == true) {
			File pepite_directory = new File("/sdcard/Files/GPS");

			if (pepite_directory.exists() != false) {

				File log_file_intro = new File("/sdcard/Files/GPS/" + filename
						+ ".txt");

				if (log_file_intro.exists() != false) {
					BufferedReader br = null;
					try {
						br = new BufferedReader(new FileReader(
								new File("/sdcard/Files/GPS/" + filename
										+ ".txt")));
						String line;
						// The builder is static but recreated on every successful read.
						sb = new StringBuilder();

						while ((line = br.readLine()) != null) {
							sb.append(line).append("\n");
						}
					} catch (IOException e) {
						return "";
					} finally {
						if (br != null) {
							try {
								br.close();
							} catch (IOException e) {
							}
						}
					}
				} else {
					return "";
				}
			} else {
				return "";
			}
		} else {
			return " ";
		}

		return sb.toString();
	}

	/**
	 * True only when the file existed and delete was called. False when storage is not mounted or
	 * the folder or file is missing.
	 */
	public static boolean Deletelogfile(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			isExternalStorageWriteable = true;
			isExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			isExternalStorageWriteable = false;
			isExternalStorageAvailable = true;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			isExternalStorageWriteable = false;
			isExternalStorageAvailable = false;

		}
		if (Environment.MEDIA_MOUNTED.equals(state) == true) {
			File pepite_directory = new File("/sdcard/Files/GPS");

			if (pepite_directory.exists() != false) {

				File log_file_intro = new File("/sdcard/Files/GPS/" + filename
						+ ".txt");

				if (log_file_intro.exists() != false) {
					log_file_intro.delete();
					Log.d("Logger",
							"File deleted: "
									+ tools.getStringDate(
											System.currentTimeMillis(),
											"HH:mm:ss:SSS"));
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
		return false;
	}

}
