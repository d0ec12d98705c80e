/*
 * Two public static fields that hold timesheet ContentValues, one as a List and one as an array.
 */
package com.belbelor.activity;

import android.content.ContentValues;

import java.util.List;

public class TimesheetUtility {
    public static List<ContentValues> mValueTimesheetList;
    public static ContentValues[] mValueTimesheetArray;
}
