/*
 * Holds the app-wide constants and the mutable static state that the app's screens, services and
 * receivers read and write directly through the class name. The constants fall into groups:
 * broadcast action strings, request and result codes, server function numbers paired with the
 * pgFunction name table, navigation app selectors, timesheet and asset states, and preference
 * keys. The non-final fields and lists act as a shared in-memory store: one component fills them
 * and another reads them later. They live only as long as the process, and on a restart they
 * return to the initial values written here. No field is volatile and no access is synchronized.
 */
package com.belbelor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.belbelor.activity.ActivitytypeDisplay;
import com.belbelor.activity.AssetDisplay;
import com.belbelor.activity.CustomStatusDisplay;
import com.belbelor.activity.LocationDisplay;
import com.belbelor.activity.MessageDisplay;
import com.belbelor.activity.MomentDisplay;
import com.belbelor.activity.SensorDisplay;
import com.belbelor.activity.TaskDisplay;
import com.belbelor.activity.TimesheetDisplay;
import com.belbelor.model.MessageDirectionChange;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member is static, so callers use StatDef.X directly. The class keeps the implicit public
 * constructor, but an instance would hold nothing of its own.
 */
public class StatDef {
	/**
	 * Static final String and primitive constants like this one are inlined into the classes that
	 * use them at compile time, so changing a value means recompiling those callers too.
	 */
	public static final String APP_ID = "101";
	public static final String PACKAGE_NAME = "com.belbelor";
	/**
	 * Both keys carry the package prefix, unlike the plain geocoding keys such as "STREET" further
	 * down.
	 */
	public static final String RESULT_DATA_KEY = "com.belbelor.RESULT_DATA_KEY";
	public static final String LOCATION_DATA_EXTRA = "com.belbelor.LOCATION_DATA_EXTRA";
	/**
	 * The base URLs end in a slash and both WSFUNCTION strings end in "value=". Plain
	 * concatenation of base, function and argument therefore gives a full request with no extra
	 * separators, for example base + "ExecuteScalar?value=" + arg.
	 */
	public static final String URLHTTP = "http://webservice.fleet.example/Service/";
	public static final String URLHTTPS = "https://webservice.fleet.example/Service/";
	public static final String WSFUNCTION_SCALAR = "ExecuteScalar?value=";
	public static final String WSFUNCTION_SET = "ExecuteReturnSet?value=";
	/**
	 * A sentinel string meaning no unit id is set. Compare it with equals, not with ==.
	 */
	public static final String BLANK_UNITID = "NO_UNITID";

	/**
	 * These two flags are not final and can be switched at run time. RIGHTS_ENABLED is final, so
	 * it is fixed at compile time and inlined.
	 */
	public static boolean LOG_ENABLED = false;
	public static boolean DEBUGMODE = false;
	public static final boolean RIGHTS_ENABLED = true;

	/**
	 * These flags start false and are shared by every reader in the process. Each one keeps the
	 * last value any writer stored.
	 */
	public static boolean startTasknotification = false;
	public static boolean startMessagenotification = false;
	public static boolean stoptNotification = false;

	// Send to broadcast receiver
	public static final String CHANNEL_ACTION = "com.belbelor.CHANNEL_ACTION";
	/**
	 * Receivers match on the string value, not the constant name, and several values differ from
	 * their names (NEW_TASK_ACTION is "com.belbelor.TASK_UPDATED"). Changing a value breaks any
	 * intent filter that spells out the old one.
	 */
	public static final String LOGIN_ACTION = "com.belbelor.LOGINCHECK";
	public static final String NEW_ROUTE_ACTION = "com.belbelor.ROUTE_ACTION";
	public static final String UPDATE_ROUTE_ACTION = "com.belbelor.UPDATEROUTE_ACTION";
	public static final String NEW_TASK_ACTION = "com.belbelor.TASK_UPDATED";
	public static final String NEW_VIEW_ACTION = "com.belbelor.NEWVIEW";
	public static final String NEW_VEHICLE_ACTION = "com.belbelor.VEHICLE_INIT";
	public static final String NEW_TSSET_ACTION = "com.belbelor.tsset";
	public static final String NEW_WKTIMER_ACTION = "com.belbelor.wktimer";
	public static final String NEW_WKTIMER1_ACTION = "com.belbelor.wktimer1";
	public static final String NEW_WKTIMER2_ACTION = "com.belbelor.wktimer2";
	public static final String NEW_WKTIMER3_ACTION = "com.belbelor.wktimer3";
	public static final String CHECK_VEHICLE_SENSOR_ACTION = "com.belbelor.CHECK_VEHICLE_SENSOR_ACTION";
	public static final String PUSHCHECK = "com.belbelor.PUSHCHECK";
	public static final String PUSHSTATE_ACTION="com.belbelor.PUSHSTATE";

