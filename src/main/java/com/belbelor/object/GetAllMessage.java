/*
 * Downloads a unit's messages from a web service, mirrors them into the message content provider
 * and reads them back as MessageDisplay lists. GetUnitMessage builds an XML routine request for a
 * window of recent days and runs AsyncGetUnitMessage. That task's background step parses the JSON
 * reply into static ContentValues. Its completion step wipes the stored messages, bulk-inserts the
 * new ones and calls the filtered getAllMessageDisplays. The filtered read broadcasts counter and
 * task updates, then calls the unfiltered overload, which publishes copies of the complete list
 * and its direction-change list into StatDef.
 */
package com.belbelor.object;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.activity.GetCounterTaskMsg;
import com.belbelor.activity.MessageDisplay;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.model.MessageDirectionChange;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllMessage {
	
	 private static final String LOG_TAG = "GetAllMessage";
	 private static final boolean DEBUG = false;
	 /**
	  * jObj, jResult and the two ContentValues fields are static, so every instance and every
	  * running task shares them.
	  */
	 static JSONObject jObj;
		
		 /**
		  * Both the routine name sent in the request and the key of the result array in the JSON
		  * reply.
		  */
		 static String jsonName = "gpsb_message_filter_3";
		
		 static JSONArray jResult;
	
	
	 private SharedPreferences mPrefs;
	 private String qUnitid;
	 
	 ArrayList<MessageDisplay> msglist = new ArrayList<MessageDisplay>();
	 ArrayList<MessageDisplay> msglistcomplete = new ArrayList<MessageDisplay>();
	 ArrayList<MessageDirectionChange> mdrc = new ArrayList<MessageDirectionChange>();
		
	 /**
	  * Holds the result of the filtered read; it is emptied at the start of each such read.
	  */
	 Message msgs = new Message();
	 
	 static List<ContentValues> mValueMessageList;
	 static ContentValues[] mValueMessageArray;
	public void GetUnitMessage (Context context){
		
		// Midnight today in local time, in seconds. If that value is M, timeto is M+86399
		// (23:59:59 today) and timefrom is M-345600 (midnight four days earlier), so the request
		// spans five calendar days.
		long timeinsec18=getMidnightTime();
		long timeto= timeinsec18+86400-1;
		long timefrom= timeinsec18-172800-172800;
		// timefromsec holds the end bound (timeto) and timetosec the start bound (timefrom), both
		// in milliseconds. timeback38 therefore becomes the from-date and timenow the to-date.
		String timefromsec=Long.toString(timeto*1000);
		String timetosec=Long.toString(timefrom*1000);

		String timeback38 	     = tools.timeStampTZ(timetosec);
		String timenow   	     = tools.timeStampTZ(timefromsec);
		
		String mUnitid	    = tools.LoadProjectPreferences(context, "unitid");
		
		String mCompanyid	    = tools.LoadProjectPreferences(context, "companyid");
	
		String mToken	    = tools.LoadProjectPreferences(context, "token");
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Only the unit ids, the date window and the company id carry values; the other filters,
		// limit and offset are sent as empty tags. _returnType asks for JSON, whose array
		// doInBackground reads under the routine's name.
		String posttest = "<_routines>" 
		+ "<_routine>" 
		+ "<_name>gpsb_message_filter_3</_name>"  
		+ "<_arguments>"  
		+ "<p_messageid></p_messageid>"
		+ "<p_senderid></p_senderid>"
		+ "<p_receiverid></p_receiverid>"
		+ "<p_unitids>"
		+ mUnitid
		+ "</p_unitids>"
		+ "<p_fromcreationdate>"
		+ timeback38
		+ "</p_fromcreationdate>"
		+ "<p_tocreationdate>"
		+ timenow
		+ "</p_tocreationdate>"
		+ "<p_datesent></p_datesent>"
		+ "<p_direction></p_direction>"
		+ "<p_state></p_state>"
		+ "<p_companyid>"
		+ mCompanyid
		+ "</p_companyid>"
		+ "<p_limit></p_limit>"
		+ "<p_offset></p_offset>" 
		+ "</_arguments>"  
		+ "<_options>" 
		+ "<_fromCache>0</_fromCache>"
		+ "<_writeSchema>0</_writeSchema>" 
		+ "</_options>" 
		+ "</_routine>" 
		+ "<_parallelExecution>0</_parallelExecution>"
		+ "<_returnType>json</_returnType>"
		+ "<_compression>2</_compression>" 
		+ "</_routines>" ;
	
		QueryBuilder mQuerySettings = new QueryBuilder();
		// The endpoint ends in ExecuteReturnSet?value=, and the token is prepared as an &token=
		// suffix; QueryBuilder.CreateQuery produces the string handed to the task.
		mQuerySettings.setUrlwebservices(tools.getUrlbyosversion(context).concat("ExecuteReturnSet?value=" ));  
		mQuerySettings.setPgfunction(posttest);  
		mQuerySettings.setType(1);
		String token_encode = "&token=".concat(mToken);
		mQuerySettings.setToken(token_encode);	
		String queriesend =  mQuerySettings.CreateQuery();
		// Runs asynchronously, so this method returns before any data arrives; stored messages
		// change only in onPostExecute.
		new AsyncGetUnitMessage(context ).execute(queriesend);
		
	}

	/**
	 * Reads the saved unit's stored messages into msgs, sorted by creationdate in the given order
	 * (e.g. "ASC"), and returns msgs.getList(). A display of "0" or "1" keeps only direction 1,
	 * and a direction of "0" also drops state 3. Any other display value returns all directions
	 * and states.
	 */
	public ArrayList<MessageDisplay>  getAllMessageDisplays(Context context, String display, String direction, String order){
		msgs.clearList();
		mPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		qUnitid	    = tools.LoadProjectPreferences(context, "unitid");

		ContentResolver resolver = context.getContentResolver();

		String[] mProjection =
			{		
				"creationdate",	
				"datesent",	
				"deleteddate",	
				"direction",
				"messageid",	
				"message",	
				"modifieddate",	
				"receiverid",	
				"senderid",	
				"state",	
				"unitid",	
			};
		
		String[] selectionwithpvt = null;
		String selection ="";
		
		if(display.equals("1") || display.equals("0")){

			if(direction.equals("0")){
				selectionwithpvt = new String[] {qUnitid, "1", "3"};	
				selection = "unitid =?" + " AND direction =?" + " AND state <>?" ;
			}else{
				selectionwithpvt = new String[] {qUnitid, "1"};	
				selection = "unitid =?" + " AND direction =?";
			}
		}else{

			
			selectionwithpvt = new String[] {qUnitid};
			selection = "unitid =?" ;
		}

		String sortorder = "creationdate" + " " + order ; 
		
		Cursor cur = resolver.query(BelbeLorContentProvider.CONTENT_URI_MESSAGE, 
				mProjection, 
				selection, 
				selectionwithpvt,
				sortorder);

		if(cur.getCount() > 0) {
			// latestday starts at zero, so the first row is compared with the epoch's date and
			// normally gets a label.
			long latestday = (long) 0;
			while(cur.moveToNext()){
				String messageid =cur.getString(cur.getColumnIndex("messageid")); 
				String senderid =cur.getString(cur.getColumnIndex("senderid"));
				String  receiverid =cur.getString(cur.getColumnIndex("receiverid"));	
				String   unitid =cur.getString(cur.getColumnIndex("unitid"));	
				String   message =cur.getString(cur.getColumnIndex("message"));	
				long  creationdate =cur.getLong(cur.getColumnIndex("creationdate"));	
				long  datesent =cur.getLong(cur.getColumnIndex("datesent"));	
				int   state =cur.getInt(cur.getColumnIndex("state"));			
				int  direc = cur.getInt(cur.getColumnIndex("direction"));	
				long  deleteddate =cur.getLong(cur.getColumnIndex("deleteddate"));
				long  modifiedate =cur.getLong(cur.getColumnIndex("modifieddate"));

				String msgday = "";
						
				// Calendar days are compared, so a row gets a date label only when its
				// creationdate falls on a different day than the previous row's.
				if(!tools.getStringDate(creationdate, "dd MMMM yyyy").equals(tools.getStringDate(latestday, "dd MMMM yyyy"))){
					msgday = tools.getStringDate(creationdate, "dd MMMM yyyy");
				}												
				latestday = creationdate;	
				MessageDisplay  msgdisp = new MessageDisplay();
				msgdisp.setMessageid( messageid);
				msgdisp.setSenderid(  senderid);
				msgdisp.setReceiverid(receiverid);
				msgdisp.setUnitid(unitid);
				msgdisp.setMessage(message);
				msgdisp.setCreationdate(creationdate);
				msgdisp.setDatesent(datesent);
				msgdisp.setDirection(direc);
				msgdisp.setState(state);
				msgdisp.setDeleteddate(deleteddate);
				msgdisp.setModified(modifiedate);
				msgdisp.setMsgDay(msgday);
				// Rows whose messageid is the text "null" still count for the day labels but are
				// left out of the result.
				if(!messageid.equals("null")){
					msgs.addItem(msgdisp);
				}
				
				
			}

		}
		
		cur.close();
		
		int counter 	=   new GetCounterTaskMsg().getCounterMessage(context) ;
		
		//start if the new message  has been found or counter is greater than 0
		if(StatDef.startMessagenotification || counter > 0){  
			  Intent i = new Intent("com.belbelor.TASK_UPDATED");
			  i.putExtra("TYPE", 2);
		      tools.sendImplicitBroadcast(context, i);
		      // Clearing the flag means a later call broadcasts only while the counter stays above
		      // zero.
		      StatDef.startMessagenotification = false;
		}
		
		int count = cur.getCount();

		// The count is stored under MSGCOUNTER and sent locally with TYPE 2, while the task
		// broadcast above goes through tools.sendImplicitBroadcast.
		tools.SaveIntProjectPreferences(context, "MSGCOUNTER",  count) ;		
	
		Intent i = new Intent("com.belbelor.COUNTER_UPDATED");
		  
		  i.putExtra("MSGNUM", count);
		  i.putExtra("TYPE", 2);
		  LocalBroadcastManager.getInstance(context).sendBroadcast(i);

		// The unfiltered overload refreshes StatDef.messagelist and StatDef.messagedirection; its
		// returned list is not used here.
		getAllMessageDisplays(context);
		return msgs.getList();
	}



	/**
	 * Reads every stored message of the saved unit in ascending creationdate order, with the same
	 * day labels and "null" filter, and returns msglistcomplete. That field is cleared on each
	 * call, so a list returned earlier changes when this runs again.
	 */
	public  ArrayList<MessageDisplay>  getAllMessageDisplays (Context context){
		msglistcomplete.clear();
		mdrc.clear();
		mPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);


		qUnitid	    = tools.LoadProjectPreferences(context, "unitid");

		ContentResolver resolver = context.getContentResolver();

		String[] mProjection =
			{		
				"creationdate",	
				"datesent",	
				"deleteddate",	
				"direction",
				"messageid",	
				"message",	
				"modifieddate",	
				"receiverid",	
				"senderid",	
				"state",	
				"unitid",	
			};
		
		String[] selectionwithpvt = new String[] {qUnitid};

		String selection = "unitid =?" ;
		
		String sortorder =  "creationdate" ; 
		
		Cursor cur = resolver.query(BelbeLorContentProvider.CONTENT_URI_MESSAGE, 
				mProjection, 
				selection, 
				selectionwithpvt,
				sortorder);
		if(cur.getCount() > 0) {
			
			long latestday = (long) 0;
			while(cur.moveToNext()){
				
				String messageid =cur.getString(cur.getColumnIndex("messageid")); 
				String senderid =cur.getString(cur.getColumnIndex("senderid"));
				String  receiverid =cur.getString(cur.getColumnIndex("receiverid"));	
				String   unitid =cur.getString(cur.getColumnIndex("unitid"));	
				String   message =cur.getString(cur.getColumnIndex("message"));	
				long  creationdate =cur.getLong(cur.getColumnIndex("creationdate"));	
				long  datesent =cur.getLong(cur.getColumnIndex("datesent"));	
				int   state =cur.getInt(cur.getColumnIndex("state"));			
				int  direc = cur.getInt(cur.getColumnIndex("direction"));	
				long  deleteddate =cur.getLong(cur.getColumnIndex("deleteddate"));
				long  modifiedate =cur.getLong(cur.getColumnIndex("modifieddate"));

				String msgday = "";
						
				if(!tools.getStringDate(creationdate, "dd MMMM yyyy").equals(tools.getStringDate(latestday, "dd MMMM yyyy"))){
					msgday = tools.getStringDate(creationdate, "dd MMMM yyyy");
				}												
				latestday = creationdate;	
				// Builds one direction entry per kept message, in the same order as
				// msglistcomplete, with changed set to 0 before tools.getFirstDirectionChange
				// processes the list.
				MessageDirectionChange dc 	= new MessageDirectionChange();
				
				MessageDisplay  msgdisp = new MessageDisplay();
				msgdisp.setMessageid( messageid);
				msgdisp.setSenderid(  senderid);
				msgdisp.setReceiverid(receiverid);
				msgdisp.setUnitid(unitid);
				msgdisp.setMessage(message);
				msgdisp.setCreationdate(creationdate);
				msgdisp.setDatesent(datesent);
				msgdisp.setDirection(direc);
				msgdisp.setState(state);
				msgdisp.setDeleteddate(deleteddate);
				msgdisp.setModified(modifiedate);
				msgdisp.setMsgDay(msgday);
				if(!messageid.equals("null")){
					msglistcomplete.add(msgdisp);
					dc.setDirection(msgdisp.getDirection());
					dc.setChanged(0);
					mdrc.add(dc);

				}
			}
		}
		
		cur.close();
		
		mdrc = tools.getFirstDirectionChange (mdrc);
			
		// ArrayList.clone makes shallow copies, so StatDef gets its own lists but shares the
		// MessageDisplay and MessageDirectionChange objects.
		StatDef.messagelist = (ArrayList) msglistcomplete.clone();
		StatDef.messagedirection = (ArrayList) mdrc.clone();
		return msglistcomplete;
	}
 
  
