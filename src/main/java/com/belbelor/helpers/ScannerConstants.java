/*
 * Holds mutable static messages, colours, toolbar labels and the current image and crop results,
 * shared by any class that reads or assigns them.
 */
package com.belbelor.helpers;

import android.graphics.Bitmap;

import java.io.File;

public class ScannerConstants {
  public static String imageError = "No image selected, please try again.";
  public static String cropError =
      "You have not selected a valid field. Please make corrections until the lines turn blue.";
  /**
   * These have no initialiser, so they stay null until assigned.
   */
  public static File croppedFile;
  public static String croppedFilename;
  public static Bitmap selectedImageBitmap;
  public static boolean saveStorage = true;
  //title colors
  public static String progressColor = "#0077BE";
  public static String backColor = "#0077BE";
  public static String cropColor = "#0077BE";

  //toolbar titles
  public static String cropText = "CROP";
  public static String backText = "BACK";
}