	public static final String UPDATE_COUNTER_ACTION="com.belbelor.COUNTER_UPDATED";
	public static final String UPDATE_WARNING_ACTION = "com.belbelor.UPDATEWARNING_ACTION";
	public static final String UPDATE_SPINNER_STATUS = "com.belbelor.SPINNER_REFRESH";

	public static final String UPDATE_ATTACH_STATUS = "com.belbelor.ATTACHMENTCHECK";

	public static final String NEW_SENSORVALUES_ACTION = "com.belbelor.SENSORS_REFRESH";
	public static final String NEW_ORIENTATION_ACTION = "com.belbelor.UPDATEORIENTATION_ACTION";
	public static final String UPDATE_SPINNERTIMELINE_STATUS = "com.belbelor.SPINNERTIMELINE_REFRESH";
	public static final String UPDATE_DRIVER_BEHAVIOR = "com.belbelor.BEHAVIOR_REFRESH";

	public static final String RECEIVER = "com.belbelor.RECEIVER";
	public static final String NETWORKCONNECTIONREFRESH = "com.belbelor.NETWORKCONNECTIONREFRESH";

	/**
	 * SUCCESS_RESULT, NO_SUCCESS and ASYNCTASK_RET all equal 0, and FAILURE_RESULT and PUSHPING
	 * both equal 1, so the number alone doesn't tell a reader which meaning the sender had.
	 */
	public static final int PUSHPING = 1;
	public static final int SUCCESS_RESULT = 0;
	public static final int FAILURE_RESULT = 1;

	public static final int NO_SUCCESS = 0;
	public static final int ASYNCTASK_RET=0;

	/**
	 * Each GPSB_ value is the position of the matching function name in pgFunction. For example,
	 * GPSB_MESSAGE_INSERT = 6 lines up with pgFunction[6] = "gpsb_message_insert". A new function
	 * needs both a new entry at the end of the array and a constant equal to its index.
	 */
	public static final int GPSB_MESSAGE_INSERT = 6;
	public static final int GPSB_MESSAGE_STATUS_UPDATE = 7;
	public static final int GPSB_TASK_STATUS_TIME_UPDATE = 5;
	public static final int GPSB_GROUP_NAMES_FILTER = 1;
	public static final int GPSB_UNITVEHICLE_FILTER_3 = 2;
	public static final int GPSB_TASK_FILTER_LATEST = 3;

	public static final int GPSB_PERSON_FILTER = 4;
	/**
	 * Position 11 in pgFunction holds "gpsb_person_login_detailed"; the constant's name ends in
	 * _LAST, but the entry does not.
	 */
	public static final int GPSB_PERSON_LOGIN_DETAILED_LAST = 11;
	public static final int GPSB_CURRENT_RAW_DATA_LAST_FILTER = 9;
	public static final int GPSB_LOCATION_NAMES_FILTER = 8;


	public static final int GPSB_COMPANY_FILTER = 21;

	public static final int GPSB_DRIVERAPP_ASSET_FILTER = 23;

