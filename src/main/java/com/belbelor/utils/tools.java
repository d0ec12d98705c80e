/*
 * Static helpers used across the app. They cover preference storage in two stores (the default
 * shared preferences and a private store named "FILE") and conversion between epoch milliseconds
 * and formatted text. They also handle one-shot view sizing after layout, content-provider reads
 * and writes for tasks, queued events and saved places, session-token calls to a web service, and
 * parsing of binary sensor records. The token and session methods pass their request URL and body
 * to nested AsyncTasks through static fields, so those fields must be set just before each task is
 * executed. Status changes go through addToqueue, which writes an event row and the task row that
 * TaskStatusCheck and TaskQueueCheck read back later, and several task methods share lists and
 * arrays kept in StatDef.
 */
package com.belbelor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.belbelor.R;
import com.belbelor.activity.ActivityTaskDetails;
import com.belbelor.activity.AssetDisplay;
import com.belbelor.activity.GetCounterTaskMsg;
import com.belbelor.activity.LocationDisplay;
import com.belbelor.activity.MomentDisplay;
import com.belbelor.activity.PackageHistoryInsert;
import com.belbelor.activity.SensorDisplay;
import com.belbelor.activity.TaskDisplay;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.model.Activityts3Display;
import com.belbelor.model.MessageDirectionChange;
import com.belbelor.model.SuggestedResult;
import com.belbelor.object.GetAllTask;
import com.belbelor.object.GetAllTimesheet3;
import com.belbelor.object.GetMoments;
import com.belbelor.services.RefreshDbService;
import com.belbelor.services.TestJobService;
import com.belbelor.services.TimerService;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.ParseObject;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.PositioningManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class tools {
    /**
     * Tag for the android.util.Log calls in this class, used by SaveIntProjectPreferences and
     * getrawdatacoordinates.
     */
    private static final String LOG_TAG = "tools";
    static JSONArray jLoginResult;
    static JSONObject jsonResult;
    /**
     * Holds the last parsed reply of PostTokenTask, from which the success.token value is read.
     */
    static JSONObject jObj;
    /**
     * jsonRequest and jsonName are read by TokenTask and RemoveSessionTask only when they run in
     * the background. getToken and both removeSession methods fill them just before executing a
     * task, so a second such call before the first task runs replaces the values that task will
     * use.
     */
    static String jsonRequest, jsonName,postData;
    /**
     * Endpoint for PostTokenTask, written by postToken together with postData, which holds the XML
     * body sent to it.
     */
    static String requestString;
    /**
     * Written to only when StatDef.LOG_ENABLED is true, from PostTokenTask.
     */
    static Logger logger;
    public static final boolean DEBUG = false;

    /**
     * Returns true only when there is an active network and it reports itself connected. No active
     * network (null) counts as offline. PostTokenTask checks this before it stores a token.
     */
    public static Boolean IsInternet(Context context) {
        ConnectivityManager mgr =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = mgr.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        } else
            return false;
    }
    /**
     * The methods without "Project" in their names write to the default shared preferences, the
     * store that also holds USERNAME, PASSWORD and DBSERVER. The *ProjectPreferences methods below
     * use a separate private file named "FILE", so a key saved through one family cannot be read
     * through the other.
     */
    public static void SavePreferences(Context mCtx, String key, String value) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the value is stored, so
        // a read right after this call sees the new value.
        editor.commit();

    }
    public static void SaveIntPreferences(Context mCtx, String key, int value) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();

    }
    public static void SaveBooleanPreferences(Context mCtx, String key, boolean value) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();

    }
    /**
     * Every Save/Load*ProjectPreferences method opens the same private "FILE" store, so keys such
     * as token, vehicleid, unitid and WKACTIVITYID are shared by every caller in the app.
     */
    public static void SaveProjectPreferences(Context mCtx, String key, String value) {
        SharedPreferences settings =mCtx.getSharedPreferences("FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();

    }
    public static void SaveLongProjectPreferences(Context mCtx, String key, Long value) {
        SharedPreferences settings =mCtx.getSharedPreferences("FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    public static void SaveIntProjectPreferences(Context mCtx, String key, int value) {
        SharedPreferences settings =mCtx.getSharedPreferences("FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
        // Only WKACTIVITYID writes are logged, together with the calling context, so the log shows
        // which context changed the current activity id.
        if(key.equals("WKACTIVITYID")) {
            Log.i(LOG_TAG, "SaveInt called from: " + mCtx.toString() + " Value: " + value);
        }

    }
    public static void SaveBooleanProjectPreferences(Context mCtx, String key, final Boolean value) {
        SharedPreferences settings =mCtx.getSharedPreferences("FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    /**
     * The Load methods return a fixed default when the key is missing: false here, "" for strings,
     * 0L for longs and 0 for ints. A missing key and a stored default therefore look the same to
     * callers.
     */
    public static Boolean LoadBooleanProjectPreferences(Context mCtx, String key) {
        Boolean result = false;
        SharedPreferences settings =mCtx.getSharedPreferences("FILE",Context.MODE_PRIVATE);
        result = settings.getBoolean(key, false);
        return result;
    }

    public static String LoadProjectPreferences(Context mCtx, String key) {
        String result = "";

        SharedPreferences settings =mCtx.getSharedPreferences("FILE",Context.MODE_PRIVATE);
        result = settings.getString(key, "");
        return result;
    }
    public static Long LoadLongProjectPreferences(Context mCtx, String key) {
        Long result = 0L;

        SharedPreferences settings =mCtx.getSharedPreferences("FILE",Context.MODE_PRIVATE);
        result = settings.getLong(key, 0L);
        return result;
    }
    public static int LoadIntProjectPreferences(Context mCtx, String key) {
        int result = 0;
        SharedPreferences settings =mCtx.getSharedPreferences("FILE",Context.MODE_PRIVATE);
        result = settings.getInt(key, 0);
        return result;
    }

    /**
     * Formats an epoch-millisecond string in the default time zone. "ZZ" gives a four-digit offset
     * such as +0100, and a trailing "00" is cut, giving +01. Example: "0" in a UTC+1 zone formats
     * as 1970-01-01 01:00:00+0100 and is returned as 1970-01-01 01:00:00+01. An offset of +0530
     * ends in 30 and is kept whole.
     */
    public static String timeStampTZ(String pDate) {
        String dateFormat = "yyyy-MM-dd HH:mm:ssZZ";
        //Timestamp with timezone (xxxx-xx-xx xx:xx:xx+-xx)
        SimpleDateFormat idf = new SimpleDateFormat(dateFormat);
        long date = 0;
        try {
            // Non-numeric input is logged and falls back to 0, the epoch, instead of failing.
            date = Long.parseLong(pDate);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String dateString = idf.format(new Date(date));
        dateString = dateString.endsWith("00") ? dateString.substring(0, dateString.length() - 2) : dateString;
        return dateString;
    }

    /**
     * Same output as timeStampTZ with milliseconds added, but a non-numeric argument throws
     * NumberFormatException to the caller.
     */
    public static String timeStampTZmillisec(String pDate) {
        String dateFormat = "yyyy-MM-dd HH:mm:ss.SSSZZ";
        //Timestamp with timezone (xxxx-xx-xx xx:xx:xx.xxx+-xx)
        SimpleDateFormat idf = new SimpleDateFormat(dateFormat);
        long date = Long.parseLong(pDate);
        String dateString = idf.format(new Date(date));
        dateString = dateString.endsWith("00") ? dateString.substring(0, dateString.length() - 2) : dateString;
        return dateString;
    }

    /**
     * Returns only the hour part of the default zone's offset at the given instant. The last two
     * characters are always dropped, so +0530 becomes +05 and -0800 becomes -08.
     */
    public static String getTZ(long date) {
        String dateFormat = "ZZ";
        SimpleDateFormat idf = new SimpleDateFormat(dateFormat);
        String dateString = idf.format(new Date(date));
        dateString = dateString.substring(0, dateString.length() - 2);
        return dateString;
    }

    /**
     * Hour and minute on a 24-hour clock in the default time zone, e.g. 14:05.
     */
    public static String getHHMM(long date) {
        String dateFormat = "HH:mm";
        SimpleDateFormat idf = new SimpleDateFormat(dateFormat);
        String dateString = idf.format(new Date(date));
        return dateString;
    }

    /**
     * In SimpleDateFormat, "DD" is the day of the year, padded to two digits. The 32nd day of the
     * year gives "32", and days after the 99th give three digits.
     */
    public static String getDD(long date) {
        String dateFormat = "DD";
        SimpleDateFormat idf = new SimpleDateFormat(dateFormat);
        String dateString = idf.format(new Date(date));
        return dateString;
    }

    /**
     * Start of the current day in the default time zone, returned in seconds, not milliseconds.
     * Callers such as unixtimeAddDeltaTime and getrawdatacoordinates multiply it by 1000 before
     * comparing it with millisecond timestamps.
     */
    public static long getMidnightTime() {
        Calendar date = new GregorianCalendar();
        // reset hour, minutes, seconds
        date.setTime(new Date());
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date.getTime().getTime() / 1000;
    }


    /**
     * The value is milliseconds since the epoch from System.currentTimeMillis, returned as text.
     */
    public static String getUnixTimestamp() {

        return Long.toString(getLongUnixTimestamp());
    }

    public static long getLongUnixTimestamp() {
        return System.currentTimeMillis();
    }

    public static boolean checkIfFileExist(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            return true;
        }
        return false;
    }


    /**
     * Converts density-independent pixels to pixels with the context's display metrics. The float
     * result is truncated: 10 dp at density 2.625 is 26.25 and returns 26.
     */
    public static int convertDIPToPixels(Context mContext, int dipValue) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int fpixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
        return (int) fpixels;
    }

    /**
     * Uses the system resources rather than a context, so densityDpi is the device default. At 480
     * dpi the factor is 480 / 160 = 3, so 100 px gives 33.33, which rounds to 33.0.
     * convertDpToPixel multiplies by the same factor.
     */
    public static float convertPixelsToDp(float px) {
        float result = 0;
        result = Math.round(px / (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
        return result;
    }

    public static float convertDpToPixel(float dp) {
        float result = 0;
        result = Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
        return result;
    }

    /**
     * From API 17, getRealSize includes the system bars. On API 14 to 16 the getRawWidth and
     * getRawHeight methods are called by reflection. Any reflection failure, or an older API
     * level, leaves the point at 0,0.
     */
    @SuppressWarnings("deprecation")
    public static Point getRealScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point outSize = new Point();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(outSize);

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                outSize.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                outSize.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        return outSize;
    }

    /**
     * The work waits for the first global layout pass, since getWidth returns 0 before layout. The
     * listener removes itself after one run, so the height is set once and later width changes are
     * not followed. Example: a 300 px wide view gets a 300 px height.
     */
    public static void MisureAndSetHeight(final Context context, final View viewGroup) {
        // view height = view width.
        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int width = viewGroup.getWidth();
                ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
                params.height = width;
                viewGroup.setLayoutParams(params);
                ViewTreeObserver obs = viewGroup.getViewTreeObserver();
                // removeGlobalOnLayoutListener is the pre-API-16 name of the same call. If the
                // listener stayed, setLayoutParams would trigger another layout and run this code
                // again on every pass.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // noinspection deprecation
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }
            }

        });
    }

    /**
     * Waits for the first layout pass and copies the laid-out width of the view into
     * StatDef.testheight. The height goes into the array but is not stored anywhere, and the
     * layout params are not changed.
     */
    public static void MisureAndHeightAndWidth(final Context context, final View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();

        final int toprow[] = {0, 0};
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                toprow[0] = view.getWidth();
                toprow[1] = view.getHeight();

                StatDef.testheight = toprow[0];
                ViewGroup.LayoutParams params =  view.getLayoutParams();
                ViewTreeObserver obs1 = view.getViewTreeObserver();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // noinspection deprecation
                    obs1.removeGlobalOnLayoutListener(this);
                } else {
                    obs1.removeOnGlobalLayoutListener(this);
                }
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
            }
        });
    }

    /**
     * Copies the height the view has after its first layout into its layout params. Later content
     * changes then keep that fixed pixel height instead of a wrap or match rule.
     */
    public static void MisureAndSetHeightLayout(final Context context, final View viewGroup) {

        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int height = viewGroup.getHeight();
                ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
                params.height = height;
                viewGroup.setLayoutParams(params);
                ViewTreeObserver obs = viewGroup.getViewTreeObserver();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // noinspection deprecation
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }
            }

        });
    }

    /**
     * After the first layout of viewGroup1, fixes its height. If viewGroup2 is not taller, it gets
     * that height minus offsetInner; if it is already taller, it is left alone. Example: heights
     * 400 and 350 with offsetInner 16.7 give viewGroup2 a height of 400 - 16 = 384, because the
     * float is truncated before the subtraction.
     */
    public static void MisureAndSetHeightLayout2(final Context context, final View viewGroup1, final View viewGroup2, final float offsetInner) {

        viewGroup1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int height1 = viewGroup1.getHeight();
                int height2 = viewGroup2.getHeight();
                ViewGroup.LayoutParams params = viewGroup1.getLayoutParams();
                params.height = height1;
                viewGroup1.setLayoutParams(params);

                if (height2 <= height1) {
                    ViewGroup.LayoutParams params2 = viewGroup2.getLayoutParams();
                    params2.height = height1 - (int) offsetInner;
                    viewGroup2.setLayoutParams(params2);
                }


                ViewTreeObserver obs = viewGroup1.getViewTreeObserver();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // noinspection deprecation
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }
            }

        });
    }

    /**
     * Sets viewGroupSet's width to a third of viewGroup's width minus 20 px, dividing with
     * integers first. A 1080 px parent gives 360 - 20 = 340 px.
     */
    public static void MisureAndSetWidth3(final Context context, final View viewGroup, final View viewGroupSet) {
        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int width = viewGroup.getWidth();
                ViewGroup.LayoutParams params = viewGroupSet.getLayoutParams();
                params.width = (int) ((width / 3) - 20);
                viewGroupSet.setLayoutParams(params);
                ViewTreeObserver obs = viewGroupSet.getViewTreeObserver();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // noinspection deprecation
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }

            }
        });
    }

    /**
     * Integer division happens before the multiplication, so the remainder is lost. Example: 1085
     * px with proportion 7 gives 108 * 7 = 756 px.
     */
    public static void MisureAndSetWidth(final Context context, final View viewGroup, final View viewGroupSet, final int proportion) {
        // view width = (view width / 10) * proportion
        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int width = viewGroup.getWidth();
                ViewGroup.LayoutParams params = viewGroupSet.getLayoutParams();
                params.width = (width / 10) * proportion;
                viewGroupSet.setLayoutParams(params);
                ViewTreeObserver obs = viewGroupSet.getViewTreeObserver();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // noinspection deprecation
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }

            }
        });
    }


    /**
     * Makes viewGroupSet a square of two thirds of viewGroup's height, using integer division. 900
     * px gives 600 by 600, and 100 px gives 100 - 33 = 67 by 67.
     */
    public static void MisureAndSetHeightFactor(final Context context, final View viewGroup, final View viewGroupSet, final float factor) {
        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int height = viewGroup.getHeight();

                ViewGroup.LayoutParams params = viewGroupSet.getLayoutParams();
                // square of two thirds of the reference height
                params.height = height - (height / 3);
                params.width = params.height;


                viewGroupSet.setLayoutParams(params);
                ViewTreeObserver obs = viewGroupSet.getViewTreeObserver();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // noinspection deprecation
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }
            }

        });
    }

    /**
     * Measures the view off screen: the width may be at most the display width and the height is
     * unconstrained. The result is the height the view wants at that width, e.g. for wrapped text.
     * Because it calls measure directly, it works before layout but replaces the view's current
     * measured size.
     */
    @SuppressWarnings("deprecation")
    public static int getViewHeight(Context ctx, final View view) {
        Display display = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth;
        // getSize needs API 13; older releases read the deprecated getWidth instead.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else
            screenWidth = display.getWidth();
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredHeight();
    }

    /**
     * Measures the width the view wants with both dimensions in UNSPECIFIED mode. The screen
     * height passed for the height is only a hint, and the width is not limited, so long
     * single-line content can come back wider than the display.
     */
    @SuppressWarnings("deprecation")
    public static int getViewWidth(Context ctx, final View view) {
        Display display = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenHeight;
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
        } else
            screenHeight = display.getHeight();

        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight,
                View.MeasureSpec.UNSPECIFIED);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);

        return view.getMeasuredWidth();
    }


    /**
     * Takes the number out of a "/Date(...)/" value. Example "/Date(123456+0100)/": index0 points
     * at "(", the ")" index minus 5 drops the five-character offset, and the result is "123456".
     * Without a sign, the text up to ")" is kept. Any "+" or "-" anywhere in the input selects the
     * offset branch. A missing "(" makes the start 0, and a missing ")" makes substring throw.
     */
    public static String JsonDateToDate(String pDate_pre) {
        String pDate = "";

        int index0 = pDate_pre.indexOf("(");
        int index1 = 0;
        // drop the timezone offset (+hhmm / -hhmm) if present
        if (pDate_pre.contains("+") || pDate_pre.contains("-")) {
            index1 = pDate_pre.indexOf(")") - 5;
        } else {
            index1 = pDate_pre.indexOf(")");
        }

        // ++index0 moves past the "(" before the substring is taken.
        pDate = pDate_pre.substring(++index0, index1);


        return pDate.toString();

    }

    public static long jsonDateTolongepochMillis(long date_to_convert) {
        String date = Long.toString(date_to_convert);
        long result = 0;
        if (date == null) {
            return result;
        } else {
            Pattern pattern = Pattern.compile("/Date\\((\\d+)\\)/");
            Matcher matcher = pattern.matcher(date);
            if (matcher.matches()) {
                result = Long.parseLong(matcher.group(1));
            }
        }
        return result;
    }

    /**
     * The whole string must be exactly /Date(digits)/. A value with a zone suffix, other text, or
     * null does not match, and the fixed constant in pre_result is parsed instead, so mismatched
     * input returns that constant rather than failing.
     */
    public static long jsonDateTostringepochMillis(String date) {
        String pre_result = "1546300800000";

        if (date != null) {
            Pattern pattern = Pattern.compile("/Date\\((\\d+)\\)/");
            Matcher matcher = pattern.matcher(date);
            if (matcher.matches()) {
                pre_result = matcher.group(1);
            }
        }
        return Long.parseLong(pre_result);
    }


    /**
     * Returns 0 for null and for any text Integer.parseInt rejects, including blanks, decimals and
     * values outside the int range. A stored 0 and bad input therefore look the same.
     */
    public static int stringToint(final String number) {
        int result = 0;
        try {
            if (number != null) {
                result = Integer.parseInt(number);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Scans the running services for RefreshDbService by class name. getRunningServices is
     * deprecated, and on newer Android releases it lists only the caller's own services, which
     * still includes this app's service.
     */
    public static boolean isMyServiceRunning(Context mcContext) {
        ActivityManager manager = (ActivityManager) mcContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RefreshDbService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Same scan as isMyServiceRunning, looking for TimerService.
     */
    public static boolean isMyTimerServiceRunning(Context mcContext) {
        ActivityManager manager = (ActivityManager) mcContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TimerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

     /**
      * Compares only heights: returns true when the usable height from getAppUsableScreenSize is
      * less than the real height from getRealScreenSize. A bar on the side in landscape reduces
      * the width instead and gives false. If getRealScreenSize left 0,0, the result is false.
      */
     public static Boolean getNavigationBarSize(Context context) {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);

        int useablewidth = appUsableSize.x;
        int realwidth = realScreenSize.x;
        // a navigation bar takes part of the real height
         if(appUsableSize.y < realScreenSize.y){
            return true;
        }

        return false;

    }

    /**
     * getSize reports the area available to the app and leaves out system decorations such as the
     * navigation bar, which is why it can be smaller than getRealScreenSize.
     */
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
    /**
     * Classifies pdate against now using only the day-of-month field. Returns 1 when the day
     * numbers match, 2 when today's day is one more than pdate's, 3 when pdate's day is one more
     * than today's or the difference is -27 to -30, 4 when pdate's day is two more, and 0
     * otherwise. Example: pdate on the 1st and today the 30th give diffInDay = 1 - 30 = -29, so 3.
     * The tests run in this order, so 1 and 2 take priority.
     */
    public static int checkIsToday(long pdate) {
        Calendar userAge = GregorianCalendar.getInstance();
        userAge.setTimeInMillis(pdate);

        Calendar today = Calendar.getInstance();

        int diffInDay = userAge.get(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH);
        if (today.get(Calendar.DAY_OF_MONTH) == userAge.get(Calendar.DAY_OF_MONTH)) {
            return 1;
        } else if (today.get(Calendar.DAY_OF_MONTH) - userAge.get(Calendar.DAY_OF_MONTH) == 1) {
            return 2;
        }
        else if (diffInDay == 1
                || (diffInDay == -29)
                || (diffInDay == -28)
                || (diffInDay == -27)
                || (diffInDay == -30)
                ) {
            return 3;
        } else if (diffInDay == 2) {
            return 4;
        }

        return 0;
    }

    /**
     * Returns 3 when pdate's day of month is one to three days after pdateTo's, or when the
     * difference is -27 to -30; otherwise it returns 0, including when both fall on the same day
     * number. Example: pdate on the 5th and pdateTo on the 3rd give 5 - 3 = 2, so 3.
     */
    public static int checkIsSameday(long pdate, long pdateTo) {
        Calendar userAge = GregorianCalendar.getInstance();
        userAge.setTimeInMillis(pdate);

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(pdateTo);


        int diffInDay = userAge.get(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH);
        if (diffInDay == 1
                || (diffInDay == 2)
                || (diffInDay == 3)
                || (diffInDay == -29)
                || (diffInDay == -28)
                || (diffInDay == -27)
                || (diffInDay == -30)
                ) {
            return 3;
        }

        return 0;
    }


    /**
     * Turns end minus start into a "+HH:MM" string. Hours are taken modulo 24 and minutes modulo
     * 60, each padded to two digits, and whole days are dropped. Example: 5,400,000 ms is 1 h 30
     * min, giving "+01:30"; 26 h 5 min gives "+02:05". The sign is always "+", whatever the order
     * of the arguments.
     */
    public static String getDiffTimeHM(long startstr, long endstr) {
        long startTime, endTime, diff;
        String hoursretbeforeformat = "";

        startTime = startstr;      //start time
        endTime = endstr;        //end time
        diff = endTime - startTime;  //time difference in milliseconds

        Long seconds = diff / 1000 % 60; Long minutes = diff / (60 * 1000) % 60;
        Long hours = diff / (60 * 60 * 1000) % 24;
        Long days = diff / (24 * 60 * 60 * 1000);

        // These prints go to standard output, which Android sends to the log, and do not affect
        // the result.
        System.out.print(days + " days, ");
        System.out.print(hours + " hours, ");
        System.out.print(minutes + " minutes, ");
        System.out.print(seconds + " seconds.");

        hoursretbeforeformat = hours.toString();

        //Format HH
        if (hours.toString().trim().length() == 1) {
            hoursretbeforeformat = "0" + hoursretbeforeformat;
        }

        //Format MM
        String minutesstr = minutes.toString();
        if (minutes.toString().trim().length() == 1) {
            minutesstr = "0" + minutesstr;
        }
        String tzchar = "+";
        return tzchar+hoursretbeforeformat+":"+minutesstr; //send to to setTimeZone

    }


    /**
     * The text "n.a" is read as epoch 0. Any other non-numeric text is logged and returns a fixed
     * fallback date string, whatever pformat is. A pattern that SimpleDateFormat rejects throws
     * IllegalArgumentException, which is not caught here.
     */
    public static String getStringDate(String pdate, String pformat) {
        String result = "";
        long date = 0;
        try {
            if (pdate.equals("n.a"))
                pdate = "0";
            date = Long.parseLong(pdate);
            Date mDate = new Date(date);
            result = new SimpleDateFormat(pformat).format(mDate);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = "31-12-2000";

        }
        return result;
    }
    /**
     * Formats an epoch-millisecond value with pformat in the default time zone and locale.
     * PostTokenTask calls this with "HH:mm:ss:SSS" for its log stamps.
     */
    public static String getStringDate(long pdate, String pformat) {
        String result = "";
        try {

            Date mDate = new Date(pdate);
            result = new SimpleDateFormat(pformat).format(mDate);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = "31-12-2000";

        }
        return result;
    }

    /**
     * Weekday name, a comma with no space, then the day, the full month name and the four-digit
     * year, all in the default locale.
     */
    public static String getTodayDate() {
        String result = "";

        try {
            Date mDate = new Date(System.currentTimeMillis());

            result = new SimpleDateFormat("EEEE" + "," + "dd MMMM yyyy").format(mDate);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = "00:00";

        }
        return result;
    }

    /**
     * Subtracts a fixed 86,400,000 ms. Near midnight on a daylight-saving change this can land on
     * the same calendar day or two days back, whereas getYesterdayDateString steps back one
     * calendar day with Calendar.add. The pattern here also ends with a space that the other one
     * lacks.
     */
    public static String getYesterdayDate() {
        String result = "";

        try {
            Date mDate = new Date(System.currentTimeMillis() - 86400000L);

            result = new SimpleDateFormat("EEEE" + "," + "dd MMMM yyyy ").format(mDate);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = "00:00";

        }
        return result;
    }

    private static Date yesterday() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    public static String getYesterdayDateString() {
        return new SimpleDateFormat("EEEE" + "," + "dd MMMM yyyy").format(yesterday());
    }

    /**
     * Current hour and minute on a 24-hour clock in the default zone.
     */
    public static String getTodayHHmm() {
        String result = "";

        try {
            Date mDate = new Date(System.currentTimeMillis());
            result = new SimpleDateFormat("HH:mm").format(mDate);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = "00:00";

        }
        return result;
    }
    /**
     * Day, abbreviated month name in the default locale and year, separated by dashes.
     */
    public static String getTodayGGMMMYYYYDate() {
        String result = "";

        try {
            Date mDate = new Date(System.currentTimeMillis());

            result = new SimpleDateFormat("dd-MMM-yyyy").format(mDate);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = "00:00";

        }

        return result;
    }

    /**
     * Same layout as getTodayDate but for a given instant, with a space in place of the comma.
     */
    public static String getDateEEEEddMMMMyyyy(long lastSyncDate) {
        String result = "";

        try {

            Date mDate = new Date(lastSyncDate);

            result = new SimpleDateFormat("EEEE" + " " + "dd MMMM yyyy").format(mDate);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = "00:00";

        }

        return result;
    }
    /**
     * Hour of day, 0 to 23, in the default time zone. The String form throws NumberFormatException
     * on non-numeric text, while the L variant takes the number directly.
     */
    public static int getIntHoursFromUnixTime(String lastSyncDate) {
        long pres_date = Long.parseLong(lastSyncDate);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(pres_date);

        int hours = c.get(Calendar.HOUR_OF_DAY);
        return hours;
    }

    public static int getIntHoursFromUnixTimeL(long lastSyncDate) {
        long pres_date =lastSyncDate;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(pres_date);

        int hours = c.get(Calendar.HOUR_OF_DAY);
        return hours;
    }



    /**
     * Day of month from 1, and below it the full year, both in the default time zone.
     */
    public static int getIntDayOfMonthFromUnixTime(long lastSyncDate) {
        long pres_date =lastSyncDate;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(pres_date);

        int day = c.get(Calendar.DAY_OF_MONTH);
        return day;
    }
    public static int getIntYearFromUnixTime(long lastSyncDate) {
        long pres_date =lastSyncDate;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(pres_date);

        int year = c.get(Calendar.YEAR);
        return year;
    }

    /**
     * Calendar.MONTH is zero-based: January returns 0 and December 11, so add 1 before showing it.
     */
    public static int getIntMonthOfYearFromUnixTime(long lastSyncDate) {
        long pres_date =lastSyncDate;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(pres_date);

        int month = c.get(Calendar.MONTH);
        return month;
    }


    /**
     * Minute of the hour, 0 to 59, in the default zone, with the same String and L split as the
     * hour helpers.
     */
    public  static int getIntMinutesFromUnixTime(String lastSyncDate) {
        long pres_date = Long.parseLong(lastSyncDate);

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(pres_date);

        int minutes = c.get(Calendar.MINUTE);

        return minutes;
    }


    public static int getIntMinutesFromUnixTimeL(long lastSyncDate) {
        long pres_date =lastSyncDate;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(pres_date);

        int minutes = c.get(Calendar.MINUTE);

        return minutes;
    }



        /**
         * Returns, as text, the milliseconds from midnight to the clock time in momentstarttime,
         * plus deltastarttime. momentstarttime must have one leading character before HH:mm, as in
         * "+08:30", the shape getDiffTimeHM returns. Example: "+08:30" with delta "60000" gives
         * 8.5 h = 30,600,000 ms plus 60,000, so "30660000". A non-numeric delta throws
         * NumberFormatException, and text that does not form yyyy-MM-dd HH:mm throws
         * ParseException.
         */
        public static String unixtimeAddDeltaTime(String momentstarttime, String deltastarttime) throws ParseException {
        String result = "";
        String dtStart = "";
        String dateFormat = "yyyy-MM-dd HH:mm";
        long date = 0;
        SimpleDateFormat idf = new SimpleDateFormat(dateFormat);
        try {
            long todaydate = 1000 * tools.getMidnightTime();
            Date mDate = new Date(todaydate);


            dtStart = idf.format(mDate);
            // substring(0, 11) keeps "yyyy-MM-dd " with its trailing space, and substring(1) drops
            // the first character of momentstarttime, so the result reads as today's date at that
            // time.
            dtStart = dtStart.substring(0, 11).concat(momentstarttime.substring(1));

        } catch (NumberFormatException e) {
            e.printStackTrace();
            dtStart = "00:00";

        }

        date = idf.parse(dtStart).getTime();

        Long long_X_Axis_001_Delta_Time = Long.parseLong(deltastarttime);
        // Subtracting midnight in milliseconds leaves only the offset into the day before the
        // delta is added.
        result = Long.toString(date - (1000 * tools.getMidnightTime()) + long_X_Axis_001_Delta_Time);
        return result;
    }

    /**
     * Keeps the date and seconds of oldstartdate and replaces the hour and minute with
     * newHHMMMomentStart, which must be "HH:mm". substring(16, 19) is the ":ss" part, and
     * substring(0, 11) is the date with its trailing space. Example: an old start at 14:05:37 with
     * "09:15" gives that day at 09:15:37 as epoch milliseconds. The old milliseconds are lost
     * because the format has none.
     */
    public static String momentstartdatereplacedHHMM(String newHHMMMomentStart, String oldstartdate) throws ParseException {
        String result = "";
        String dtStart = "";
        String concappendday = "";
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        long date = 0;
        SimpleDateFormat idf = new SimpleDateFormat(dateFormat);
        try {

            Date mDate = new Date(Long.parseLong(oldstartdate));


            dtStart = idf.format(mDate);



            String seconds = dtStart.substring(16, 19);


            concappendday = dtStart.substring(0, 11);
            dtStart = concappendday.concat(newHHMMMomentStart).concat(seconds);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Non-numeric oldstartdate lands here. "00:00" does not match the format, so the parse
            // below throws ParseException to the caller.
            dtStart = "00:00";

        }

        date = idf.parse(dtStart).getTime();


        result = Long.toString(date);
        return result;

    }

    /**
     * Truncates an epoch-millisecond string to the start of its minute. It formats the value to
     * text, keeps "yyyy-MM-dd HH:mm", appends ":00" and parses it back. Example: 12:34:56.789
     * becomes 12:34:00.000; the milliseconds go too because the format has none. Non-numeric input
     * ends in a ParseException, as in momentstartdatereplacedHHMM.
     */
    public static String roundToZeroSec(String pdate) throws ParseException {
        String result = "";
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        long date = 0;
        String dtStart = "";
        SimpleDateFormat idf = new SimpleDateFormat(dateFormat);
        try {

            date =  Long.parseLong(pdate);
            Date mDate = new Date(date);

            dtStart = idf.format(mDate);
            dtStart = dtStart.substring(0, 16).concat(":00");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            dtStart = "00:00";

        }

        date = idf.parse(dtStart).getTime();


        result = Long.toString(date);
        return result;

    }


    /**
     * Long version of roundToZeroSec: the same text round trip, returning the start of the minute
     * as a long.
     */
    public static long roundToZeroSeclong(long pdate) throws ParseException {
        long result = 0;
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        long date = 0;
        String dtStart = "";
        SimpleDateFormat idf = new SimpleDateFormat(dateFormat);
        try {

            date =  pdate;
            Date mDate = new Date(date);

            dtStart = idf.format(mDate);
            dtStart = dtStart.substring(0, 16).concat(":00");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            dtStart = "00:00";

        }

        date = idf.parse(dtStart).getTime();


        result = date;
        return result;

    }

    /**
     * Sorts the given list in place with MomentDisplay.starttimeComparator and returns the same
     * list object, so callers holding the argument see the new order too.
     */
    public static ArrayList<MomentDisplay> getSortedMomentByStartdate(ArrayList<MomentDisplay> momentlistRaw) {
        Collections.sort(momentlistRaw, MomentDisplay.starttimeComparator);

        return momentlistRaw;
    }

   /**
    * In-place ascending sort by activity id; the returned list is the argument itself.
    */
   public static ArrayList<Activityts3Display> getSortedActivityByactivityid(ArrayList<Activityts3Display> activitylistRaw) {
            Collections.sort(activitylistRaw, new Comparator<Activityts3Display>() {
                @Override
                public int compare(Activityts3Display r1, Activityts3Display r2) {
                    return r1.getActivityid()-r2.getActivityid() ;
                }
            });

        return activitylistRaw;
    }


    /**
     * In-place sort with LocationDisplay.distanceComparator; returns the argument.
     */
    public static ArrayList<LocationDisplay> getSortedLocationbydistance(ArrayList<LocationDisplay> list) {
        Collections.sort(list, LocationDisplay.distanceComparator);

        return list;
    }

    // the last element of the array is left out
    public static String BuildXmlArray(String[] ListToBePresent, String np_tag) {
        // Example: {"a", "b", ""} with tag "t" gives "<t>a</t><t>b</t>". A one-element or empty
        // array gives "", because the loop bound is length - 2.
        String result = "";
        for (int i = 0; i <= ListToBePresent.length - 2; i++) {
            result = result.concat("<" + np_tag + ">" + ListToBePresent[i] + "</" + np_tag + ">");
        }

        return result;
    }



    /**
     * With np_objecttype 0, each Uri's full string form goes into a tag. With any other value only
     * the last path segment is used, through splitAndroidPathFile, so a path ending in
     * /img/photo.jpg gives the tag content photo.jpg.
     */
    public static String BuildXmlArrayWithType(List<Uri> ListToBePresent, String np_tag,int np_objecttype) {
        String result = "";
        ArrayList<String> subtypeformimgsend = new ArrayList<String>();
        if (np_objecttype == 0) {
            for (int i = 0; i <= ListToBePresent.size() - 1; i++) {
                result = result.concat("<" + np_tag + ">" + String.valueOf(ListToBePresent.get(i)) + "</" + np_tag + ">");
            }

        }
        else {
            for (int i = 0; i <= ListToBePresent.size() - 1; i++) {
                result = result.concat("<" + np_tag + ">" + tools.splitAndroidPathFile(ListToBePresent.get(i).getPath(),"") + "</" + np_tag + ">");
                subtypeformimgsend.add(Integer.toString(i));
            }

        }

        return result;
    }

    /**
     * Wraps every string in the tag, unlike BuildXmlArray, which leaves out the last element.
     */
    public static String BuildXmlArrayWithTypeString(List<String> ListToBePresent, String np_tag) {
        String result = "";

        for (int i = 0; i <= ListToBePresent.size() - 1; i++) {
            result = result.concat("<" + np_tag + ">" + ListToBePresent.get(i) + "</" + np_tag + ">");
        }

        return result;
    }

    /**
     * Returns the text after the last "/": "/a/b/c.jpg" gives "c.jpg". String.split drops trailing
     * empty strings, so "a/b/" gives "b". "/" splits into an empty array and is returned
     * unchanged, and text without "/" comes back whole.
     */
    public static String splitAndroidPathFile(String str, String separator)
    {
        String result=str;
        String[] spiltArray = str.split("/");
         if (spiltArray.length > 0)
             result =  spiltArray[spiltArray.length - 1];
        return result;
    }



    /**
     * Joins the array with the fixed delimiter string that derialize splits on. An element
     * containing that delimiter would come back as extra pieces, and null elements become the text
     * "null".
     */
    public static String serialize(String[] thearray)
    {
        return TextUtils.join("#a1r2ra5yd2iv1i9der", thearray);
    }

    // Deserialization
    public static String[] derialize(String thestring)
    {
        // String.split treats the delimiter as a regular expression and drops trailing empty
        // strings, so serialize of {"a", ""} comes back as {"a"}.
        return thestring.split("#a1r2ra5yd2iv1i9der");
    }

    /**
     * Cancels the notification posted with this id and no tag.
     */
    public static void cancelNotification(Context mcContext, int notifyId) {
        NotificationManager manager = (NotificationManager) mcContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId);
    }

    // marks consecutive messages with the same direction: 2 for repeated 0, 3 for repeated 1
    public static ArrayList<MessageDirectionChange> getFirstDirectionChange(ArrayList<MessageDirectionChange> messagelist) {
        // Each element is replaced by a new object holding only direction and changed, so the
        // other fields of the incoming messages are not carried over. Example: directions 0, 0, 1,
        // 1, 0 give changed values 0, 2, 1, 3, 0. An empty list is returned untouched. Comparing
        // with get(i - 1) after it was replaced still works, because the replacement keeps its
        // direction.
        if (messagelist.size() >= 1) {
            MessageDirectionChange first = new MessageDirectionChange();
            first.setDirection(messagelist.get(0).getDirection());
            first.setChanged(messagelist.get(0).getDirection());
            messagelist.set(0, first);
            for (int i = 1; i <= messagelist.size() - 1; i++) {
                MessageDirectionChange change = new MessageDirectionChange();
                if (messagelist.get(i).getDirection() == 0 && messagelist.get(i - 1).getDirection() == 0) {
                    change.setDirection(messagelist.get(i).getDirection());
                    change.setChanged(2);
                    messagelist.set(i, change);
                } else if (messagelist.get(i).getDirection() == 1 && messagelist.get(i - 1).getDirection() == 1) {
                    change.setDirection(messagelist.get(i).getDirection());
                    change.setChanged(3);
                    messagelist.set(i, change);
                } else {
                    change.setDirection(messagelist.get(i).getDirection());
                    change.setChanged(messagelist.get(i).getDirection());
                    messagelist.set(i, change);
                }
            }
        }
        return messagelist;
    }

    /**
     * Short toast centred on the screen instead of at the default bottom position.
     */
    public static void displayToast(Context mcContext, String mesageToShow) {
        Toast toast = Toast.makeText(mcContext, mesageToShow, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Maps the country of the default locale, not its language, to a three-letter code. Any
     * country not listed, including an empty one, gives "eng". Example: a device set to Germany
     * gives "ger".
     */
    public static String getMarcCodeFromCountryDefault() {
        String country = Locale.getDefault().getCountry();
        String result = "eng";
        switch (country) {
            case "IT":
                result = "ita";
                break;
            case "NL":
                result = "dut";
                break;
            case "DE":
                result = "ger";
                break;
            case "UK":
                result = "eng";
                break;
            case "CY":
                result = "tur";
                break;
            default:
                break;
        }
        return result;
    }

    // 1 = wifi, 2 = mobile, 0 = none
    public static int checkWifiOrMobileConnected(Context mcContext) {
        // Only the type of the active network is checked, not whether it is connected. Other
        // types, such as Ethernet or VPN, return 0.
        ConnectivityManager mgr = (ConnectivityManager) mcContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = mgr.getActiveNetworkInfo();
        if (ni != null) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI)
                return 1;
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
                return 2;
        }
        return 0;
    }

    /**
     * Stores data in StatDef for a later checkDataOptionAndSend call. optiontype 1 keeps the
     * history and event arrays by reference, 2 keeps a shallow copy of the asset list, and any
     * other value stores nothing.
     */
    public static void prepareTaskOptionToSend(String[] paramshistory, String[] paramsevent,
            ArrayList<AssetDisplay> assetlist, int optiontype) {
        if (optiontype == 1) {
            StatDef.paramshistory = paramshistory;
            StatDef.paramsevent = paramsevent;
        } else if (optiontype == 2) {
            StatDef.assetmerged = (ArrayList) assetlist.clone();
        }
    }

    /**
     * Queues the task status first, then sends whatever prepareTaskOptionToSend left in StatDef.
     * Each part has its own try, so one failure does not stop the others. The status is "7" only
     * when taskstatus is "7"; any other value becomes "3", and so does null, which throws inside
     * the first try.
     */
    public static void checkDataOptionAndSend(Context mcContext, String taskid, String taskstatus) {
        String status = "3";
        try {
            if (taskstatus.equals("7"))
                status = "7";
        } catch (Exception e) {
        }
        addToqueue(mcContext, taskid, status);
        StatDef.isTaskCompleted = true;
        try {
            // An array is sent only when element 2 is not the text "null". After sending it is
            // replaced by a new String[8] whose elements are null, so the next check throws and is
            // caught, and nothing is sent again until new arrays are stored.
            if (StatDef.paramshistory != null && !StatDef.paramshistory[2].equals("null")) {
                new PackageHistoryInsert().InsertInDB(mcContext, StatDef.paramshistory);
                StatDef.paramshistory = new String[8];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (StatDef.paramsevent != null && !StatDef.paramsevent[2].equals("null")) {
                new PackageHistoryInsert().InsertPackageEvent(mcContext, StatDef.paramsevent);
                StatDef.paramsevent = new String[8];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The asset list is cleared after sending, so a second call with no new assets sends
            // nothing.
            if (!StatDef.assetmerged.isEmpty()) {
                new ActivityTaskDetails().assetSend(mcContext, StatDef.assetmerged, taskid);
                StatDef.assetmerged.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a status change in two places: a new event row with eventid "2", stamped in fld7
     * with now plus 10 ms, and the taskstatus and taskstatusmodified of the task row, with the
     * same stamp. Counters, StatDef.tasklist, DatabaseOperation and GetMoments are refreshed after
     * both writes. TaskQueueCheck later finds these event rows by eventid, the fld6 status and the
     * fld2 task id.
     */
    public static void addToqueue(Context mcContext, String taskid, String taskstatus) {
        long timestamp = System.currentTimeMillis() + 10L;
        ContentValues values = new ContentValues();
        values.put("eventid", "2");
        // fld5 and fld3 come from the vehicleid and fld3 keys of the project store, which are ""
        // if they were never saved.
        values.put("fld5", LoadProjectPreferences(mcContext, "vehicleid"));
        values.put("fld2", taskid);
        values.put("fld3", LoadProjectPreferences(mcContext, "fld3"));
        values.put("fld4", "0");
        values.put("fld6", taskstatus);
        values.put("fld7", Long.toString(timestamp));
        values.put("fld8", "0");
        values.put("fld11", "0");
        values.put("fld9", "0");
        values.put("fld12", "0");
        values.put("fld10", "0");
        mcContext.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_EVENT, values);

        String[] args = {taskid};
        ContentValues taskValues = new ContentValues();
        taskValues.put("taskstatus", taskstatus);
        taskValues.put("taskstatusmodified", Long.toString(timestamp));
        mcContext.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_TASK, taskValues, "taskid =?", args);

        new GetCounterTaskMsg().getCounterTaskTodo(mcContext, 0);
        GetAllTask task = new GetAllTask();
        // The shared list is cleared and then replaced by a new query result, so code still
        // holding the old list object sees it empty.
        StatDef.tasklist.clear();
        StatDef.tasklist = task.getAllTaskDisplays1(mcContext, "ASC", 2);
        new DatabaseOperation().updateTaskStatus(mcContext, taskid, taskstatus);
        new GetMoments().updateTaskStatus(mcContext);
    }

    /**
     * Generic variant: the caller supplies the event id and fields, fld5 is empty, and a failed
     * insert is only logged. addToqueue, by contrast, lets exceptions through and also updates the
     * task row.
     */
    public static void addToqueueGeneric(Context mcContext, String eventid, String fld2, String fld3, String fld4, String fld6) {
        long timestamp = System.currentTimeMillis() + 10L;
        ContentValues values = new ContentValues();
        values.put("eventid", eventid);
        values.put("fld5", "");
        values.put("fld2", fld2);
        values.put("fld3", fld3);
        values.put("fld4", fld4);
        values.put("fld6", fld6);
        values.put("fld7", Long.toString(timestamp));
        values.put("fld8", "0");
        values.put("fld11", "0");
        values.put("fld9", "0");
        values.put("fld12", "0");
        values.put("fld10", "0");
        try {
            mcContext.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_EVENT, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //ASYNCTASK
    static class TokenTask extends AsyncTask<Void, Void, String[] > {

        /**
         * Fetches a session token in the background from the URL that getToken left in
         * tools.jsonRequest, and stores res[1] under "token" in the project store. On any
         * exception it returns null and leaves the stored token unchanged.
         */
        private Context myCtx;

        public TokenTask(Context mcContext) {
            myCtx = mcContext;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String[]  doInBackground(Void... paramsV) {
            String[] res = null;
            try {

                // TokenTask passes 6 here and RemoveSessionTask passes 7, both with the same two
                // static fields.
                res = ParseObject.getObject(tools.jsonRequest, tools.jsonName, 6);
                // A null result, or one shorter than two entries, throws here and the task returns
                // null without touching the store.
                tools.SaveProjectPreferences(myCtx, "token", res[1]);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return res;


        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
        }

    }
    //ASYNCTASK
    static class RemoveSessionTask extends AsyncTask<Void, Void, String[] > {

        /**
         * Sends the kill request that removeSession built in tools.jsonRequest. An exception is
         * logged and whatever result was obtained is still returned. onPostExecute sets
         * SESSIONREMOVED only when result[0] is "success"; a null or empty result throws there and
         * is ignored.
         */
        private Context myCtx;

        public RemoveSessionTask(Context mcContext) {
            myCtx = mcContext;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String[]  doInBackground(Void... paramsV) {
            String[] res = null;
            try {

                res = ParseObject.getObject(tools.jsonRequest, tools.jsonName, 7);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;


        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            try{
                if (result[0].equals("success")){
                    tools.SaveBooleanProjectPreferences(myCtx, "SESSIONREMOVED", true);
                }
            } catch(Exception e){

            }

        }

    }


    /**
     * Starts a token request through PostTokenTask. USERNAME and PASSWORD from the default
     * preferences are Base64-encoded into an XML routine call whose options mark both fields as
     * encoded. The URL and body go into the static requestString and postData, which the task
     * reads in the background. starttime and stoptime both start at now; the task overwrites
     * stoptime when the reply arrives, to log the delay.
     */
    public static void postToken(Context mcContext)  {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcContext);
        String username = sharedPreferences.getString("USERNAME", "");
        String password = sharedPreferences.getString("PASSWORD", "");
        String ver="YOUR_APP_ID";
        String versionName = tools.displayVersionName(mcContext);
        long starttime = 0, stoptime = 0;
        starttime = System.currentTimeMillis();
        stoptime = System.currentTimeMillis();
        String urlbyosversion = tools.getUrlbyosversion(mcContext);

        // getBase64encoded uses Base64.DEFAULT, which ends its output with a newline, so each
        // encoded value inside the XML ends with a line break.
        String passwordbase64=tools.getBase64encoded(password);
        String usernamebase64=tools.getBase64encoded(username);

        requestString = urlbyosversion + "InitializeSession";
        postData = String.format("<_routines>" +
                "<_routine><_name>InitializeSession</_name>" +
                "<_arguments><login>%s</login><password>%s</password> <appId>%s</appId> <appVersion>%s</appVersion> </_arguments> " +
                "<_options> <_encoding field=\"login\" isentry=\"1\">1</_encoding> <_encoding field=\"password\" isentry=\"1\">1</_encoding> </_options> " +
                "</_routine> <_returnType>json</_returnType> </_routines>" , usernamebase64,passwordbase64,ver,versionName);

        PostTokenTask asyncObjectToken;

        asyncObjectToken = new PostTokenTask(mcContext, starttime, stoptime);
        asyncObjectToken.execute();

    }

    /**
     * Posts the InitializeSession body and stores the returned token. asyncObject is set to this
     * in onPreExecute so the timer can check the task's status and cancel it.
     */
    static class PostTokenTask extends AsyncTask<Void, Void, String> {

        private Context myCtx;
        private long starttime, stoptime;

        public PostTokenTask asyncObject;


        public PostTokenTask(Context mcContext, long starttime, long stoptime) {
            myCtx = mcContext;
            this.starttime = starttime;
            this.stoptime = stoptime;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            asyncObject = this;

            // CountDownTimer creates a Handler, which needs a Looper on the current thread; this
            // prepares one when the thread has none.
            if(Looper.myLooper() == null){
                Looper.prepare();
            }
            // cancel the request if it is still running after 1.5 seconds
            new CountDownTimer(1500, 500) {

                public void onTick(long millisUntilFinished) {
                }

                // If the timer fires while the task is still RUNNING, the task is cancelled with
                // interruption and the stored token is cleared. A cancelled AsyncTask does not
                // call onPostExecute, so no token from this request is saved.
                public void onFinish() {
                    if (asyncObject.getStatus() == AsyncTask.Status.RUNNING) {
                        asyncObject.cancel(true);
                        tools.SaveProjectPreferences(myCtx, "token", "");
                        if (StatDef.LOG_ENABLED) {
                            logger.addRecordToLog("CANCEL TASK " + "TOKEN" + " TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
                            logger.addRecordToLog("TOKEN: " + "NULL ");
                        }
                    }
                }
            }.start();



        }


        @Override
        protected String doInBackground(Void... paramsV) {
            String ResultToken = null;
            String ResultJSON = null;
            try {
                // Reads success.token from the JSON reply. A missing key, invalid JSON or a
                // network error all go to the catch, which clears the stored token and returns
                // null.
                ResultJSON = ConnectClient.PostData(tools.requestString, tools.postData);
                tools.jObj = new JSONObject(ResultJSON);
                JSONObject jSuccess = tools.jObj.getJSONObject("success");
                ResultToken = jSuccess.getString("token");
                stoptime = System.currentTimeMillis();
                long diff = stoptime - starttime;
                if (StatDef.LOG_ENABLED) {
                    logger.addRecordToLog("DELAY " + "TOKEN" + " TIMESTAMP: " + diff);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (StatDef.LOG_ENABLED) {
                    logger.addRecordToLog("ASYNC EXCEPTION " + "TOKEN" + " TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
                    logger.addRecordToLog("TOKEN: " + "NULL ");
                }
                tools.SaveProjectPreferences(myCtx, "token", "");
                return null;

            }
            return ResultToken;


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String oldtoken = null;
            // Nothing is stored when there is no connection at this moment, even if a token
            // arrived.
            if (tools.IsInternet(myCtx)) {
                try {
                    // a different token was stored before: close that session first
                    if (!result.equals(tools.LoadProjectPreferences(myCtx, "token")) && !(tools.LoadProjectPreferences(myCtx, "token").equals(""))) {
                        oldtoken = tools.LoadProjectPreferences(myCtx, "token");
                        tools.removeSession(myCtx, oldtoken);
                    }
                    tools.SaveProjectPreferences(myCtx, "token", result);
                    if (StatDef.LOG_ENABLED) {
                        logger.addRecordToLog("GET TOKEN " + "TOKEN" + " TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
                        logger.addRecordToLog("TOKEN: " + "RECEIVED");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }

    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, which wraps long output and ends it with a
     * newline: "abc" gives "YWJj" followed by a newline. encodeStringToBase64 below produces the
     * same output.
     */
    public static String getBase64encoded(String textToEncode){
        String base64EncodedString = "";
        try {
            byte[] binaryTextToEncode;
            binaryTextToEncode = textToEncode.getBytes("UTF-8");
            base64EncodedString = Base64.encodeToString(binaryTextToEncode, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64EncodedString;
    }
    public static String encodeStringToBase64(String stringToEncode) {
        //byte array of the converted string
        byte[] arr = new byte[0];
        try {
            arr = stringToEncode.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encoded = Base64.encodeToString(arr, Base64.DEFAULT);
        return encoded;
    }

    /**
     * Always returns "" at once; the token arrives later, when TokenTask stores it under "token".
     * The GET URL carries the URL-encoded login and password and the server taken from DBSERVER.
     * The default here is the https address at every API level, unlike getUrlbyosversion.
     */
    public static String getToken(Context mcContext) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcContext);
        String result = "";
        String syslogin = sharedPreferences.getString("USERNAME", "");
        String syslpassword_pre = sharedPreferences.getString("PASSWORD", "");
        String dbserver = sharedPreferences.getString("DBSERVER", "https://webservice.fleetservice.example/Service/");


        String syslpassword = "";
        try {
            syslogin = URLEncoder.encode(syslogin, "UTF-8");
            syslpassword = URLEncoder.encode(syslpassword_pre, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        jsonRequest = dbserver + "InitializeSession" + "?login=" + syslogin + "&password=" + syslpassword + "&isToken=1&timeout=60&returnType=json&appId=YOUR_APP_ID&appVersion=" + StatDef.VERSION;

        result = "";
        jsonName = "success";

        TokenTask asyncObjectToken = new TokenTask(mcContext);
        asyncObjectToken.execute();
        return result;
    }


    /**
     * Returns the installed versionName, or "--" if the package lookup fails.
     */
    private static String displayVersionName(Context mcContext)
    {
        String packageName= mcContext.getPackageName();
        String versionName= "--";
        try
        {
            final PackageManager pm = mcContext.getPackageManager();
            final PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionName=pi.versionName;
        }
        catch (final android.content.pm.PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Formats one minus two. Days are whole days and minutes are taken modulo 60, but hours count
     * the whole difference. Example: 26 h 5 min gives "1 d:26 h:5", 90 min gives "1h:30", and 45
     * min gives "45". A negative difference truncates days and hours toward zero, so only the
     * minutes part is printed.
     */
    public static String getDiffDate(Date one, Date two) {

        long diff = one.getTime() - two.getTime();

        long days = TimeUnit.MILLISECONDS.toDays(diff);

        long hours = TimeUnit.MILLISECONDS.toHours(diff);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff) % 60;

        String result = "";
        if (days > 0)
            result = String.format("%d d:%d h:%d", days, hours, minutes);
        else {
            if (hours > 0)
                result = String.format("%dh:%d", hours, minutes);
            else
                result = String.format("%d", minutes);
        }
        return  result;

    }

    /**
     * Returns the index of taskid in the list from getAllTaskDisplays1 with "ASC" and 2, the same
     * query addToqueue uses for StatDef.tasklist. A task not in the list returns 0, the same as
     * the first position. A non-numeric taskid throws NumberFormatException.
     */
    public static int getItempositionfromTaskid(Context mcContext, final String taskid) {
        GetAllTask task = new GetAllTask();
        int result = 0;
        int taskint = Integer.parseInt(taskid);
        ArrayList<TaskDisplay> taskListDisplay;

        taskListDisplay = task.getAllTaskDisplays1(mcContext, "ASC", 2);
        for (int i=0;i<=taskListDisplay.size()-1;i++) {
            if (taskListDisplay.get(i).getTaskid() == taskint) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Builds the kill URL with the stored token, starts RemoveSessionTask, clears the stored token
     * at once and returns the old value. The URL is fixed before the token is cleared, so the task
     * still closes the old session.
     */
    public static String removeSession(Context mcContext) {
        String result = "";
        result = LoadProjectPreferences(mcContext, "token");
        String urlbyosversion = getUrlbyosversion(mcContext);
        jsonRequest = urlbyosversion + "killSession" + "?token=" + result + "&returnType=json";
        jsonName = "success";

        RemoveSessionTask asyncRemoveSessionTask = new RemoveSessionTask(mcContext);
        asyncRemoveSessionTask.execute();

        SaveProjectPreferences(mcContext, "token", "");
        return result;
    }
    /**
     * Like removeSession(Context) but leaves the stored token in place. The URL is built from the
     * stored token, which PostTokenTask relies on by calling this before it saves the new one.
     */
    public static void removeSession(Context mcContext, final String oldToken) {
        String result = "";
        result = tools.LoadProjectPreferences(mcContext, "token");
        String urlbyosversion = getUrlbyosversion(mcContext);
        String dbserver = urlbyosversion;
        jsonRequest = dbserver + "killSession" + "?token=" + result + "&returnType=json";
        jsonName = "success";

        RemoveSessionTask asyncRemoveSessionTask = new RemoveSessionTask(mcContext);
        asyncRemoveSessionTask.execute();
    }

    /**
     * Distance in metres from Location.distanceTo, which works on the WGS84 ellipsoid, widened
     * from float to Double.
     */
    public static Double calcDistanceFromCoordinates(double source_pos_latitude, double source_pos_longitude, double nearest_pos_latitude, double nearest_pos_longitude){
        Location locA = new Location("locationA");
        locA.setLatitude(source_pos_latitude);
        locA.setLongitude(source_pos_longitude);
        Location locB = new Location("locationA");
        locB.setLatitude(nearest_pos_latitude);
        locB.setLongitude(nearest_pos_longitude);
        return (double) locA.distanceTo(locB);
    }

    /**
     * Shows a one-button dialog with no title bar, built on the activity gblact because a Dialog
     * needs an activity window. The button only dismisses the dialog.
     */
    public static void showGenericDialog(Context mcContext, final Activity gblact,String confirmationsubject, String confirmationmessage) {

        final Dialog npDialog = new Dialog(gblact);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_genericonebutton);

        TextView textsubject = (TextView) npDialog.findViewById(R.id.dialog_title1);
        textsubject.setText(confirmationsubject);
        TextView textrawmsg = (TextView) npDialog.findViewById(R.id.dlg_messagetext);

        textrawmsg.setText(confirmationmessage);


        Button btn = (Button) npDialog.findViewById(R.id.setBtn);


        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    npDialog.dismiss();
            }
        });

        npDialog.show();

    }


    /**
     * Turns one implicit broadcast into explicit ones. queryBroadcastReceivers lists the
     * manifest-declared receivers that match the intent, and each gets a copy with its component
     * set. Receivers registered only at run time are not in that list and get nothing from this
     * method.
     */
    public static void sendImplicitBroadcast(Context ctx, Intent i) {
        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

        for (ResolveInfo resolveInfo : matches) {
            Intent explicit = new Intent(i);
            ComponentName cn =
                    new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                            resolveInfo.activityInfo.name);

            explicit.setComponent(cn);
            ctx.sendBroadcast(explicit);
        }
    }
    /**
     * Parses a time in the form yyyy-MM-ddTHH:mm:ss with a numeric zone into epoch milliseconds,
     * returned as text. If that fails, the pattern with six fraction digits is tried; if both fail
     * the result is "0".
     */
    public static String dateFromPushservice(String pDate)
    {
        long todaydate=0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        try {
            todaydate = simpleDateFormat.parse(pDate).getTime();
        } catch (ParseException ex) {

            // try again with microseconds
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ");
            try {
                todaydate = simpleDateFormat.parse(pDate).getTime();
                ex.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return Long.toString(todaydate);
    }

    /**
     * Removes every "-" and ":" and keeps the first 15 characters before calling
     * dateFromPushservice. Null input, or text shorter than 15 characters after removal (which
     * makes substring throw), returns the fixed constant in todaydate.
     */
    public static String preDateFromPushservice(String pDate)
    {
        String todaydate="1539770401000";
        try{
            if (pDate!=null)
                todaydate = dateFromPushservice(pDate.replace("-", "").replace(":", "").substring(0,15));
        }catch (Exception e) {
            e.printStackTrace();
        }
        return todaydate.toString();
    }

    /**
     * True only when getExternalFilesDirs returns at least two entries and the first two are
     * non-null; an entry is null when its volume is not available.
     */
    public static boolean isSDPresent(Context mcContext) {

        // one entry for each mount point of external storage
        boolean result = false;

        File[] storageDirectories = ContextCompat.getExternalFilesDirs(mcContext, null);
        if (storageDirectories.length > 1) {
            if ( (storageDirectories[0] != null) && ( storageDirectories[1] != null )	)
                result = true;
        }

        return result;
    }
    /**
     * Lists storage volumes through StorageManager.getVolumeList and StorageVolume methods called
     * by reflection, and returns the path of the first volume whose removable flag equals
     * is_removable. Returns null when no volume matches or when the reflection fails.
     */
    public static String getExternalStoragePath(Context mcContext, boolean is_removable) {

        StorageManager storageManager = (StorageManager) mcContext.getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageVolumeClazz = null;
        try {

            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (is_removable == removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } catch (InvocationTargetException e) {
            e.printStackTrace();

        } catch (NoSuchMethodException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Asks JobScheduler to run TestJobService between 1 and 3 seconds from now, with no other
     * constraints. The job id is always 0, so scheduling again replaces a pending job with that
     * id. Below API 21 nothing is scheduled.
     */
    public static void scheduleJob(Context context) {
        ComponentName serviceName = new ComponentName(context,
                TestJobService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
            builder.setMinimumLatency(1 * 1000);
            builder.setOverrideDeadline(3 * 1000);

            JobScheduler jobScheduler = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                jobScheduler = context.getSystemService(JobScheduler.class);
            } else {
                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            }
            jobScheduler.schedule(builder.build());
        }
    }


    /**
     * Reverses Base64 and then gzip. The input characters become bytes one to one through
     * ISO-8859-1 and are Base64-decoded; if more than 4 bytes remain they are gunzipped byte by
     * byte. The output bytes map back to characters the same one-to-one way, so multi-byte UTF-8
     * text comes out as separate Latin-1 characters. Four bytes or fewer give "". Bad Base64
     * throws IllegalArgumentException, and a bad gzip stream throws IOException.
     */
    public static String decompress(String str) throws IOException{
        String outStr = "";

        byte[] base = str.getBytes("iso8859-1");
        byte[] base64decodedBytes =Base64.decode(base,Base64.DEFAULT);
        if (base64decodedBytes.length > 4){
            GZIPInputStream reader = new GZIPInputStream(new ByteArrayInputStream( base64decodedBytes));

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int i = 0;
            while (i != -1){
                i = reader.read();
                if ( i != -1 )
                    os.write(i);
            }
            reader.close();
            os.close();
            outStr = os.toString("iso8859-1");
        }

        return outStr;
    }



    /**
     * Deletes each entry of dir whose lastModified, in milliseconds, plus the seconds argument
     * added directly, is before now. Each such entry is counted whether or not delete succeeds.
     * listFiles returns null when dir is not a readable directory, and the loop then throws
     * NullPointerException.
     */
    public static int deleteOldFiles(File dir, long seconds) {

        int count = 0;
        File list[] = dir.listFiles();

        for (File f : list) {
            Long time = f.lastModified();
            Long minsFromNow = time + seconds;
            if (minsFromNow < System.currentTimeMillis()) {
                f.delete();
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the rows of the generic table whose type equals p_type, by querying only that column
     * and reading the cursor's count.
     */
    public static int getCountRowQueued(Context mcContext,int p_type) {
        int noOfRows = 0;
        String[] projection = new String[] {
                "type",
        };

        String selection = "type =? ";
        String[] selectionArgs = { Integer.toString(p_type) };

        Cursor cursor = mcContext.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_GENERIC, projection, selection, selectionArgs, null);
        noOfRows=cursor.getCount();

        return noOfRows;
    }

    /**
     * Returns the number of rows that ContentResolver.delete removed for the given URI, where
     * clause and arguments.
     */
    public static int deleteRowGeneric(Context mcContext, String whereTable2, String args[], Uri belbelorUri) {

        int uri = mcContext.getContentResolver().delete(belbelorUri, whereTable2, args);
        return uri;
    }


    // converts a raw one-wire temperature value (Kelvin * 100) to Celsius
    static String convertFromOffsetValue(float sens) {
        // Values up to 21000 or from 37000 are forced to 0, which converts to -273.15 and is
        // returned as "0". The accepted range is therefore just above -63.15 to just below 96.85
        // degrees. Example: 29315 gives (29315 - 27315) / 100 = 20.0, returned as "20.0".
        float Celsiusfloat = sens;
        if (sens <= 21000 || sens >= 37000)
            Celsiusfloat = 0f;
        float converted = (Celsiusfloat - 27315) / 100;
        if (converted == -273.15f)
            return "0";
        return Float.toString(converted);
    }


    /**
     * Parses a buffer of fixed-layout records and appends one ContentValues per record that falls
     * within today to valuesArray, which is also returned. The data goes through a hex round trip
     * in StringTools with the separator, then into a Payload reader. The loop relies on each read
     * advancing the reader's index, which getIndex reports. One leading field is read and
     * discarded before the records start.
     */
    public static List<ContentValues> getrawdatacoordinates(Context mcContext, byte[] data, List<ContentValues> valuesArray) {

        byte[] separator = new byte[]{
                49
        };
        byte[] tripArray = StringTools.parseHex(StringTools.toHexString(data).trim(), separator);

        Payload tripPayload = new Payload(tripArray);
        int dlen = tripArray.length;

        tripPayload.readInt(1, 0);

        SensorDisplay sensorDisplay = new SensorDisplay();

        int step;
        // a is the position where the current record starts. It moves forward by however far the
        // reader advanced over that record, so records of different lengths are handled.
        for (int a = 0; a < dlen; a += step) {

            // GPS seconds since 2000-01-01 converted to unix milliseconds
            long ltest = (tripPayload.readLong(4, 0L) + 946684800L) * 1000L;

            // The fields after the timestamp are read only to move past them: two long fields and
            // an 11-length hex field.
            tripPayload.readLong(4, 0L);
            tripPayload.readLong(4, 0L);
            tripPayload.readStringHex(11);
            int temperaturRecord = tripPayload.readInt(1, 0);

            // The four sensor fields are read as longs and kept as floats for
            // convertFromOffsetValue.
            float sens1 = tripPayload.readLong(4, 0L);
            float sens2 = tripPayload.readLong(4, 0L);
            float sens3 = tripPayload.readLong(4, 0L);
            float sens4 = tripPayload.readLong(4, 0L);

            sensorDisplay.setTimestamp(Long.toString(ltest));
            sensorDisplay.setSensorvalue1(convertFromOffsetValue(sens1));
            sensorDisplay.setSensorvalue2(convertFromOffsetValue(sens2));
            sensorDisplay.setSensorvalue3(convertFromOffsetValue(sens3));
            sensorDisplay.setSensorvalue4(convertFromOffsetValue(sens4));

            ContentValues values1 = new ContentValues();
            // getMidnightTime is in seconds, so it is scaled to milliseconds before the window
            // check. A raw timestamp of 0 becomes 946684800000 ms.
            long startofday = tools.getMidnightTime();
            startofday = startofday * 1000;
            values1.put("SENSOR_HISTORY_UNIT_ID", LoadProjectPreferences(mcContext, "unitid"));
            values1.put("SENSOR_HISTORY_TIME_INDICATOR", sensorDisplay.getTimestamp());
            values1.put("SENSOR_HISTORY_SENSORDATA", "");
            values1.put("SENSOR_HISTORY_SENSOR1", sensorDisplay.getSensorvalue1());
            values1.put("SENSOR_HISTORY_SENSOR2", sensorDisplay.getSensorvalue2());
            values1.put("SENSOR_HISTORY_SENSOR3", sensorDisplay.getSensorvalue3());
            values1.put("SENSOR_HISTORY_SENSOR4", sensorDisplay.getSensorvalue4());

            // keep only today's records of the expected type
            if (ltest >= startofday && ltest <= startofday + 86400000 && temperaturRecord == 52) {
                // The window includes both ends, midnight and midnight plus 86,400,000 ms. Records
                // outside it or of another type are still read through, so the position stays in
                // step.
                valuesArray.add(values1);
            } else
                Log.d(LOG_TAG, "RAWDATA NOT IN SEQUENCE");

            // The rest of the record is skipped, with a length taken from the type value: for 52
            // this is 52 - 16 + 1 = 37.
            temperaturRecord -= 16;
            tripPayload.readStringHex(temperaturRecord + 1);

            // step is how far the reader moved over this record; the loop adds it to a.
            step = tripPayload.getIndex() - a;
            if (a == dlen) {
                a++;
            }
        }

        return valuesArray;
    }




    /**
     * Returns the task's taskstatus and taskstatusmodified, the pair that addToqueue writes.
     * Returns {"0", "0"} when the task is not found, and the last row read when several match.
     */
    public static String[] TaskStatusCheck(Context ctx, String taskid){


        String[] res = new String[] {
                "0", "0"
        };

        String[] projection = new String[]{
                "_id",
                "taskstatus",
                "taskstatusmodified",

        };

        String selection = "taskid =?";
        String[] selectionArgs = {taskid};
        Cursor cursor = null;
        cursor = ctx.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_TASK, projection, selection, selectionArgs, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                res[0] = cursor.getString(cursor.getColumnIndex("taskstatus"));
                res[1]  = cursor.getString(cursor.getColumnIndex("taskstatusmodified"));
            }
        }

        return res;
    }

    /**
     * Finds the queued status events that addToqueue wrote for this task with status "2", sorted
     * by fld7 ascending, and returns the fld7 stamp of the last (latest) row as a long. No match,
     * or a stamp that is not a number, gives 0.
     */
    public static long TaskQueueCheck(Context ctx, String taskid){
        long result = 0;
        String res = "";
        String[] projectionCustom = {"QUEUE-EMPTY",  "0", "99","0","0","0"};
        projectionCustom[0] = "MESSAGE-EMPTY";

        String[] projection = new String[]{
                "_id", "fld7", "fld6", "eventid", "fld2", "fld10", "fld8", "fld5", "fld4", "fld3", "fld11", "fld12"
        };

        String selection = "eventid =? AND fld6 =? AND fld2=? ";
        String[] selectionArgs = {"2", "2", taskid};
        String sortOrder = "fld7";

        Cursor cursor = ctx.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_EVENT, projection, selection, selectionArgs, sortOrder);

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
               res = cursor.getString(cursor.getColumnIndex("fld7"));
            }
            try {
                result = Long.parseLong(res);
            } catch (NumberFormatException e) {
            }

        }
        return result;
    }

    /**
     * Fills the first three slots with fld3, fld4 and fld6 of the latest event (by fld7) with the
     * given eventId for this task. The last two slots always stay "0", and all five are "0" when
     * nothing matches.
     */
    public static String[] remarkQueueCheck(Context ctx, String taskid, final String eventId){

        String[] result = new String[] {
                "0", "0", "0" ,"0", "0"
        };
        String selection;
        String[] projection = new String[] {
                "_id", "fld7", "fld6", "eventid", "fld2", "fld10", "fld8", "fld5", "fld4", "fld3", "fld11", "fld12"
        };

        String[] selectionArgs;

        selection = "eventid =?" + " AND " + "fld2=? " ;
        selectionArgs = new String[]{ eventId, taskid};
        String sortOrder = "fld7";


        Cursor cursor = ctx.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_EVENT, projection, selection, selectionArgs, sortOrder);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                result[0] = cursor.getString(cursor.getColumnIndex("fld3"));
                result[1] =  cursor.getString(cursor.getColumnIndex("fld4"));
                result[2] = cursor.getString(cursor.getColumnIndex("fld6"));

            }

        }
        return result;
    }


    /**
     * Builds a SuggestedResult for the saved home (type 1) or work location. When rows exist, the
     * distance is recalculated from the current position. Rows are read newest _id first and each
     * one overwrites the result, so the row with the lowest _id is returned. With no rows, a
     * placeholder with a prompt string, zero coordinates and an empty distance is returned, typed
     * 1 for homeorwork 1 and 2 for any other value.
     */
    public static SuggestedResult getHomeWorkdestination( Context ctx, SuggestedResult modelDestlocation, int homeorwork) {


        String[] projection = new String[] {
                "_id",
                "herelocationname",
                "herelocationaddress",
                "herelocationlat",
                "herelocationlng",
                "herelocationdist",
                "herelocationdistlong",
                "herelocationtype"
        };

        String selection =   "herelocationtype=? ";
        String[] selectionArgs = new String[]{String.valueOf(homeorwork)};
        String sortOrder = "_id DESC";
        Cursor cursor =   ctx.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_HERELOC, projection, selection, selectionArgs, sortOrder);
        SuggestedResult newSuggestedResult = new SuggestedResult();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                String locationname = cursor.getString(cursor.getColumnIndex("herelocationname"));
                String address = cursor.getString(cursor.getColumnIndex("herelocationaddress"));
                Double destlat = cursor.getDouble(cursor.getColumnIndex("herelocationlat"));
                Double destlng = cursor.getDouble(cursor.getColumnIndex("herelocationlng"));
                String distance = cursor.getString(cursor.getColumnIndex("herelocationdist"));
                Double distLongdist = cursor.getDouble(cursor.getColumnIndex("herelocationdistlong"));
                int hometype = cursor.getInt(cursor.getColumnIndex("herelocationtype"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));



                 GeoCoordinate destcoordinate = new GeoCoordinate(destlat, destlng);
             GeoCoordinate positon = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
                // without a valid position fall back to the timesheet start coordinates
                if (positon == null || (!positon.isValid()) ){
                    // Slots 7 and 8 of StatDef.timesheetArray must hold numeric text, or
                    // parseDouble throws.
                    Double startLatitude = Double.parseDouble(StatDef.timesheetArray[7]);
                    Double startLongitude = Double.parseDouble(StatDef.timesheetArray[8]);
                    positon = new GeoCoordinate(startLatitude, startLongitude);
                }
                // distanceTo is in metres. The label shows kilometres with one decimal and the
                // locale's grouping: 12,345.6 m gives "12.3km" and 1,234,567 m gives "1,234.6km"
                // in an English locale, while zero gives "0km".
                distLongdist = destcoordinate.distanceTo(positon);
                if (((Double)distLongdist) > 0)
                    distance = String.format("%1$,.1f", (Double) (distLongdist / 1000));
                else
                    distance = "0";

                newSuggestedResult = new SuggestedResult();
                newSuggestedResult.setHighlightedtitle(locationname);
                newSuggestedResult.setVicinity(address);
                newSuggestedResult.setDestlat(destlat);
                newSuggestedResult.setDestlng(destlng);
                newSuggestedResult.setDistance(distance.concat("km"));
                newSuggestedResult.setDestdist(distLongdist);
                newSuggestedResult.setDesttype(hometype);
            }
        } else {

            Context context = ctx;
            String locationname;
            String address;
            if (homeorwork == 1) {
                address =  context.getResources().getString(R.string.addhomeloc);
                locationname = "Home";
                newSuggestedResult.setHighlightedtitle(locationname);
                newSuggestedResult.setVicinity(address);
                newSuggestedResult.setDesttype(1);
            }
            else {
                address =  context.getResources().getString(R.string.addworkloc);
                locationname = "Work";
                newSuggestedResult.setHighlightedtitle(locationname);
                newSuggestedResult.setVicinity(address);
                newSuggestedResult.setDesttype(2);
            }

            newSuggestedResult.setDestlat(0.0);
            newSuggestedResult.setDestlng(0.0);
            newSuggestedResult.setDistance("");
            newSuggestedResult.setDestdist(0.0);


        }
        cursor.close();


       return newSuggestedResult;

    }

    /**
     * Overwrites every stored field of the location row with this _id and returns the number of
     * rows updated, which is 0 when the id is unknown.
     */
    public  static int updateHomeorWorklocation(Context mcContext, int modelRow,String title,String vicinity,Double coordLatitude,Double coordLogitude,Double distLongStart,String distString,int desttype) {

        String selection = "_id =?";
        String[] args = new String[]{ String.valueOf(modelRow) };

        ContentValues values = new ContentValues();
        values.put("herelocationname", title);
        values.put("herelocationaddress",vicinity);
        values.put("herelocationlat", coordLatitude);
        values.put("herelocationlng", coordLogitude);
        values.put("herelocationdist", distString);
        values.put("herelocationdistlong", distLongStart);
        values.put("herelocationtype", desttype);


        int val = mcContext.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_HERELOC, values, selection, args);
        return  val;

    }

    /**
     * From API 28, getLongVersionCode holds the major part in the upper 32 bits, and the cast to
     * int keeps only the lower 32. Returns 0 when the package lookup fails.
     */
    public static int displayVersionCode(Context mcContext) {
        int result = 0;
        String packageName = mcContext.getPackageName();
        long versionCode = 0;
        try {
            final PackageManager pm = mcContext.getPackageManager();
            final PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = pi.getLongVersionCode();
            }
            else
                versionCode = pi.versionCode;
            result = (int) versionCode;
        }
        catch (final android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  result;

    }

    /**
     * Converts minutes to "HH:MM" without wrapping at 24 hours: 135 gives "02:15" and 1500 gives
     * "25:00". getBreaktime below does the same.
     */
    public static String getWorktime(int intWorktime) {
        int hours = intWorktime/ 60; //since both are ints, you get an int
        int minutes = intWorktime % 60;
        return String.format("%02d:%02d", hours, minutes);
    }

    public static String getBreaktime(int intBreaktime) {
        int hours = intBreaktime / 60; //since both are ints, you get an int
        int minutes = intBreaktime % 60;
        return String.format("%02d:%02d", hours, minutes);
    }
    /**
     * Writes both current-activity keys together; the id write is logged by
     * SaveIntProjectPreferences.
     */
    public static void setWkativityidname(Context mcContext,int pactivityid,String pactivityname) {
        SaveIntProjectPreferences(mcContext,"WKACTIVITYID",pactivityid);
        SaveProjectPreferences(mcContext,"WKACTIVITYNAME",pactivityname);
    }
    /**
     * Resets the three time counters in the project store to 0.
     */
    public static void setZeroCountertime(Context mcContext) {
        SaveIntProjectPreferences(mcContext, "DAYTIME", 0);
        SaveIntProjectPreferences(mcContext, "BREAKTIME", 0);
        SaveIntProjectPreferences(mcContext, "ACTIVITYTIME", 0);
    }
    /**
     * Delegates to GetAllTimesheet3 for the last activity id of the given person.
     */
    public static int getlastactivitybyperson(Context mcContext, String personid){
       return new GetAllTimesheet3().getLastActivityidBypersonid(mcContext,personid);
    }

    /**
     * Returns the task row's latitude and longitude text, plus "true" or "false" depending on
     * whether isassets is greater than 0. When the task is missing the result is {"0", "0", "0"},
     * so the third slot is then "0" rather than "false".
     */
    public static String[] getTaskcoordinatebytaskid(Context mcContext,int p_task)
    {
        String result[]={"0","0","0"};

        String[] projection = new String[]{
                "_id",
                "taskid",
                "latitude",
                "longitude",
                "isassets"};

       String  selection = "taskid =? ";

        String[] selectionArgs = {String.valueOf(p_task)};
        Cursor cursor;

        String sortOrder = "taskid ASC ";
        cursor = mcContext.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_TASK, projection, selection, selectionArgs, sortOrder);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                 boolean asset = false;
                 String locallatitude = "";
                 String locallongitude = "";
                locallatitude = cursor.getString(cursor.getColumnIndex("latitude"));
                locallongitude = cursor.getString(cursor.getColumnIndex("longitude"));
                int assetlong = cursor.getInt(cursor.getColumnIndex("isassets"));
                if (assetlong > 0)
                    asset = true;

                result[0]=locallatitude;
                result[1]= locallongitude;
                result[2]=String.valueOf(asset);

            }
        }

        return result;
    }


    /**
     * A DBSERVER value in the default preferences takes precedence. Otherwise the built-in service
     * address is used, with https from API 25 (N_MR1) and plain http below it. postToken and both
     * removeSession methods take their base URL from here.
     */
    public static String getUrlbyosversion(Context mcContext) {

        String urlbyosversion= "http://webservice.fleetservice.example/Service/";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            urlbyosversion = "https://webservice.fleetservice.example/Service/";
        }

        return  PreferenceManager.getDefaultSharedPreferences(mcContext).getString("DBSERVER", urlbyosversion);

    }




}