/**
 * Downloads in doInBackground and writes to the provider in onPostExecute on the main thread. It
 * hands rows between the two through the static ContentValues fields.
 */
private class AsyncGetUnitMessage extends AsyncTask<String,Void, String> {

	private Context myCtx;
	public AsyncGetUnitMessage(Context myCtx  ) {
		 this.myCtx = myCtx;
	 }

		@Override
		protected String doInBackground(String... params) {
			msglist = new ArrayList<MessageDisplay>();
			
		try { 
				 // Any failure, whether in the request, a missing result array or a missing field,
				 // is caught below and yields null, which onPostExecute treats as no update.
				 String mEventList = ParseObject.getObject(params);
				    jObj =  new JSONObject(mEventList);
				    jResult = jObj.getJSONArray(jsonName);

				    
					mValueMessageList = new ArrayList<ContentValues>(); 
				    mValueMessageArray = new ContentValues[jResult.length()];

					    for(int i=0; i < jResult.length(); i++) {
					    	   JSONObject explrObject = jResult.getJSONObject(i);
					    	   
					    	   MessageDisplay	md = new MessageDisplay();
					    	   md.setUnitid(explrObject.getString("unitid"));
					    	   md.setMessageid(explrObject.getString("messageid"));
					    	   md.setSenderid(explrObject.getString("senderid"));
					    	   md.setReceiverid(explrObject.getString("receiverid"));
					    	   md.setMessage(explrObject.getString("message"));
					    	   // Dates arrive as JSON strings and are converted with
					    	   // tools.jsonDateTostringepochMillis; direction and state are
					    	   // converted with tools.stringToint.
					    	   md.setCreationdate(tools.jsonDateTostringepochMillis(explrObject.getString("creationdate")));
					    	   md.setDatesent(tools.jsonDateTostringepochMillis(explrObject.getString("datesent")));
					    	   md.setDeleteddate(tools.jsonDateTostringepochMillis(explrObject.getString("deleteddate")));
					    	   md.setDirection(tools.stringToint(explrObject.getString("direction")));
					    	   md.setState(tools.stringToint(explrObject.getString("state")));
					    	   md.setModified(tools.jsonDateTostringepochMillis(explrObject.getString("modified")));
					    

					    	   	// JSONObject.getString returns the text "null" for a JSON null, so
					    	   	// entries without a message id are neither listed nor stored.
					    	   	if(!explrObject.getString("messageid").equals("null") ){
					    	   	msglist.add(md);
						        ContentValues mNewValues = new ContentValues();
						        // The ContentValues keys are upper-case column names, and these
						        // values are what bulkInsert writes.
						        mNewValues.put("UNITID", md.getUnitid());
						        mNewValues.put("MESSAGEID", md.getMessageid());

						        mNewValues.put("SENDERID", md.getSenderid());
						        mNewValues.put("RECEIVERID", md.getReceiverid());
						        mNewValues.put("MESSAGE", md.getMessage());
						        mNewValues.put("CREATIONDATE", md.getCreationdate());
						        mNewValues.put("DATESENT", md.getDatesent());
						        mNewValues.put("DELETEDDATE", md.getDeleteddate());
						        mNewValues.put("DIRECTION", md.getDirection());
						        mNewValues.put("MODIFIED", md.getModified());
						        mNewValues.put("STATE", md.getState());
						        mValueMessageList.add(mNewValues);

						        mValueMessageList.toArray(mValueMessageArray) ;
					    	   
					    	   	}
					       		}
					    // The raw reply serves only as a success marker that onPostExecute checks
					    // for null.
					    return mEventList;  
			} catch (Exception e) {
			return null;

				}

		}