	public static final int GPSB_ACTIVITYHISTORY_FILTER = 62;
	public static final int GPSB_ACTIVITYHISTORY_INSERT = 63;
	public static final int GPSB_PERSON_LASTVEHICLE = 25;
	public static final int GPSB_TASK_OPTION_UPDATE = 26;
	public static final int GPSB_TASK_SIGNATURE = 27;
	public static final int GPSB_DELIVERYSHEET_WITH_TASK_FILTER = 30;
	public static final int GPSB_DELIVERYSHEET_UPDATE_REALQUANTITY = 31;
	public static final int GPSB_UNITVEHICLE_FILTER = 32;
	public static final int GPSB_ASSETHISTORYID_FILTER = 34;
	public static final int GPSB_ASSETHISTORY_DELETE = 35;
	public static final int GPSB_ASSETHISTORY_IMPORT = 36;
	public static final int GPSB_ASSETHISTORY_VEHICLEID_TIMESTAMP_UPDATE = 66;
	public static final int GPSB_DRIVERAPPCHANNELS_INFO = 37;
	public static final int GPSB_STUDIO_VEHICLES_FILTER = 40;
	public static final int GPSB_ATTACHMENTS_GETFILES = 41;
	public static final int GPSB_ATTACHMENTS_UPLOADFILES = 42;
	public static final int GPSB_COMPANY_FILTER_FEW = 43;
	public static final int GPSB_CURRENT_RAW_DATA_FILTER = 44;
	public static final int GPSB_MOMENTS_FILTER_WITHSENSORS = 45;
	public static final int GPSB_ASSET_HISTORY_BULKIMPORT = 46;
	public static final int GPSB_DRIVERAPP_RELEASE_LAST = 47;
	public static final int GPSB_TASK_FILTER_LATEST_DRIVERAPP = 48;
	public static final int GPSB_CURRENT_RAW_DATA_FILTER_DRIVERAPP = 49;
	public static final int GPSB_MOMENTS_FILTER_WITHSENSORS_DRIVERAPP = 50;
	/**
	 * The driver-app task filters use 48, 51 and 58, and each matches a distinct pgFunction entry,
	 * so the _4 variant is a separate server function.
	 */
	public static final int GPSB_TASK_FILTER_LATEST_DRIVERAPP_SEQUENCENUMBER = 51;
	public static final int GPSB_HOURREGISTRATION_UPSERT = 52;
	public static final int GPSB_DREVERAPP_HOURREGISTRATION_ENDDAY = 53;
	public static final int GPSB_HOURREGISTRATION_FILTER_NOSTOP_DRIVERAPP = 54;
	public static final int GPSB_HOURREGISTRATION_TOTALTIME = 55;
	public static final int GPSB_COMPANY_FILTER_FEW_DRIVEAPP = 56;
	public static final int GPSB_TASKCUSTOMSTATUS_LIST = 57 ;
	public static final int GPSB_TASK_FILTER_LATEST_DRIVERAPP_SEQUENCENUMBER_4 = 58 ;
	public static final int GPSB_FORMITEM_FILTER = 59 ;
	public static final int GPSB_DRIVERAPP_FORMITEM_BY_VEHICLE_FILTER = 60 ;
	public static final int GPSB_TASK_FORMITEM_UPSERT_2 = 61 ;
	public static final int GPSB_COMPANYACTIVITY_FILTER = 64 ;
	public static final int GPSB_DRIVERAPP_ASSETHISTORY_FILTER = 65 ;
	/**
	 * 67 is the last index in pgFunction, which holds 68 entries (0 to 67).
	 */
	public static final int GPSB_DRIVERAPPLOG_INSERT = 67 ;




	/**
	 * These timesheet numbers (15, 17, 18) sit in their own block but follow the same index
	 * pairing with pgFunction.
	 */
	public static final int GPSB_PERSONVEHICLE_TIMESHEET_FILTER4	= 15;
	public static final int GPSB_PERSONVEHICLE_TIMESHEET_ACTIVITY_FILTER	= 17;
	public static final int GPSB_PERSONVEHICLE_TIMESHEET_ACTIVITYTYPES_FILTER	= 18;

	public static final int GPSB_ASSETTYPE_FILTER	= 22;

	public static final int GPSB_VEHICLE_GROUPS_FILTER = 12;
	public static final int GPSB_TASK_UPDATE = 39;
	public static final int GPSB_STUDIO_VEHICLE_DIMENSIONS_UPDATE = 38;
	public static final int GPSB_PERSON_LIST = 16;
	public static final int GPSB_UNITVEHICLE_LAST_FILTER = 10;
	public static final int GPSB_ASSET_IMPORT = 24;
	/**
	 * pgFunction holds "gpsb_new_messages_count_seconds" at both position 14 and position 28. This
	 * constant points at 28, and no constant here uses 14.
	 */
	public static final int GPSB_NEW_MESSAGES_COUNT_SECONDS = 28;
	public static final int GPSB_PACKAGING_HISTORY_FILTER = 20;

	public static final int GPSB_PACKAGING_TYPE_FILTER = 19;
	public static final int GPSB_PACKAGING_HISTORY_IMPORT = 33;

	/**
	 * taskid and itemof have no initializer and are null until some component assigns them.
	 */
	public static String taskid;
	public static String itemof;

	/**
	 * QUERYLOGIN is 0, the same as the index of "gpsb_person_login" in pgFunction.
	 */
	public static final int QUERYGENERIC = 1;
	public static final int QUERYLOGIN = 0;
	/**
	 * The eight navigation selectors use each value from 0 to 7 exactly once, so they can serve as
	 * distinct switch cases.
	 */
	public static final int GOOGLE = 0;
	public static final int HERENAVI = 4;

	public static final int YANDEX = 2;
	public static final int TOMTOM = 3;
	public static final int WAZE = 5;
	public static final int TRUCKMEISTER = 6;
	public static final int COPILOT = 7;
	public static final int SYGIC = 1;

