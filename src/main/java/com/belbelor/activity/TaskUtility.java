/*
 * Holds static, shared task lists and ContentValues collections with no behaviour of its own, and
 * each one starts out null.
 */
package com.belbelor.activity;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class TaskUtility {
	
	
	public static ArrayList<TaskDisplay> tlist;
	
	public static ArrayList<TaskDisplay> tlst;
	
	public static ContentValues[] mValueTaskArray;
	public static List<ContentValues> mValuePushTaskList;
	public static List<ContentValues> mValueTaskList;
	
}