		@Override
		protected void onPostExecute(String results)  {

			try { 
				// Reads the static list filled by doInBackground; a null results means the download
				// failed and the stored messages are kept.
				if (results == null) {
					return;
				}
				// The array is sized to the list, so bulkInsert receives exactly the kept rows.
				ContentValues[] mValueMessage = new ContentValues[mValueMessageList.size()] ;
				mValueMessageList.toArray(mValueMessage);

				// replace the stored messages with the freshly downloaded ones
				myCtx.getContentResolver().delete( 
						BelbeLorContentProvider.CONTENT_URI_MESSAGE, 
						null, null);

				myCtx.getContentResolver().bulkInsert(
							BelbeLorContentProvider.CONTENT_URI_MESSAGE, mValueMessage);
			
				 // Display "1" with direction "0" keeps direction 1 without state 3. This refresh
				 // also fires the counter broadcasts and updates StatDef.
				 getAllMessageDisplays (myCtx,  "1",  "0", "ASC");
			}catch(Exception e) {
					  e.printStackTrace();
				
			}	
		 }

	
 }	
/**
 * Returns true when at least one stored row has this messageid; the cursor is only counted, then
 * closed.
 */
public boolean MessageidInTableExist(Context context, String messageid) {

		
		// content provider query
		ContentResolver resolver = context.getContentResolver();

		String[] mPreferenceProjection = new String[] {
				"_id",
				"messageid", };

		String mSelection = "messageid"
				+ " =?";
		String[] mArgs = new String[] { messageid };

		Cursor cur = resolver.query(
				BelbeLorContentProvider.CONTENT_URI_MESSAGE,
				mPreferenceProjection, mSelection, mArgs, null);

		int count = cur.getCount();
		cur.close();
		return count > 0;

	}

/**
 * Start of the current day in the device's default time zone, as whole seconds since the epoch.
 * Any moment of a given day yields that day's 00:00:00.
 */
public long getMidnightTime() {
	Calendar cal = new GregorianCalendar();
	cal.setTime(new Date());
	cal.set(Calendar.HOUR_OF_DAY, 0);
	cal.set(Calendar.MINUTE, 0);
	cal.set(Calendar.SECOND, 0);
	cal.set(Calendar.MILLISECOND, 0);

	return cal.getTime().getTime()/1000;
}
}