	/**
	 * These package-name strings are a separate list from the selector ints above. Nothing in this
	 * class pairs a selector with its package, and two _PKG strings share the selector whose value
	 * is 1.
	 */
	public static final String GOOGLE_NAVI_PKG = "com.google.android.apps.maps";
	public static final String YANDEX_NAVI_PKG = "ru.yandex.yandexnavi";
	public static final String TOMTOM_NAVI_PKG = "com.tomtom.gplay.navapp";
	public static final String WAZE_NAVI_PKG = "com.waze";
	public static final String TRUCKMEISTER_NAVI_PKG = "nl.flitsmeister.flux";
	public static final String COPILOT_NAVI_PKG = "com.alk.copilot.mapviewer";
	public static final String SYGIC_NAVI_PKG = "com.sygic.aura";
	public static final String SYGICTRUCK_NAVI_PKG = "com.sygic.truck";

	public static final int TRUCK = 0;
	public static final int CAR = 1;
	public static final int BIKE = 2;
	/**
	 * EXIT shares the 0 to 3 range with the vehicle kinds, so a chooser returning 3 means exit,
	 * not a vehicle.
	 */
	public static final int EXIT = 3;

	public static final int LOGIN = 1;

	public static final int REQUEST_PERMISSION = 2;
	public static final int REQUEST_LOGIN = 1;
	public static final int REQUEST_DRIVER = 5;
	public static final int REQUEST_SET_ACTIVITY = 100;

	/**
	 * Several result codes share a value. RESULT_TS20_DRIVERREQUEST and RESULT_NOVEHICLE_SET are
	 * both 20, and RESULT_TS20_REQUEST_EXIT and RESULT_OK_RESTRICTED are both 21, so a switch on
	 * the code can't tell either pair apart.
	 */
	public static final int RESULT_TS20_DRIVERREQUEST = 20;
	public static final int RESULT_TS20_REQUEST_EXIT = 21;
	public static final int RESULT_OK_RESTRICTED = 21;
	public static final int RESULT_LOGIN_EXIT = 4;
	public static final int RESULT_NOCHANNELS = 8;
	public static final int RESULT_CHANGE_LOGIN = 6;
	/**
	 * Activity.RESULT_OK is -1 and RESULT_CANCELED is 0. -2 stays clear of both, and every
	 * positive code here is at or above Activity.RESULT_FIRST_USER (1).
	 */
	public static final int RESULT_NOK= -2;
	public static final int RESULT_NO_LASTVEHICLE_PERSON=7;
	public static final int RESULT_NOVEHICLE_SET=20;
	public static final int RESULT_NOVEHICLE_SET_TS20=22;
	public static final int RESULT_NOCONN=90;

	/**
	 * The L on the first factor makes the product long arithmetic: 24 * 60 * 60 * 1000 =
	 * 86,400,000 ms, one day.
	 */
	public static final long DELTA_DATE = 24L * 60 * 60 * 1000;


	public static final String APP_NOT_ALLOWED = "No Android";
	/**
	 * Message status values are Strings, "0" and "3", so they must be compared with equals against
	 * the status text, not as numbers.
	 */
	public static final String MSGSTATUSNOTREAD = "0";
	public static final String MSGSTATUSREAD = "3";


	// Constants that identify the messages
	public static final int GOHOME = 1;
	public static final int GOBACK = 2;


	public static final int ONEDAYSET = 10;
	/**
	 * Holds -1 until something stores a channel. CHANNELTYPE likewise starts as
	 * CHANNELTYPE_WITHHERE (2) and can be overwritten at run time.
	 */
	public static int AVAILABLECHANNEL=-1;
	public static final int CHANNELTYPE_NOHERE=1;
	public static final int CHANNELTYPE_WITHHERE=2;
	public static int CHANNELTYPE=CHANNELTYPE_WITHHERE;
	public static final int INSERT_MESSAGE_FROM_SERVER = 8;
	public static final int MESSAGE_NEW_NOTIFICATION = 2;
	public static final int UPDATE_TASK_STATUS = 7;
	public static final int UPDATE_MESSAGE_STATUS = 9;
	public static final int GOBACK_ASSET = 10;
	public static final int GOBACK_ASSET_1= 11;
	/**
	 * KILLSESSION and UPDATE_TASK_STATUS are both 7, and GOBACK_ASSET (10) equals ONEDAYSET. A
	 * handler that switches on these message codes can't have both members of a pair as separate
	 * cases.
	 */
	public static final int KILLSESSION = 7;
	public static final int GOBACKFROMASSSETEXTRA = 13;
	public static final int GOBACKFROMASSSETEXTRASUB = 14;
	public static final int GOBACK_FROMLOCATION = 15;
	public static final int GOBACK_FROMLOGOUT = 16;

	public static final int TASK_NEW_NOTIFICATION = 1;
	/**
	 * Unlike the constants around them, these two notification type ids are not final and could be
	 * reassigned.
	 */
	public static int TYPE_NOTIFY_TASK = 0;
	public static int TYPE_NOTIFY_MSG = 1;
	public static boolean needLogin = false;

