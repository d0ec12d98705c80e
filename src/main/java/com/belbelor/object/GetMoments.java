/*
 * Loads a vehicle's moments from a web service, from local midnight of the previous day up to a
 * given stop date. It derives driving statistics, fills the gap up to the current time, stores the
 * result in the local database and merges it with the shared task list for display.
 * GetMomentsByDate builds the request and starts the background MomentList task, whose
 * doInBackground parses the reply into the momentlist field, saves average speed, acceleration and
 * deceleration to project preferences and writes the moments to the database. When the reply is
 * empty or any step throws, doInBackground falls back to setFakemoment instead. onPostExecute then
 * reads the stored moments back, merges them with StatDef.tasklist through mergeMomentAndTask,
 * publishes the results in StatDef lists and broadcasts an update. Data passes between these steps
 * through instance fields and static StatDef lists, so each step relies on what the previous one
 * left there.
 */
package com.belbelor.object;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.activity.MomentDisplay;
import com.belbelor.activity.TaskDisplay;
import com.belbelor.activity.TimesheetInsert;
import com.belbelor.utils.DatabaseOperation;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.QueryBuilder;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMoments {

	/**
	 * Tag used by the Log calls in this class.
	 */
	private static final String LOG_TAG = "GetAllMoments";
	private static final boolean DEBUG = false;
	
	/**
	 * Default shared preferences, set on each GetMomentsByDate call and read later in
	 * doInBackground for PREF_TASK_YESTERDAY, so GetMomentsByDate must run first.
	 */
	private SharedPreferences mPrefs;
	
	 //Set when moments could not be loaded from the server
	 private boolean mHasException = false;
	 
	 //TIMESHEETING
	 private boolean istimesheet = false;
	 
	/**
	 * Task status ids as returned by TaskDisplay.getTaskStatus; mergeMomentAndTask maps them onto
	 * the ITEM moment types below.
	 */
	static final int TASKPENDING = 1; static final int TASKINPROGRESS = 2; static final int TASKDONE = 3; static final int TASKDONELATE = 4;
	
	static final int TASKDONEEARLY = 5; static final int TASKDECLINED_NOTDONE = 6; static final int TASKDECLINED = 7;
	
	/**
	 * Moment types 3 to 6 mark rows that were built from tasks, while moment types 1 and 2 come
	 * from the server.
	 */
	static final int ITEMTHREE = 3; //Pending tasks
	
	static final int ITEMFOUR = 4; //Tasks in progress
	
	static final int ITEMFIVE = 5; //Done tasks (on time, late or early)
	
	static final int ITEMSIX = 6; //ITEMSIX is for tasks not done/declined
	
	/**
	 * Raw list shared by doInBackground and setFakemoment: it first holds parsed server moments,
	 * then is cleared and refilled with the display rows that get inserted into the database.
	 */
	ArrayList momentlist = new ArrayList();
	/**
	 * Raw JSON text of the last server reply; doInBackground also returns it as its result.
	 */
	String map;
	JSONArray jResult = null;
	JSONObject jObj = null;
	/**
	 * End used for the duration of the moment currently being rebuilt in doInBackground: the next
	 * moment's start, or the moment's own end for the last one.
	 */
	private long eDate;
	/**
	 * Set to StatDef.tasklist after a successful load.
	 */
	ArrayList<TaskDisplay> tasks = new ArrayList<TaskDisplay>();
	/**
	 * Task list of the current mergeMomentAndTask call; it refers to the caller's list rather than
	 * a copy of it.
	 */
	ArrayList<TaskDisplay> tasktomerge = new ArrayList<TaskDisplay>();
	/**
	 * End date, stop latitude and stop longitude of the last kept server moment; doInBackground
	 * uses them to start the trailing moment that runs up to now.
	 */
	private long lastenddate;
	private String lastmomstoplat, lastmomstoplong;
	/**
	 * Type of the last rebuilt moment; it decides whether the trailing moment gets type 32 (after
	 * type 1) or 31 (after type 2).
	 */
	private int lastmomenttype;
	/**
	 * Number of departures that started after today's midnight, used as the divisor for the
	 * averages of acceleration and deceleration.
	 */
	private int drivemomentcounter;
	/**
	 * Integer averages that doInBackground saves as ACCEL and DECELL.
	 */
	private int sumaccel;
	/**
	 * Running float sums of acceleration and deceleration over the counted departures.
	 */
	private float fsumaccel;
	private int sumdecell;
	private float fsumdecell;
	
	/**
	 * sdate is not read; the start of the query is always computed from local midnight. The call
	 * does nothing when either the stored token or myID is empty.
	 */
	public void GetMomentsByDate(Context myCtx, String sdate, String edate, String myID) {

		// Counters and sums are reset here because doInBackground only adds to them, so a second
		// load would otherwise count the first one's departures again.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(myCtx);
		final String USER_TOKEN = tools.LoadProjectPreferences(myCtx,"token");
		mHasException = false;
		drivemomentcounter = 0;
		sumaccel = 0;
		sumdecell = 0;
		fsumaccel = 0.0f;
		fsumdecell = 0.0f;

		long calcstartdate;
		int urlversion = 1;
		
		// getMidnightTime is treated as seconds here: one day (86400) is subtracted and then the
		// value is scaled to milliseconds. For example, 1000000 s becomes 913600 s, which is
		// 913600000 ms.
		calcstartdate = tools.getMidnightTime(); //We generate local midnight date
		calcstartdate = calcstartdate-86400; //We subtract one day
		
		calcstartdate = calcstartdate*1000; //X1000 for milliseconds
		  
		String strstartdate = tools.timeStampTZ(Long.toString(calcstartdate));
		String strstopdate = edate;

		String myurl=tools.getUrlbyosversion(myCtx).concat("ExecuteReturnSet?value=");
    	// The end date is concatenated into the template, while the vehicle id and the start date
    	// fill its two %s slots through String.format.
    	String sxdata = "<_routines><_routine><_name>gpsb_moments_by_vehicle_filter</_name><_arguments><p_vehicleid>%s</p_vehicleid><p_start>%s</p_start><p_stop>"+strstopdate+"</p_stop></_arguments></_routine><_returnType>json</_returnType><_compression>2</_compression></_routines>";
    	String xdata = String.format(sxdata, myID,strstartdate);
    	String encodeurl=new QueryBuilder().CreateWSRequest(myurl,xdata,urlversion,USER_TOKEN);
		// The request runs asynchronously, so this method returns before any moment is loaded.
		if (!USER_TOKEN.equals("") && !myID.equals(""))  new MomentList(myCtx).execute(encodeurl);
	}

	/*
	 * Called when moments could not be loaded from the server:
	 * inserts a moment from midnight until now, or extends the last stored moment until now
	 */
	private void setFakemoment(Context myCtx)
	{
		// Flags the failed load and empties the shared list so that only the filler moment gets
		// inserted.
		mHasException = true;
		momentlist.clear();
		ArrayList<MomentDisplay> FakemomentList;
		DatabaseOperation momDbOp = new DatabaseOperation();
		FakemomentList = new ArrayList<MomentDisplay>();
		FakemomentList = momDbOp.getAllMomentsfromDb(myCtx);
		// With no stored moments, a single type 1 moment from local midnight to now is created and
		// stored.
		if (FakemomentList.size() < 1) 
		{
             MomentDisplay mymoment = new MomentDisplay();
             mymoment.setMomenttype(1);
				mymoment.setStartdate(tools.getMidnightTime()*1000); //MIDNIGHT DATE
				mymoment.setEnddate(System.currentTimeMillis()); //CURRENT DATE
				String startime = tools.getStringDate(mymoment.getStartdate(),"HH:mm");
				String enddtime = tools.getDiffTimeHM(mymoment.getStartdate(),mymoment.getEnddate()); //Time between midnight and current
				mymoment.setStarttime(startime);
				mymoment.setEndtime(enddtime);
				momentlist.add(mymoment);
                momDbOp.insertMomentsInDb(momentlist,myCtx); //Insert moment into database
		}
		else
		{

			// The last stored moment is identified by its start date and stretched to end now; its
			// duration text is recomputed to match.
			long FakeSdate = FakemomentList.get(FakemomentList.size()-1).getStartdate(); //sdate				
			long FakeEdate = System.currentTimeMillis(); //edate 
			String enddtime = tools.getDiffTimeHM(FakeSdate,FakeEdate);				
		momDbOp.updateMomentEndTime(myCtx,FakeSdate, FakeEdate,enddtime);
		}
	}
	
	/**
	 * Builds the display list from the tasks: each task becomes a MomentDisplay with a task moment
	 * type, the list is sorted by start date unless TASKSEQUENCEID is 2, and each item is then
	 * copied into a new list. The momentlist argument is cleared whenever timesheeting is off, so
	 * the rows passed in do not reach the result in that case.
	 */
	public ArrayList<MomentDisplay> mergeMomentAndTask(Context myCtx,ArrayList<TaskDisplay> tasklist, ArrayList<MomentDisplay> momentlist) {
		
		//TIMESHEETING DISABLED
        istimesheet = tools.LoadBooleanProjectPreferences(myCtx,"TIMESHEETENABLED");
        // The stored TIMESHEETENABLED value is overridden, so timesheet mode stays off here.
        istimesheet = false;

		tasktomerge = tasklist;
		
		// Clearing works on the caller's list object, so the caller's list is emptied too.
		if (!istimesheet) momentlist.clear();
		
		//THE LIST THAT WILL HOLD ALL MOMENTS AND TASKS
		ArrayList trsmoment = new ArrayList();
		
		for(int i=0;i<=tasktomerge.size()-1;i++) {
		MomentDisplay task = new MomentDisplay();
		// Mapping: status 1 becomes type 3, status 2 becomes type 4, statuses 3, 4 and 5 become
		// type 5, statuses 6 and 7 become type 6, and any other status becomes type 0.
		switch(tasktomerge.get(i).getTaskStatus())
		{
		case TASKPENDING:
			task.setMomenttype(3); ///type 3 for pending tasks
			break;
		case TASKINPROGRESS:
			task.setMomenttype(ITEMFOUR); ///type 4 for in progress tasks
			break;
		case TASKDONE:
			task.setMomenttype(ITEMFIVE); ///type 5 for done tasks
			break;
		case TASKDONELATE:
			task.setMomenttype(ITEMFIVE); ///type 5 for done late tasks
			break;
		case TASKDONEEARLY:
			task.setMomenttype(ITEMFIVE); ///type 5 for done early tasks
			break;
		case TASKDECLINED_NOTDONE:
			task.setMomenttype(ITEMSIX); //type 6 for not done/declined tasks
			break;
		case TASKDECLINED:
			task.setMomenttype(ITEMSIX); //type 6 for not done/declined tasks
			break;
		default:
			task.setMomenttype(0);
			break;
		}
		// The scheduled time becomes the start date, which is the key used for sorting.
		task.setStartdate(tasktomerge.get(i).getScheduledtime()); 
		task.setSubject(tasktomerge.get(i).getSubject());
		task.setTaskStatus(Integer.toString(tasktomerge.get(i).getTaskStatus()));
		task.setScheduledtime(Long.toString(tasktomerge.get(i).getScheduledtime()));
		task.setIssignature(tasktomerge.get(i).getIssignature());
		task.setSignee(tasktomerge.get(i).getSignee());	
		task.setTaskid(Integer.toString(tasktomerge.get(i).getTaskid()));	
		task.setTaskdescription(tasktomerge.get(i).getTask());		
			
		// A status of 0 is looked up as "0"; the lookup returns an array whose first element is
		// the status name and whose second is its colour code.
		String statusid = tasktomerge.get(i).getStatus() != 0 ? String.valueOf(tasktomerge.get(i).getStatus()) : "0";
		GetCustomStatus getcustomstatus = new GetCustomStatus();
		String statusarray[];
		statusarray = getcustomstatus.GetStatusArrayDetailsById(myCtx,statusid);
		task.setStatusname(statusarray[0]);
		task.setStatuscolorcode(statusarray[1]);
		momentlist.add(task);
		
		Log.w(LOG_TAG, "GETTING CATEGORY");
		}	
		

			//MERGE TASKS WITH MOMENT	
		//STEP 1: WE FILL THE LIST WITH MOMENT/TASK
		
			//STEP 2: WE SORT THE WHOLE LIST BY STARTDATE UNLESS TASK SEQUENCE IS 2
		if (tools.LoadIntProjectPreferences(myCtx,"TASKSEQUENCEID") != 2) momentlist = tools.getSortedMomentByStartdate(momentlist);

		    // Only the copies made below go into the returned list, so later changes to it do not
		    // touch the rows that came in.
		    trsmoment.clear();

	    	for (int n = 0; n <= momentlist.size()-1; n++) {

	    	    MomentDisplay display = new MomentDisplay();
	    	    display.setStartdate(momentlist.get(n).getStartdate());
	    	    display.setEnddate(momentlist.get(n).getEnddate());
	    	    display.setStartlocation(momentlist.get(n).getStartlocation());
	    	    display.setStoplocation(momentlist.get(n).getStoplocation());
	    	    display.setDistance(momentlist.get(n).getDistance());
	    	   
	    	    // The first item has no predecessor, so its type is never changed.
	    	    if (n >= 1) //TO AVOID INDEXOUTOFBOUND WE NEED AT LEAST TWO MOMENTS
	    	    {
	    	    
	    	    switch(momentlist.get(n).getMomenttype())
	    	    {
	    	    case 1:
	    	    case 2:
	    	    	// An arrival or departure that directly follows a task or a type 0 item is
	    	    	// shifted by 10 (1 becomes 11, 2 becomes 12). This lets the display mark a
	    	    	// moment that resumes after a task.
	    	    	if (momentlist.get(n-1).getMomenttype() == 0 || momentlist.get(n-1).getMomenttype() == ITEMTHREE || momentlist.get(n-1).getMomenttype() == ITEMFOUR ||
	    	    			momentlist.get(n-1).getMomenttype() == ITEMFIVE || momentlist.get(n-1).getMomenttype() == ITEMSIX)
	    	    	display.setMomenttype(momentlist.get(n).getMomenttype()+10); //ADD 10 TO MOMENTTYPE WHEN THE PREVIOUS ITEM IS A TASK
	    	    	else
		    	    display.setMomenttype(momentlist.get(n).getMomenttype()); //WE DON'T CHANGE TYPE
	    	    	break;
	    	    case 3: //WE DON'T ADD 10 TO MOMENTTYPE FOR TASKS
	    	    case 4:
	    	    case 5:
	    	    case 6:
	    	    case 7:
	    	    	display.setMomenttype(momentlist.get(n).getMomenttype());
	    	    	break;
	    	    default:
	    	    	display.setMomenttype(momentlist.get(n).getMomenttype());
	    	    }
	    	    }
	    	    else
	    	    {
	    	    	//DON'T CHANGE TYPE FOR THE FIRST ITEM
	    	    	display.setMomenttype(momentlist.get(n).getMomenttype());
	    	    }
	    	    
	    	    display.setStarttime(momentlist.get(n).getStarttime());
	    	    display.setEndtime(momentlist.get(n).getEndtime());
	    	    display.setActivity(momentlist.get(n).getActivity());
	    	    display.setPrivacy(momentlist.get(n).getPrivacy());
	    	    display.setMomstartlat(momentlist.get(n).getMomstartlat());
	    	    display.setMomstartlong(momentlist.get(n).getMomstartlong());
	    	    
	    	    //TASKS
	    		    display.setTaskid(momentlist.get(n).getTaskid());
		    	    display.setSubject(momentlist.get(n).getSubject());
		    	    display.setTaskStatus(momentlist.get(n).getTaskStatus());
		    	    display.setCreationdate(momentlist.get(n).getCreationdate());
		    	    display.setScheduledtime(momentlist.get(n).getScheduledtime());
		    	    display.setIssignature(momentlist.get(n).getIssignature());
		    	    display.setSmsnotificationnumber(momentlist.get(n).getSmsnotificationnumber());
		    	    display.setSignee(momentlist.get(n).getSignee());	
		    	    display.setTaskdescription(momentlist.get(n).getTaskdescription());
		    	    display.setStatusname(momentlist.get(n).getStatusname());
		    	    display.setStatuscolorcode(momentlist.get(n).getStatuscolorcode());
	    	    
	    	    trsmoment.add(display);
}

	    // The cursor index is computed on a separate thread, so StatDef.cursize may not be updated
	    // yet when this method returns.
	    new Thread(new Runnable() {

	        public void run() {
	            // a potentially time consuming task
	        	StatDef.cursize=setCursoreItemByStartdate(trsmoment, istimesheet);
	        }
	    }).start();

	return trsmoment;
	}
	
	/**
	 * Rebuilds StatDef.statmergemomentlist from the moments stored in the database and the current
	 * StatDef.tasklist.
	 */
	public void updateTaskStatus(Context myCtx)
	{
		DatabaseOperation momDbOp2 = new DatabaseOperation();
		ArrayList tempmomentlist = new ArrayList();
		ArrayList mergemoment = new ArrayList();
		tempmomentlist.clear();
		
		tempmomentlist = momDbOp2.getAllMomentsfromDb(myCtx);
		// Works on a clone, so the list read from the database is left as it was.
		mergemoment = (ArrayList<MomentDisplay>) tempmomentlist.clone();
		

		mergemoment = mergeMomentAndTask(myCtx, StatDef.tasklist,mergemoment);
		StatDef.statmergemomentlist = (ArrayList) mergemoment.clone();
	}
	
	
	/*
	 * FOR TIMESHEETING
	 * Walks the arrival and departure moments for timesheet generation
	 */
	public void checkAndSetTimesheet(Context myCtx,  ArrayList<MomentDisplay> momentlist)
	{
		tools.LoadProjectPreferences(myCtx, "vehicleid");
		// Stores the person id in slot 5 of the shared timesheet row.
		StatDef.tsheettoadd[5]=tools.LoadProjectPreferences(myCtx, "personid");
		if (momentlist.size() > 0)
		{
			for(int i=0;i<momentlist.size();i++)
			{
				// Only arrivals (type 1) and departures (type 2) are considered, so the shifted
				// types 11 and 12 produced by mergeMomentAndTask are skipped.
				if (momentlist.get(i).getMomenttype() == 1 || momentlist.get(i).getMomenttype() == 2)
				{
			        long mesureddate=0;
			        try {
			        	mesureddate = momentlist.get(i).getStartdate();
			        	// Rounding can throw ParseException; it is printed and the loop goes on
			        	// with the next moment.
			        	tools.roundToZeroSeclong(mesureddate);
			        } catch (ParseException e) {
						e.printStackTrace();
					} 
			        
			        new TimesheetInsert();
				}
				
			}
		}
	}
	
	/**
	 * Fetches and processes the moment reply off the main thread, then merges the stored moments
	 * with the tasks on the main thread in onPostExecute.
	 */
	private class MomentList extends AsyncTask<String, Void, String> {
		private Context myCtx;

		public MomentList(Context ctx) {
			myCtx = ctx;
		}

		/**
		 * Any exception thrown anywhere in the fetch, the parsing or the database writes ends in
		 * setFakemoment.
		 */
		protected String doInBackground(String... encodeurl) {
			int AVGSPEED;
			float totalbreaksecs = 0;
			 float totalkmsucc = 0;
			try {
				map = ConnectClient.GetJasonData(encodeurl[0]);
				jObj = new JSONObject(map);
				jResult = jObj
						.getJSONArray("gpsb_moments_by_vehicle_filter");
				
				// An empty array is treated like a failed load and goes to setFakemoment.
				if (jResult.length() > 0) {
					
					// The merged list is emptied before rebuilding, so readers see an empty list
					// until onPostExecute fills it again.
					StatDef.statmergemomentlist.clear();
					for (int i = 0; i < jResult.length(); i++) {
						JSONObject myobj = jResult.getJSONObject(i);
						MomentDisplay moment = new MomentDisplay();
						// The distance is kept twice: as text for display, and as a long in meters
						// in the distancekm field.
						moment.setStartdate(tools.jsonDateTostringepochMillis(myobj.getString("startdate")));
						moment.setEnddate(tools.jsonDateTostringepochMillis(myobj.getString("enddate")));				
						moment.setStartlocation(myobj.getString("startlocation"));
						moment.setStoplocation(myobj.getString("stoplocation"));
						moment.setDistance(myobj.getString("distance"));
						moment.setDistancekm(myobj.getLong("distance")); //WE STORE DISTANCE IN METERS IN DISTANCEKM

						//MOMENTTYPE: 2 => DEPARTURE. 1 => ARRIVAL
						if (myobj.getInt("momenttype") == 3) moment.setMomenttype(1); //server arrival type 3 is stored as arrival type 1
						else moment.setMomenttype(myobj.getInt("momenttype"));
						// A missing or non-boolean isprivate field makes the moment non-private.
						try {
							moment.setPrivacy(myobj.getBoolean("isprivate"));
						} catch (JSONException e) {
							e.printStackTrace();
							moment.setPrivacy(false);
						}
						moment.setMomstartlat(myobj.getString("start_latitude"));
						moment.setMomstartlong(myobj.getString("start_longitude"));
						moment.setMomstoplat(myobj.getString("stop_latitude"));
						moment.setMomstoplong(myobj.getString("stop_longitude"));
						
						//acceleration and deceleration
						try
						{
						// A value that fails to parse, or a missing field, gives an acceleration
						// of 0; deceleration below is handled the same way.
						if (myobj.getString("acceleration") != "null") moment.setMomaccel(Float.valueOf(myobj.getString("acceleration")));
						else moment.setMomaccel(0.0f);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							moment.setMomaccel(0.0f);
						}
						catch (JSONException e) {
							e.printStackTrace();
							moment.setMomaccel(0.0f);
						}
						try
						{
						if (myobj.getString("deceleration") != "null") moment.setMomdecell(Float.valueOf(myobj.getString("deceleration")));
						else moment.setMomdecell(0.0f);
						} catch (NumberFormatException e) {
							moment.setMomdecell(0.0f);
						}
						catch (JSONException e) {
							moment.setMomdecell(0.0f);
						}
						
						// The start is shown as HH:mm and the end text is the duration from start
						// to end.
						String startime = tools.getStringDate(moment.getStartdate(),"HH:mm");
						String enddtime = tools.getDiffTimeHM(moment.getStartdate(),moment.getEnddate());
						moment.setStarttime(startime);
						moment.setEndtime(enddtime);
						// Only departures that started after today's midnight feed the statistics;
						// midnight is in seconds here, hence the scaling by 1000.
						if (moment.getMomenttype() == 2) { //DEPARTURE
							long tMomenttime, tMidnighttime;
							tMidnighttime = tools.getMidnightTime();
							tMomenttime = moment.getStartdate();
							long tMomenttimeEnd = moment.getEnddate();
							// Meters to kilometres: 12500 m becomes 12.5.
							float tDistance = (float) moment.getDistancekm()/1000;
							
							if (tMomenttime > tMidnighttime*1000)
							{
								// Milliseconds to hours: a drive of 5400000 ms adds 1.5 to
								// totalbreaksecs.
								totalbreaksecs = totalbreaksecs + (((float)(tMomenttimeEnd - tMomenttime)/1000)/60/60); //CONVERT MILLIEPOCH INTO HOURS
								totalkmsucc = totalkmsucc+tDistance;
								drivemomentcounter ++;

								try
		    	    		{
		    	    			if (!moment.getMomaccel().equals("null") && !moment.getMomdecell().equals("null"))
		    	    			{
		    	    					fsumaccel = fsumaccel + moment.getMomaccel();
		    	    					fsumdecell = fsumdecell + moment.getMomdecell();						
		    	    			}
		    	    		} catch (NumberFormatException e) {
		    						e.printStackTrace();
		    	    		}
							}
							
						}
						
						// Moments of types 3 and 4 are not kept and do not update the last end
						// date or the last stop position.
						if (moment.getMomenttype() != 3 && moment.getMomenttype() != 4) { //skip moment types 3 and 4
							momentlist.add(moment);
							
							lastenddate = moment.getEnddate(); //Last end date
							lastmomstoplat = moment.getMomstoplat();
							lastmomstoplong = moment.getMomstoplong();
						}
					
					}
					// Average speed in km/h, truncated to an int. For example, 30 km over 0.5 h
					// gives 60; with no counted drive time, 0 is saved.
					if (totalbreaksecs > 0)
					{
						AVGSPEED = (int)(totalkmsucc/totalbreaksecs);
						tools.SaveIntProjectPreferences(myCtx, "AVGSPEED", AVGSPEED);	
					}
					else tools.SaveIntProjectPreferences(myCtx, "AVGSPEED", 0);
					
					if (drivemomentcounter > 0)
					{
					// The cast applies to the sum before the division, so this is integer
					// division. For example, a sum of 7.8 over 3 drives gives 7 / 3 = 2.
					sumaccel = (int) fsumaccel /drivemomentcounter;
					sumdecell = (int) fsumdecell /drivemomentcounter;
					}
					else
					{
						sumaccel = 0;
						sumdecell = 0;
						
					}
				
					// The averages are saved before the list is rebuilt, and the broadcast that
					// follows tells listeners that they changed.
					tools.SaveIntProjectPreferences(myCtx, "ACCEL", sumaccel);
					tools.SaveIntProjectPreferences(myCtx, "DECELL", sumdecell);						
						//BROADCAST TO TIME STATUS WITHOUT UPDATING TASK LIST
						Intent intent = new Intent("com.belbelor.BEHAVIOR_REFRESH");
						// 99999 and type 0 are the same extras that onPostExecute sends with
						// COUNTER_UPDATED.
						intent.putExtra("TASKNUM", 99999);
						intent.putExtra("TYPE", 0);
						LocalBroadcastManager.getInstance(myCtx).sendBroadcast(intent);	
						// The kept moments are sorted by start date before the durations are
						// rebuilt, because each duration depends on the next item's start.
						StatDef.statmomentlist.clear();
					StatDef.statmomentlist = (ArrayList<MomentDisplay>) momentlist.clone();
					StatDef.statmomentlist = tools.getSortedMomentByStartdate(StatDef.statmomentlist);
					// The shared list is reused to hold the rebuilt display rows that are later
					// inserted into the database.
					momentlist.clear();
						if (StatDef.statmomentlist.size()>=1) {
						for (int i = 0; i <= StatDef.statmomentlist.size()-1; i++) {
									
			    	    MomentDisplay display = new MomentDisplay();
			    	    display.setStartdate(StatDef.statmomentlist.get(i).getStartdate());
			    	    display.setEnddate(StatDef.statmomentlist.get(i).getEnddate());
			    	    display.setStartlocation(StatDef.statmomentlist.get(i).getStartlocation());
			    	    display.setStoplocation(StatDef.statmomentlist.get(i).getStoplocation());
			    	    display.setDistance(StatDef.statmomentlist.get(i).getDistance());
			    	    display.setMomenttype(StatDef.statmomentlist.get(i).getMomenttype());
			    	    display.setPrivacy(StatDef.statmomentlist.get(i).getPrivacy());
			    	    display.setMomstartlat(StatDef.statmomentlist.get(i).getMomstartlat());
			    	    display.setMomstartlong(StatDef.statmomentlist.get(i).getMomstartlong());
			    	    display.setMomstoplat(StatDef.statmomentlist.get(i).getMomstoplat());
			    	    display.setMomstoplong(StatDef.statmomentlist.get(i).getMomstoplong());
			    	    
			    	    long a1stval = 	display.getStartdate();
					// A moment's duration runs up to the start of the next moment, so stopped time
					// is counted in it; only the last moment uses its own end date.
					if (i == StatDef.statmomentlist.size()-1){
						eDate = StatDef.statmomentlist.get(i).getEnddate();
					} else {
						eDate =StatDef.statmomentlist.get(i + 1).getStartdate();
						
						// When the next moment starts exactly at 00:00, the end is pulled back one
						// minute, so the duration stays within the earlier day.
						if (tools.getHHMM(eDate).equals("00:00")){
							eDate = eDate-60000;
						} 
					}
					
						long a2ndval = eDate;
					String enddtime = tools.getDiffTimeHM(a1stval,a2ndval);
					display.setStarttime(StatDef.statmomentlist.get(i).getStarttime());
					display.setEndtime(enddtime);
					display.setActivity(StatDef.statmomentlist.get(i).getActivity());
					display.setPrivacy(StatDef.statmomentlist.get(i).getPrivacy());
					display.setMomstartlat(StatDef.statmomentlist.get(i).getMomstartlat());
					display.setMomstartlong(StatDef.statmomentlist.get(i).getMomstartlong());
					display.setMomstoplat(StatDef.statmomentlist.get(i).getMomstoplat());
					display.setMomstoplong(StatDef.statmomentlist.get(i).getMomstoplong());
					// After the loop, this holds the type of the latest moment by start date.
					lastmomenttype = display.getMomenttype();
					momentlist.add(display);
			    	    
						}
						}
						
						MomentDisplay momentarrival = new MomentDisplay();
						// The trailing moment continues the last state up to now: after an arrival
						// (type 1) it gets type 32, and after a departure (type 2) it gets type
						// 31. For any other last type it keeps the default type of MomentDisplay.
						if (lastmomenttype == 1) momentarrival.setMomenttype(32);
						else if (lastmomenttype == 2) momentarrival.setMomenttype(31);
						momentarrival.setMomstartlat(lastmomstoplat);
						momentarrival.setMomstartlong(lastmomstoplong);
						momentarrival.setStartdate(lastenddate); //sdate
						
						long FakeSdate = lastenddate; //sdate			
						
						// Both times are in milliseconds, unlike the midnight value compared in
						// seconds earlier.
						long tCurrentime = System.currentTimeMillis();
						long tMidnighttime = tools.getMidnightTime()*1000;		
						momentarrival.setEnddate(System.currentTimeMillis()); //CURRENT DATE	
						
							// When the last server moment ended at or before midnight, the
							// trailing moment is split at midnight: one part up to 23:59, an
							// optional placeholder, and a second part from 00:01 to now.
							if (tCurrentime > tMidnighttime && FakeSdate <= tMidnighttime) //IF DAY TIME ENDS IN DB AT 00:00 AND CALCULATED IS ALREADY BEYOND IT
						{
								
								// Ends one minute before midnight, so this part is counted in the
								// previous day.
								momentarrival.setEnddate(tMidnighttime-60000); //MIDNIGHT DATE ON PREVIOUS DAY
							String endtime = tools.getStringDate(momentarrival.getStartdate(),"HH:mm");
							String enddtime = tools.getDiffTimeHM(momentarrival.getStartdate(),momentarrival.getEnddate()); //Time between midnight and current
							momentarrival.setStarttime(endtime);
							momentarrival.setEndtime(enddtime);
							 // The part before midnight is left out when its duration text is
							 // "+00:00".
							 if (!enddtime.equals("+00:00")) {momentlist.add(momentarrival);}
								
								
								//*******GENERATE YESTERDAY MISSED TASK*****//
								if (mPrefs.getBoolean("PREF_TASK_YESTERDAY",false) ==true){
								// The placeholder is a type 0 item lasting one minute from
								// midnight; in mergeMomentAndTask, a following type 1 or 2 moment
								// gets shifted by 10 because of it.
								MomentDisplay momentyesterday = new MomentDisplay();
								momentyesterday.setMomenttype(0);
								momentyesterday.setStartdate(tMidnighttime);
								momentyesterday.setEnddate(tMidnighttime+60000);
								String startime = tools.getStringDate(momentyesterday.getStartdate(),"HH:mm");
								String endadtime = tools.getDiffTimeHM(momentyesterday.getStartdate(),momentyesterday.getEnddate()); //Time between midnight and current
								momentyesterday.setStarttime(startime);
								momentyesterday.setEndtime(endadtime);
								 momentlist.add(momentyesterday);
								}
								//*******GENERATE YESTERDAY MISSED TASK*****//
								
								MomentDisplay momentarrivalnextday = new MomentDisplay();
								if (lastmomenttype == 1) momentarrivalnextday.setMomenttype(32);
								else if (lastmomenttype == 2) momentarrivalnextday.setMomenttype(31);
								momentarrivalnextday.setMomstartlat(lastmomstoplat);
								momentarrivalnextday.setMomstartlong(lastmomstoplong);
								// The part after midnight starts at 00:01, just after the
								// placeholder's minute.
								momentarrivalnextday.setStartdate(tMidnighttime+60000); //ONE MINUTE AFTER MIDNIGHT
								
								momentarrivalnextday.setEnddate(System.currentTimeMillis()); //CURRENT DATE
								endtime = tools.getStringDate(momentarrivalnextday.getStartdate(),"HH:mm");
								enddtime = tools.getDiffTimeHM(momentarrivalnextday.getStartdate(),momentarrivalnextday.getEnddate()); //Time between midnight and current
								momentarrivalnextday.setStarttime(endtime);
								momentarrivalnextday.setEndtime(enddtime);
								 momentlist.add(momentarrivalnextday);
				
						
							}		
							else
							{		
					String endtime = tools.getStringDate(momentarrival.getStartdate(),"HH:mm");
					String enddtime = tools.getDiffTimeHM(momentarrival.getStartdate(),momentarrival.getEnddate()); //Time between start and current
					momentarrival.setStarttime(endtime);
					momentarrival.setEndtime(enddtime);
					momentlist.add(momentarrival);
					
					}
					
					DatabaseOperation momDbOp = new DatabaseOperation();

					 // The rebuilt rows, including the trailing moment, are written to the local
					 // database, which onPostExecute reads back.
					 momDbOp.insertMomentsInDb(momentlist,myCtx); //Insert moment into database

					StatDef.statmomentlist.clear();
					StatDef.statmomentlist = (ArrayList<MomentDisplay>) momentlist.clone();
					// Keeps a reference to the shared task list, not a copy of it.
					tasks = StatDef.tasklist;

				}
							else
							{
								// The server returned no moments, so the stored moments are
								// extended to now instead.
								setFakemoment(myCtx);
							}
			} catch (Exception e) {
				e.printStackTrace();

				setFakemoment(myCtx);
			}
			// The raw reply is returned whatever happened; onPostExecute ignores it and reads the
			// database instead.
			return map;
		}

		/**
		 * Runs on the main thread after doInBackground has written the database, and republishes
		 * the merged list.
		 */
		protected void onPostExecute(String result) {			
			ArrayList mergemoment = new ArrayList();

			final DatabaseOperation momDbOp2 = new DatabaseOperation();
			ArrayList<MomentDisplay> tempmomentlist;
			
				tempmomentlist = momDbOp2.getAllMomentsfromDb(myCtx);

					mergemoment = (ArrayList<MomentDisplay>) tempmomentlist.clone();

					// The merge clears its moment argument while timesheeting is off, so the
					// moments are only kept apart in statmergemomentlisttest.
					mergemoment = mergeMomentAndTask(myCtx,StatDef.tasklist,mergemoment);

					StatDef.statmergemomentlist = (ArrayList<MomentDisplay>) mergemoment.clone();
					// Unmerged copy of the stored moments; the timesheet walk below reads it.
					StatDef.statmergemomentlisttest = (ArrayList<MomentDisplay>) tempmomentlist.clone();

					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}


			    // The timesheet walk and the broadcast run off the main thread, so COUNTER_UPDATED
			    // is sent only after checkAndSetTimesheet returns.
			    new Thread(new Runnable() {

			        public void run() {
			        	checkAndSetTimesheet(myCtx,  StatDef.statmergemomentlisttest);
			        	boolean testie = mHasException;

			        	Intent intent = new Intent("com.belbelor.COUNTER_UPDATED");
			        	intent.putExtra("TASKNUM", 99999);
			        	intent.putExtra("TYPE", 0);
			        	LocalBroadcastManager.getInstance(myCtx).sendBroadcast(intent);
			        }
			    }).start();
			    
		}

	}

	/*
	 * Returns the index of the first item to show: the first one starting after now when timesheeting,
	 * otherwise the first pending or in progress task. Falls back to the last item.
	 */
	public int setCursoreItemByStartdate(ArrayList<MomentDisplay> moments, boolean istimesheet)
	{
		// Returns 0 for a null or empty list.
		int cursssize = 0;
		
		if (moments != null){
		for(int i=0;i< moments.size();i++)
			{
			long momdate = moments.get(i).getStartdate();
				String momentypestr = moments.get(i).getTaskStatus();
				// In timesheet mode, the first item whose start is not earlier than
				// getLongUnixTimestamp is returned.
				if (istimesheet)
				{
					if (tools.getLongUnixTimestamp() <= momdate)
				{
					return i;
				}
				}
			else
			{
				// Otherwise, the first item whose task status is "1" (pending) or "2" (in
				// progress) is returned.
				if (momentypestr.equals("1") || momentypestr.equals("2"))
					{
						return i;
					}
			}
				// When nothing matches, the last index is returned. For example, a list of four
				// items with no match gives 3.
				cursssize = moments.size() - 1;
			}
		}
		
		return cursssize;
	}

	}
