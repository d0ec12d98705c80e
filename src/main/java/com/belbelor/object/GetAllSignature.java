/*
 * Reads and changes the signature rows stored per task through the content provider, and hands
 * pending signatures on to task options. Lookups by task id keep the last row in signature order;
 * getSignatureToSend selects rows by status and passes each one to
 * TaskOptionInsert.updateTaskOption, while updateSignatureStatusByTaskId sets that status.
 * updateTaskSignature writes the signee onto the task table and rebuilds the shared
 * StatDef.tasklist.
 */
package com.belbelor.object;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.activity.TaskOptionInsert;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.StatDef;

public class GetAllSignature {

	public GetAllSignature() {
	}
	
	/**
	 * Returns the signature of the last row in signature order, or "999999" when the task has
	 * none. The cursor is closed before returning.
	 */
	public String getSignature(Context ctx, String argtasid) {
		
		String[] signaturemustdata = {
				"signature",
				"signaturetaskid",
				"remark",
				"status",
				"timestamp",
				"signaturename"
		};

		String signaturemustcondition=argtasid;
		String[] signaturemustargs = {signaturemustcondition};
		String orderbymust = "signature";
		String signature="999999";// returned when no signature is stored

		Cursor signaturemustcur = ctx.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_SIGNATURE, signaturemustdata, "signaturetaskid =?", signaturemustargs, orderbymust);
		
		if(signaturemustcur.getCount()>0){
			while(signaturemustcur.moveToNext()) { 
				signature = signaturemustcur.getString(signaturemustcur.getColumnIndex("signature"));
			}
		}
		signaturemustcur.close();
		
		return signature;
				
	}

    /**
     * Same lookup as getSignature, returning the signaturename of the last row in signature order,
     * or an empty string when the task has none.
     */
    public String getSignatureName(Context ctx, String argtasid) {

        String[] signaturemustdata = {
                "signature",
                "signaturetaskid",
                "remark",
                "status",
                "timestamp",
                "signaturename"
        };

        String signaturemustcondition=argtasid;
        String[] signaturemustargs = {signaturemustcondition};
        String orderbymust = "signature";
        String signaturename = "";// returned when no signature is stored

        Cursor signaturemustcur = ctx.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_SIGNATURE, signaturemustdata, "signaturetaskid =?", signaturemustargs, orderbymust);

        if(signaturemustcur.getCount()>0){
            while(signaturemustcur.moveToNext()) {
                signaturename = signaturemustcur.getString(signaturemustcur.getColumnIndex("signaturename"));
            }
        }

        signaturemustcur.close();

        return signaturename;

    }
	
	public int deleteSignatureByTaskid(Context ctx, String argsigtaskid) {
		
		String where = "signaturetaskid =?";
		String[] whereArgs = {argsigtaskid};
		// Removes every signature row of the task and returns how many were deleted, zero when it
		// had none.
		int countDeletetempsig = ctx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_SIGNATURE, where, whereArgs );
		
		return countDeletetempsig;
	}
	
	public void updateSignatureStatusByTaskId(Context ctx, String argtaskid,String argstatus) {
	
		String where = "signaturetaskid =?";
			String[] whereArgs = {argtaskid};
			ContentValues valuesup = new ContentValues();
			valuesup.put("status",argstatus);
			// Every row of the task gets the new status, the value getSignatureToSend later
			// selects on.
			ctx.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_SIGNATURE, valuesup, where, whereArgs);
				
	}
	
	public void getSignatureToSend(Context ctx, String argstatus) {
		
		String signaturedata[] = {
				"signature",
				"signaturetaskid",
				"remark",
				"status",
				"timestamp",
				"signaturename"
		};

		String signaturecondition=argstatus;
		String[] signatureargs = {signaturecondition};
		String orderby = "timestamp";

		// Rows whose status equals argstatus, oldest timestamp first, are each handed to
		// updateTaskOption with task id, remark, signature and name; the rows themselves are not
		// changed here, so they match again until their status is updated.
		Cursor cursigna = ctx.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_SIGNATURE, signaturedata, "status =?", signatureargs, orderby );
			
		if(cursigna.getCount()>0){
			String cursig;
			String cursigreamark;
			String cursigtskid;
            String cursigname;

			while(cursigna.moveToNext()) {
				
				cursig=cursigna.getString(cursigna.getColumnIndex("signature"));
				cursigreamark=cursigna.getString(cursigna.getColumnIndex("remark"));
				cursigtskid=cursigna.getString(cursigna.getColumnIndex("signaturetaskid"));
                cursigname = cursigna.getString(cursigna.getColumnIndex("signaturename"));
				
				TaskOptionInsert dt = new TaskOptionInsert();
				dt.updateTaskOption(ctx, cursigtskid, cursigreamark, cursig, cursigname);
				
			}
		}
		cursigna.close();
		
	}
	
	//deleting old SIGNATURE details
		public int DeleteOldSignatureRows(Context ctx,String otherwhere,String[] otherwherearg2, Uri URI){
			// Same "column <?" delete as for package rows: one argument, rows below it removed,
			// count returned.
			String where1 = otherwhere + " <?" ;
	  	    int countdelete1 = ctx.getContentResolver().delete(URI, where1, otherwherearg2);
			
			return countdelete1;
		}
		
	// update the task's signee and reload the task list
	public void updateTaskSignature(Context ctx, String taskId, String signee) {
		
		String where = "taskid =?";
		String[] whereArgs = {taskId};
		ContentValues newRecord = new ContentValues();
		newRecord.put("signee", signee);
		
		ctx.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_TASK, newRecord, where, whereArgs);
			
		GetAllTask Dispatchingtasks = new GetAllTask();
    	// The old list is cleared before the field points at a new one from getAllTaskDisplays1,
    	// so anyone holding the old reference sees it empty.
    	StatDef.tasklist.clear();	 
    	StatDef.tasklist = Dispatchingtasks.getAllTaskDisplays1(ctx, "ASC", 2);
   
		
		Intent mCounterUpdate = new Intent("com.belbelor.COUNTER_UPDATED");
		mCounterUpdate.putExtra("TASKNUM", 99999); 
		mCounterUpdate.putExtra("TYPE", 0);
		
	}
	
}