	public static final boolean NO_CONTENT = false;
	public static final boolean WITH_CONTENT = true;


	public static boolean gpsenabled = false;

	public static final int GOBACKFROMMAP = 12;
	/**
	 * Evaluated once, when the class is first initialized, so it records the time of first use of
	 * StatDef, not of each log session.
	 */
	public static long STARTLOGTS=System.currentTimeMillis();
	/**
	 * Index order is the contract with the GPSB_ constants: position n must hold the function
	 * whose constant equals n. Inserting or removing an entry shifts every later pairing, so new
	 * names go at the end. The array itself is not final, so it can be replaced at run time.
	 */
	public static String[] pgFunction = { "gpsb_person_login","gpsb_group_names_filter", "gpsb_unitvehicle_filter_3", "gpsb_task_filter_latest","gpsb_person_filter"
			,"gpsb_task_status_time_update","gpsb_message_insert", "gpsb_message_status_update", "gpsb_location_names_filter", "gpsb_current_raw_data_last_filter",
			"gpsb_unitvehicle_last_filter", "gpsb_person_login_detailed", "gpsb_vehicle_groups_filter", "gpsb_debug_raw_data_filter", "gpsb_new_messages_count_seconds",
			"gpsb_personvehicle_timesheet_filter4_mobile", "gpsb_person_list", "gpsb_personvehicle_timesheet_activity_filter", "gpsb_personvehicle_timesheet_activitytypes_filter","gpsb_packaging_type_filter",
			"gpsb_packaging_history_filter"
			,"gpsb_company_filter"
			,"gpsb_assettype_filter"
			,"gpsb_driverapp_asset_filter"
			,"gpsb_asset_import"
			,"gpsb_person_lastvehicle"
			,"gpsb_task_option_update"
			,"gpsb_task_signature"
			,"gpsb_new_messages_count_seconds"
			,"gpsb_deliverysheet_filter"
			,"gpsb_deliverysheet_with_task_filter2"
			,"gpsb_deliverysheet_update_realquantity"
			,"gpsb_unitvehicle_filter"
			,"gpsb_packaging_history_import"
			,"gpsb_assethistory_filter"
			,"gpsb_assethistory_delete"
			,"gpsb_assethistory_import"
			,"gpsb_driverappchannels_info"
			,"gpsb_studio_vehicle_dimensions_update"
			,"gpsb_task_update"
			,"gpsb_studio_vehicles_filter"
			,"gpsb_attachments_getfiles"
			,"gpsb_attachments_uploadfiles"
			,"gpsb_company_filter_few"
			,"gpsb_current_raw_data_filter"
			,"gpsb_moments_filter_withsensors"
			,"gpsb_asset_history_bulkimport"
			,"gpsb_driverapp_release_last"
			,"gpsb_task_filter_latest_driverapp"
			,"gpsb_current_raw_data_filter_driverapp"
			,"gpsb_moments_filter_withsensors_driverapp"
			,"gpsb_task_filter_latest_driverapp_sequencenumber"
			,"gpsb_hourregistration_upsert"
			,"gpsb_dreverapp_hourregistration_endday"
			,"gpsb_hourregistration_filter_nostop_driveapp"
			,"gpsb_hourregistration_totaltime"
			,"gpsb_company_filter_few_driveapp"
			,"gpsb_taskcustomstatus_list"
			,"gpsb_task_filter_latest_driverapp_sequencenumber_4"
			,"gpsb_formitem_filter"
			,"gpsb_driverapp_formitem_by_vehicle_filter"
			,"gpsb_task_formitem_upsert_2"
			,"gpsb_activityhistory_filter"
			,"gpsb_activityhistory_insert"
			,"gpsb_companyactivity_filter"
			,"gpsb_driverapp_assethistory_filter"
			,"gpsb_assethistory_vehicleid_timestamp_update"
			,"gpsb_driverapplog_insert"
	} ;

	public static final long STARTTIMESTAMP = 0;
	public static int itemPos = 0;
	public static final long KELVIN = 27315L;
	/**
	 * The temperature limits are Strings. Comparing them as text would put "-10" and "30" in the
	 * wrong order, so parse them before any range check.
	 */
	public static final String SENSTEMPMIN = "-10";
	public static final String SENSTEMPMAX = "30";

	public static final int LANENODIR= 0;

	public static final int BACKFROMPOPUPARROWEXIT= 10;
	public static int whichExit=0;
	/**
	 * The long and the String hold the same digits and must be changed together.
	 */
	public static final long DEFAULT2019TIMELONG= 1546300800000L;
	public static final String DEFAULT2019TIME= "1546300800000";


