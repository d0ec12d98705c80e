package com.belbelor.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends debug records, one per line, to /sdcard/Files/GPS/GPS_Logdb.txt, the file that
 * Readandsendlogtodb reads and SendLogtodb sends and deletes. Callers write only while
 * StatDef.LOG_ENABLED is set (the person's is_androiddebug flag).
 */
public class Logger {
	private static final String LOG_TAG = "Logger";
	private static String filename = "GPS_Logdb";

	/**
	 * Nothing is written unless external storage is mounted read-write; the folder is created on
	 * the first record.
	 */
	public static synchronized void addRecordToLog(String message) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File logDirectory = new File("/sdcard/Files/GPS");
		if (!logDirectory.exists()) {
			logDirectory.mkdirs();
		}
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File("/sdcard/Files/GPS/" + filename + ".txt"), true));
			try {
				bw.write(message);
				bw.newLine();
			} finally {
				bw.close();
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "LOG WRITE EXCEPTION");
		}
	}
}
