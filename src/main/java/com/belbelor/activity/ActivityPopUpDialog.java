/*
 * Shows a warning dialog that cannot be cancelled. When rows were queued, its set button reads
 * every type 1 row from the second content provider and passes each row's fields to
 * PhotoAttachmentAsync.insertAttachment. Both buttons dismiss the dialog, set RESULT_OK and
 * finish. A 30-second CountDownTimer closes the dialog and the screen if no button is pressed, and
 * onDestroy cancels that timer.
 */
package com.belbelor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belbelor.R;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.utils.PhotoAttachmentAsync;
import com.belbelor.utils.tools;

public class ActivityPopUpDialog extends Activity {
	private static final String LOG_TAG="ActivityPopUpDialog";
	int mRowtosend=0;
	private CountDownTimer mTimer;

	@Override
	protected void onDestroy() {
		// Cancelling here stops onFinish from running against a dialog whose activity is already
		// gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queued count is read once in onCreate; when it is 0, the set button skips the query
		// entirely.
		mRowtosend=tools.getCountRowQueued(this,1);	
		final Dialog npDialog = new Dialog(this);
		npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		npDialog.setContentView(R.layout.customdlg_photo_warning);
		npDialog.setCanceledOnTouchOutside(false);
		npDialog.setCancelable(false);
		Button imSetbutton = (Button) npDialog.findViewById(R.id.setBtn);
		Button imCancelbutton = (Button) npDialog.findViewById(R.id.CancelButton);
		imSetbutton.setOnClickListener(new View.OnClickListener() {
		@Override
		    public void onClick(View v) {	
		       if(mRowtosend>0)
			    {
			    	String[] projection={"fld1",
			    			"fld2",
			    			"fld3",
			    			"timestamp"};
			    	// Binds "1" to the "type =?" selection, so only type 1 rows are read.
			    	String []selectionArgs={Integer.toString(1)};
			    	//get all the photo attachment row in the database
			        Cursor cursor = getContentResolver().query(
			        		BelbeLorContentProviderSecond.CONTENT_URI_GENERIC,
    				   projection,
    				   "type =? ",
    				   selectionArgs,
    				   null);           
                   if (cursor.getCount()>0)
				    {
					   // Each row is passed on separately, so three matching rows give three
					   // insertAttachment calls.
					   while (cursor.moveToNext()) {
				        	String type=cursor.getString(cursor.
				        			getColumnIndex("fld1"));			        	
				        	String nbfile=cursor.getString(cursor.
				        			getColumnIndex("fld2"));
				        	String description=cursor.getString(cursor.
				        			getColumnIndex("fld3"));
				        	long timestamp=cursor.getLong(cursor.
				        			getColumnIndex("timestamp")); 
				        	PhotoAttachmentAsync wsCall= new PhotoAttachmentAsync();
	    					//inserting the photo attachment
				    	    wsCall.insertAttachment(getApplicationContext(),type,timestamp,nbfile,description);		        		    	
				        }  		
				    }
                   // The cursor is closed after the loop, whether or not any rows matched.
                   cursor.close();
			    }   
		      npDialog.dismiss();	
		      setResult(RESULT_OK);
		      finish();
		    }
		 });
		imCancelbutton.setOnClickListener(new View.OnClickListener() {
		@Override
		    public void onClick(View v) {			      
		       npDialog.dismiss();	
		       setResult(RESULT_OK);
		       finish();
		    }
		 });
		npDialog.show();
		// 30000 ms in total with 100 ms ticks, but onTick is empty, so only the single onFinish
		// after 30 seconds has an effect.
		mTimer = new CountDownTimer(30000, 100) {
	        @Override
	        public void onTick(long millisUntilFinished) {
	        }
	        @Override
	        public void onFinish() {
	        	// No result is set on this path, so the caller gets the default RESULT_CANCELED.
	        	npDialog.dismiss();	
	        	finish();
	        }
	    }.start();		
    }   
}