	public static final int INFOMANEUVER= 1;
	public static final int INFOPOSITION= 2;
	public static final int INFOGPS= 3;

	public static final int INFOFIRST= 4;
	public static final int INFOROADNAME= 5;

	public static final int SECONDROUTE= 10;
	/**
	 * fragment starts at 0, which none of the FRAGMENT* constants (2 to 6) uses.
	 */
	public static int fragment= 0;
	public static boolean isnavistarted = false;

	public static final int FRAGMENTMODENONE= 4;
	public static final int FRAGMENTMODEROADVIEW= 5;
	public static final int FRAGMENT_TOPINFO= 6;

	public static final int FRAGMENT_STARTNAVI= 2;
	public static final int FRAGMENT_INFOTRAFFIC= 3;

	/**
	 * Second counts, not milliseconds: 172800 = 2 × 86400 and 604800 = 7 × 86400, in contrast to
	 * DELTA_DATE above.
	 */
	public static final long DAYSECONDS =86400L;
	public static final long TWODAYSSECONDS =172800L;
	public static final long WEEKSECONDS =604800L;

	public static String sTotaloption;
	/**
	 * ASSETT_NO and ASSET_PENDING are both 2, and ASSET_DB and ASSET_TOSEND are both 3, so the
	 * numbers alone don't tell these states apart.
	 */
	public static final int ASSET_DB = 3;
	public static final int ASSETT_NO = 2;
	public static final int ASSET_PENDING = 2;
	public static final int ASSET_TOSEND = 3;

	/**
	 * The same number also seeds tempencoded64img below through ASSET_999999 + "", which gives the
	 * string "999999".
	 */
	public static final int ASSET_999999=999999;
	/**
	 * T_ALL (2) comes after the two real states, so a filter can test for it before checking
	 * T_TODO or T_DONE.
	 */
	public static final int T_TODO=0;
	public static final int T_DONE=1;
	public static final int T_ALL=2;

	public static final String ASC="ASC";
	public static final String DESC="DESC";

	/**
	 * INCOMING is the String "1", not an int, so it is matched against text fields.
	 */
	public static final String INCOMING="1";
	public static final int ASSET_NOTASKID= 0;

	public static final int ON=1;
	public static final int OFF=0;
	public static final int InputStatusCodes_ON=1;
	public static final int InputStatusCodes_OFF=0;
	public static final int LATITUDE = 7;
	public static final int LONGITUDE = 8;

	//Service Status
	public static final int STARTFOREGROUNDSERVICE = 1;
	public static final int STOPFOREGROUNDSERVICE = 0;

	//CONNECTIVITY
	public static final int WIFI_CONN = 1;
	public static final int MOBILE_CONN = 2;
	public static final int NOT_CONNECTED = 0;

	// Track MOMENT
	public static final int PERSON 		= 1;
	public static final int ACTIVITYTYPE = 2;
	public static final int ACTIVITY = 3;
	public static final int PERSONNAME  = 5;
	public static final int TOKENTYPE = 6;
	//DeliverySheet
	public static final int ROWTYPE_1 = 1 ;//STATIC
	public static final int ROWTYPE_2 = 2 ;// DRIVER INPUT
	public static final int ROWTYPE_3 = 3 ;// LINKED TO SENSOR
	public static final int ROWTYPE_4 = 4 ;
	public static final int ROWTYPE_5 = 5 ;// Time
	public static final int ROWTYPE_6 = 6 ;

	public static boolean hasTaskForm = false;
	public static boolean mFisrtRun = false ;

	public static final int STARTDATE = 6;

	/**
	 * Indexes 1 to 6 follow the same order as the PREF_MAP* keys below: weight, length, width,
	 * height, max speed, map radius.
	 */
	public static final int INDEXSETWEIGHT = 1;
	public static final int INDEXSETLENGTH = 2;
	public static final int INDEXSETWIDTH = 3;
	public static final int INDEXSETHEIGHT = 4;
	public static final int INDEXSETMAXSPEED = 5;
	public static final int INDEXSETMAPRADIUS = 6;

	public static final String PREF_MAPTRUCKWEIGHT = "PREF_MAPTRUCKWEIGHT";
	public static final String PREF_MAPTRUCKLENGTH = "PREF_MAPTRUCKLENGTH";
	public static final String PREF_MAPTRUCKWIDTH = "PREF_MAPTRUCKWIDTH";
	public static final String PREF_MAPTRUCKHEIGHT = "PREF_MAPTRUCKHEIGHT";
	public static final String PREF_MAPTRUCKMAXSPEED = "PREF_MAPTRUCKMAXSPEED";
	public static final String PREF_MAPRADIUS = "PREF_MAPRADIUS,";

	/**
	 * The task-part flags are public and also have the static accessors near the end of the class.
	 * A direct write and a setter call change the same field.
	 */
	public static boolean mTaskIsPackaging = false;
	public static boolean mTaskIsRemarks = false;
	public static boolean mTaskIsSignature = false;
	public static boolean mTaskIsDelivery = false;
	public static boolean mTaskIsAsset = false;
	public static boolean mFromTaskDetails = false;

	public static int assetTimer = 0;

	/**
	 * assetmerged has no initializer and stays null until assigned, unlike the asset lists that
	 * start empty.
	 */
	public static ArrayList<AssetDisplay> assetmerged;


	public static final int HOSPITAL = 5;
	public static final int HOTEL = 4;
	public static final int RESTAURANT = 3;
	public static final int TANKSTATION = 2;
	public static final int PARKING = 1;

	//DESTTYPE
	public static final int DESTTYPEWORK = 2;
	public static final int DESTTYPEHOME = 1;
	public static final int DESTTYPEITEMSET = 3;
	public static final int DESTTYPEITEMGO = 4;

	//REPORTS TYPE
	public static final int DXGREY = 3;
	public static final int DXWHITE = 4;
	public static final int SXGREY = 5;
	public static final int SXWHITE = 6;

	public static final int STGREY = 1;
	public static final int STWHITE = 2;

	public static final int FORMITEMGENQUEUE = 10;

	// Timesheet states
	public static final int TSBREAK = 1;
	public static final int TSWORKING = 2;
	public static final int TSDRIVING = 3;
	public static final int TSOVERNIGHT = 23;
	public static final int TSUNSPECIFIED = 30;
	public static final int TSWKENDOFDAY = 999;

	/**
	 * A shared list created once. Callers that clear and refill it change what every other reader
	 * sees. ArrayList is not synchronized, so a writer on another thread needs outside
	 * coordination.
	 */
	public static ArrayList<SensorDisplay> sensorvalueList = new ArrayList<SensorDisplay>();


	public static String LABELNEWDEST = "";
	public static String MAPPEDROADNAMENEWDEST = "";


	public static ArrayList<TimesheetDisplay> stattshet = new ArrayList<TimesheetDisplay>();


	/**
	 * The pickup and drop-off lists are separate instances that start empty.
	 */
	public static ArrayList<AssetDisplay> astPickupList = new ArrayList<AssetDisplay>();
	public static ArrayList<AssetDisplay> astDropoffList = new ArrayList<AssetDisplay>();

	public static ArrayList<MomentDisplay> statmergemomentlist = new ArrayList<MomentDisplay>();//MERGING VEHICLE MOMENTS WITH DRIVER ONES - SECTIONS WITH GREY AND WHITE BACKGROUND



	//MESSAGES
	public static ArrayList<MessageDisplay> messagelist = new ArrayList<MessageDisplay>();
	/**
	 * The messages and their direction changes are kept in two parallel lists.
	 */
	public static ArrayList<MessageDirectionChange> messagedirection = new ArrayList<MessageDirectionChange>();

	//TASKS
	public static ArrayList<TaskDisplay> tasklist = new ArrayList<TaskDisplay>();
	public static ArrayList<CustomStatusDisplay> customstatuslist = new ArrayList<CustomStatusDisplay>();

	public static String VERSION = "";

	/**
	 * The fixed-length arrays start with every slot null: arrOneOf has 6 slots, and paramshistory
	 * and paramsevent have 8 each. Readers must handle a null in any slot not yet filled.
	 */
	public static String[] arrOneOf = new String[6];
	public static int cursize=0;
	public static int prevday;
	/**
	 * Both thresholds start at 0 until some writer stores a value.
	 */
	public static long thresoldminus=0;
	public static long thresoldplus=0;

	/**
	 * LAST_VALID_GPS_TS stays 0 until a valid fix is recorded, so 0 can be read as "never had a
	 * fix".
	 */
	public static long LAST_VALID_GPS_TS=0;
	public static int GPS_FIX=0;
	public static String assetLat;
	public static String assetLng;
	public static int testheight ;

	public static int activityItemIndex = 0;
	public static boolean isOnTime;

	public static boolean isFirstTime = true;

	public static String[] paramshistory = new String[8];
	public static String[] paramsevent = new String[8];
	public static boolean isTaskCompleted = false;
	public static final int COMPANYID = 2;

	public static boolean asyncstatus=false;

	/**
	 * TASKDIR starts with a slash, so it is meant to be appended to a base directory path, not
	 * used on its own.
	 */
	public static final String TASKDIR = "/.TaskSignature";
	public static String tempencoded64img = ASSET_999999+"";
	public static String signaturename = "";
	public static String signaturenameTyped = "";
	public static String remarksTyped= "";
	/**
	 * The 1000 is only the initial capacity; the list starts empty and still grows past 1000
	 * events. The raw ArrayList constructor gives an unchecked assignment to the typed field.
	 */
	public static ArrayList<MotionEvent> eventList = new ArrayList(1000);
	/**
	 * locationid is the String "0", not an int. The coordinates are boxed Doubles, so they can
	 * hold null, and unboxing a null one into a double throws NullPointerException.
	 */
	public static String locationid = "0";
	public static Double locationidlat = 0.0;
	public static Double locationidlng = 0.0;
	public static String locationdescr = "";
	public static boolean showrecenterbutton= false;
	public static boolean setActivityenabled = false;
	public static boolean reloadTimer= false;

	//GEOCODING
	public static String RESULT_DATA_KEY_STREET= "STREET";
	public static String RESULT_DATA_KEY_HOUSENUMBER= "HOUSENUMBER";
	public static String RESULT_DATA_KEY_CITY= "CITY";
	public static String RESULT_DATA_KEY_ZIPCODE= "ZIPCODE";
	public static String RESULT_DATA_KEY_COUNTRY= "COUNTRY";
	/**
	 * 0,0 is both the initial value and a real coordinate, so these fields alone can't tell "no
	 * position yet" from a point at 0,0.
	 */
	public static double GPSLAT = 0;
	public static double GPSLNG= 0;
	public static boolean NOINTERNET = false;
	/**
	 * The field has the same simple name as its type. Inside this class, a bare Bitmap in an
	 * expression refers to this field, while in a declaration it refers to the type.
	 */
	public static Bitmap Bitmap;
	public static Canvas canvas;
	public static View mView;
	/**
	 * Each accessor pair only reads or writes its public static flag, with no validation or side
	 * effects.
	 */
	public static boolean ismTaskIsDelivery() {
		return mTaskIsDelivery;
	}
	public static void setmTaskIsDelivery(boolean mTaskIsDelivery) {
		StatDef.mTaskIsDelivery = mTaskIsDelivery;

	}

	public static boolean ismTaskIsSignature() {
		return mTaskIsSignature;
	}
	public static void setmTaskIsSignature(boolean mTaskIsSignature) {
		StatDef.mTaskIsSignature = mTaskIsSignature;
	}

	public static boolean ismTaskIsRemarks() {
		return mTaskIsRemarks;
	}
	public static void setmTaskIsRemarks(boolean mTaskIsRemarks) {
		StatDef.mTaskIsRemarks = mTaskIsRemarks;
	}

	public static boolean ismTaskIsPackaging() {
		return mTaskIsPackaging;
	}
	public static void setmTaskIsPackaging(boolean mTaskIsPackaging) {
		StatDef.mTaskIsPackaging = mTaskIsPackaging;
	}

	public static boolean ismTaskIsAsset() {
		return mTaskIsAsset;
	}
	public static void setmTaskIsAsset(boolean mTaskIsAsset) {
		StatDef.mTaskIsAsset = mTaskIsAsset;
	}

	public static boolean ismFisrtRun() {
		return mFisrtRun;
	}
	/**
	 * The parameter is named noRun, but the setter stores it into mFisrtRun unchanged.
	 */
	public static void setmFisrtRun(boolean noRun) {
		StatDef.mFisrtRun = noRun;
	}

	public static boolean ismFromTaskDetails() {
		return mFromTaskDetails;
	}
	public static void setmFromTaskDetails(boolean mFromTaskDetails) {
		StatDef.mFromTaskDetails = mFromTaskDetails;
	}


	/**
	 * The moment and activity-type lists are shared the same way as the lists above: created once,
	 * then cleared and refilled by callers.
	 */
	public static ArrayList<MomentDisplay> statmergemomentlisttest = new ArrayList<MomentDisplay>();
	public static ArrayList<MomentDisplay> statmomentlist = new ArrayList<MomentDisplay>();
	public static ArrayList<ActivitytypeDisplay> statactlist = new ArrayList<ActivitytypeDisplay>();

	/**
	 * locationlist is null until assigned, so readers must check for null before iterating.
	 */
	public static ArrayList<LocationDisplay> locationlist;


	/**
	 * final fixes only the array reference. The 50 and 7 slots start null and stay writable by any
	 * caller.
	 */
	public static final String[] timesheetArray = new String[50];
	public static final String[] tsheettoadd = new String[7];


	/**
	 * The two name maps are final references to HashMaps that callers fill. A duplicate key
	 * overwrites the earlier value, and a lookup of a missing key returns null.
	 */
	public static final HashMap<String, String> activitynamehash = new HashMap<String, String>();
	public static final HashMap<String, String> activitytypenamehash = new HashMap<String, String>();


}
