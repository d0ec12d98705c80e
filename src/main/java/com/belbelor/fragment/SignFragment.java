/*
 * Shows one task's subject, address, schedule and reference next to a signature pad, takes the
 * signer's name, and on confirm stores the signature image as Base64 through the content provider
 * before queuing and sending the task option. onCreateView loads the task named by the "taskid"
 * argument and fills taskfields. onActivityCreated then uses taskfields[0] to load any saved
 * signature and wire the buttons, so it depends on onCreateView having run first. Most state
 * crosses screens through static StatDef fields (taskid, signaturename, signaturenameTyped,
 * tempencoded64img, eventList, whichExit), and screen titles go through the host's UiListener.
 */
package com.belbelor.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belbelor.R;
import com.belbelor.activity.TaskDisplay;
import com.belbelor.activity.TaskOptionInsert;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.object.GetAllSignature;
import com.belbelor.object.GetAllTask;
import com.belbelor.utils.Signature;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SignFragment extends Fragment {
	private static final boolean DEBUG = false;
	private static final String LOG_TAG = "Signaturefragment";
	/**
	 * messageConverted holds the Base64 form of the "remarks" argument, or the literal "null" when
	 * there are no remarks; it is what gets stored and sent as the remark.
	 */
	String path, img64encoded, messageConverted, base64, address, address1, street, housenumber, city, zipcode, country;
	Bundle args;
	Signature mSignature;
    Button mSendSignature, mButtonBack;
    FloatingActionButton mFab_cancel;
    ImageView mImgSign ;
	LinearLayout  mContent, mContent1;
	private FragmentManager fm1;
	byte[] bytearray, data;
    EditText et_signname;
	UiListener uiCallbackTitle;
	/**
	 * Only element 0 is ever read, so the lookup by task id must return at least one task.
	 */
	ArrayList<TaskDisplay> localtaskslist = new ArrayList<TaskDisplay>();
    TextView tvSubject, tvAddress, tvScheduled, tvArrived, tvTaskdate, tvTaskreference, tvTaskOnTime;
	long scheduledTime;
	String taskid = null, longitude = null, latitude = null, viapoints, taskstatus;
	/**
	 * Only index 0 (task id) and index 1 (scheduled time as a string) are filled; both feed
	 * signature storage and loading.
	 */
	String [] taskfields = new String[10];
	int position;
	private int mTaskid = 0;
	private  String remarks;
	/**
	 * True when the task shown matches StatDef.taskid from an earlier showing of this screen.
	 */
	private boolean isSameOfBefore = false;

	/**
	 * The host context is cast to this in onAttach, and the fragment sets its toolbar title
	 * through it.
	 */
	public interface UiListener{
		public void SetTitle(String title);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
			
		 try {
            // If the host does not implement UiListener, the exception is only printed and
            // uiCallbackTitle stays null.
            uiCallbackTitle = (UiListener)context;
        } catch (ClassCastException e) {
            e.printStackTrace(); 
        }		
	}
	
	@SuppressLint("RestrictedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View v = inflater.inflate(R.layout.fragment_sign, container, false);
		path = Environment.getExternalStorageDirectory().getAbsolutePath() +"/.TaskSignature";
		
	    tvSubject = (TextView) v.findViewById(R.id.txt_subject);
		tvAddress = (TextView) v.findViewById(R.id.txt_address);
		tvScheduled = (TextView) v.findViewById(R.id.txt_planned);
		tvArrived = (TextView) v.findViewById(R.id.txt_arrived);
		tvTaskdate = (TextView) v.findViewById(R.id.txt_taskdate);
		tvTaskreference = (TextView) v.findViewById(R.id.txt_reference);
		tvTaskOnTime = (TextView) v.findViewById(R.id.txt_delivered);
		mContent = (LinearLayout) v.findViewById(R.id.linearLayout);
		mContent1 = (LinearLayout) v.findViewById(R.id.linearLayout1);
        et_signname = (EditText) v.findViewById(R.id.txt_signname);
		// The drawing view is built in code and added to mContent; setTouchyes(false) marks the
		// pad as not yet drawn on.
		mSignature = new Signature(getActivity(), null);
		mSignature.setBackgroundColor(Color.WHITE);
		mContent.setVisibility(View.VISIBLE);
		mContent1.setVisibility(View.VISIBLE);
		mSignature.setTouchyes(false);
		mContent.addView(mSignature, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mFab_cancel = (FloatingActionButton) v.findViewById(R.id.fabCancel);
		mSendSignature = (Button) v.findViewById(R.id.buttonCompleted);
		mButtonBack = (Button) v.findViewById(R.id.buttonDecline);
        mImgSign = (ImageView) v.findViewById(R.id.imgsignature);
		// The pad's container is kept statically because mSignature.save renders from it when the
		// signature is submitted.
		StatDef.mView = mContent;

		Bundle arguments = getArguments();
		if (arguments != null){
			remarks = arguments.getString("remarks");
			mTaskid = arguments.getInt("taskid");
		}else{
			remarks = " ";
			mTaskid = 0;
			messageConverted = "null";
		}
		// A null remark is stored as the literal "null". Any other remark is UTF-8 encoded and
		// Base64'd with DEFAULT flags, which append a newline, so "ok" becomes "b2s=\n".
		if(remarks == null){
			remarks = " ";
			messageConverted = "null";
		}else {
			try {
				data = remarks.getBytes("UTF-8");
				base64 = Base64.encodeToString(data, Base64.DEFAULT);
				Log.i("Base 64 ", base64);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			messageConverted = base64;
		}
		address = " ";
		address1 = " ";
		street = "";
		housenumber = "";
		city = "";
		zipcode = "";
		country = "";
		// Loads the task's detail rows in ascending order for mTaskid.
		localtaskslist = new GetAllTask().getTaskDetaildByTaskId(getActivity().getApplicationContext(), "ASC", mTaskid);
		position = StatDef.itemPos;

		// Missing fields arrive as the literal string "null". The address is built as "street
		// number\nzip city\ncountry": "Main", "5", "1234", "Town", "NL" give "Main 5\n1234
		// Town\nNL".
		if (!localtaskslist.get(0).getStreet().equals("null")) {
			street = localtaskslist.get(0).getStreet()+" ";
		}
		if (!localtaskslist.get(0).getHousenumber().equals("null")) {
			housenumber = localtaskslist.get(0).getHousenumber() + "\n";
		}else {
			housenumber = " \n";
		}if (!localtaskslist.get(0).getCity().equals("null")) {
			city = localtaskslist.get(0).getCity() + "\n";
		}if (!localtaskslist.get(0).getZipcode().equals("null")) {
			zipcode = localtaskslist.get(0).getZipcode() + " ";
		}if (!localtaskslist.get(0).getCountry().equals("null")) {
			country = localtaskslist.get(0).getCountry();
		}

		address = street.concat(housenumber).concat(zipcode).concat(city).concat(country);
		// When every part is missing the address is just " \n" from the house-number fallback; it
		// trims to empty, so the subject is shown instead.
		if(address.trim().equals("")){
			address = localtaskslist.get(0).getSubject();
		}

		tvAddress.setText(address);
		if(!localtaskslist.get(0).getReferencenumber().equals("null")){
			tvTaskreference.setText(localtaskslist.get(0).getReferencenumber());
		}
		mSendSignature.setVisibility(View.VISIBLE);
		v.findViewById(R.id.buttonDecline).setVisibility(View.VISIBLE);
		mFab_cancel.setVisibility(View.VISIBLE);

		// A different task id resets both stored signer names, so a name typed for one task is not
		// carried over to another.
		taskid = Integer.toString(localtaskslist.get(0).getTaskid());
		// Compare of item was equal to the same one before.
		if(taskid.equals(StatDef.taskid)){
			isSameOfBefore = true;
		}else{
			isSameOfBefore = false;
			StatDef.taskid = taskid;
			StatDef.signaturename = "";
			StatDef.signaturenameTyped = "";
		}
		taskstatus = Integer.toString(localtaskslist.get(0).getTaskStatus());
		taskfields[0] = taskid;
		taskfields[1] = Long.toString(localtaskslist.get(0).getScheduledtime());


		tvSubject.setText(localtaskslist.get(0).getSubject());
		// A scheduled time of 0 means none, and the planned, arrived and date fields are then left
		// unset; "arrived" shows the current HH:mm.
		if(localtaskslist.get(0).getScheduledtime() != 0){
			try{
				scheduledTime = localtaskslist.get(0).getScheduledtime();
				tvScheduled.setText(tools.getStringDate(localtaskslist.get(0).getScheduledtime(), "HH:mm"));
				tvArrived.setText(tools.getTodayHHmm());
				tvTaskdate.setText(tools.getStringDate(localtaskslist.get(0).getScheduledtime(), "dd-MMM-yyyy"));
                if(StatDef.isOnTime ){
                    tvTaskOnTime.setText("");
                }else{
                    tvTaskOnTime.setText("");
                }
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		uiCallbackTitle.SetTitle(getResources().getString(R.string.signature).toString());
		longitude = localtaskslist.get(0).getLongitude();
		latitude = localtaskslist.get(0).getLatitude();
		// The task's coordinates are saved as the "task_lat" and "task_long" preferences for use
		// outside this fragment.
		tools.SaveProjectPreferences(getActivity(), "task_lat", latitude);
		tools.SaveProjectPreferences(getActivity(), "task_long", longitude);
		viapoints = localtaskslist.get(0).getViapoints();
		return v;
	}

	@Override
    public void onResume() {
        super.onResume();
    }

	@Override
    public void onStop() {
        super.onStop();
    }
	

	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	@SuppressLint("NewApi") 
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
	    super.onViewCreated(v, savedInstanceState);
		
	    // onActivityCreated runs after this and sets mButtonBack's listener on the same view,
	    // replacing this empty one.
	    v.findViewById(R.id.buttonDecline).setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {

			 }
    });
}

 @Override
 public void onSaveInstanceState(Bundle outstate){
     // Keeps the current signer name in the saved state under "SIGNNAME".
     outstate.putSerializable("SIGNNAME", StatDef.signaturename);
     super.onSaveInstanceState(outstate);
 }



	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// Loads any saved image and name for the task id set in onCreateView. An empty saved name
		// falls back to the typed one, and a null name throws on equals, which lands in the catch
		// and takes the same fallback.
		GetAllSignature getSign = new GetAllSignature();
		img64encoded = getSign.getSignature(getActivity(),taskfields[0]);
		StatDef.signaturename = getSign.getSignatureName(getActivity(), taskfields[0]);
        try {
            if (StatDef.signaturename.equals("")) {
                StatDef.signaturename = StatDef.signaturenameTyped;
            }
        }catch(Exception e){
            StatDef.signaturename = StatDef.signaturenameTyped;
            e.printStackTrace();
        }
        et_signname.setText(StatDef.signaturename);
	    // More than 10 characters counts as a real stored image. The six-character "999999" marker
	    // written by the cancel button fails this test.
	    if(img64encoded.length() > 10){

			Bitmap bitmap = decodeBase64(img64encoded);
			mImgSign.setImageBitmap(bitmap);
			// The saved image is shown over the pad only while StatDef.eventList is empty;
			// otherwise the pad stays visible.
			if(StatDef.eventList.size()==0) {
				mImgSign.setVisibility(View.VISIBLE);
				mSignature.setIgnoretouch(false);
			}else{
				mImgSign.setVisibility(View.GONE);
			}
		}else{
            mImgSign.setVisibility(View.GONE);
			mSignature.clear();
			mSignature.setTouchyes(false);
		}

		
	   // Goes back to the fragment whose tag is the "fromfragment" argument. popBackStack with
	   // flag 0 pops entries above that tag but keeps it. Without such a fragment, the "signature"
	   // fragment is removed and whichExit becomes 3. The transaction is committed in both cases,
	   // and it is empty when popping.
	   mButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                uiCallbackTitle.SetTitle(getActivity().getResources().getString(R.string.tasks));
                StatDef.whichExit=1;
                // Signature is removed below from fragment manager or it is requested to go back to previous tab.
                args = getArguments();

                String mStackLevel = args.getString("fromfragment");
                StatDef.whichExit =1;
                Fragment fr;
                fm1 = getActivity().getSupportFragmentManager();
                fr = fm1.findFragmentByTag(mStackLevel);
                FragmentTransaction ft = fm1.beginTransaction();
                if (fr != null) {
                    fm1.popBackStack(mStackLevel, 0);
                } else {
                    StatDef.whichExit =3;
                    Fragment mf1 = fm1.findFragmentByTag("signature");
                    ft.remove(mf1);
                }
                ft.commit();
			}
		});

        // Each keystroke copies the text into both static name fields, so the typed name survives
        // later reloads of this screen.
        et_signname.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                StatDef.signaturenameTyped = s.toString();
                StatDef.signaturename = StatDef.signaturenameTyped;
                StatDef.whichExit=1;
            }
        });


		// Clears the pad and sets both image fields to "999999". That value is too short to pass
		// the length > 10 checks, and the submit check treats it as no signature.
		mFab_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mImgSign.setVisibility(View.GONE);
				mSignature.clearFromButton();
				mSignature.setTouchyes(false);
				img64encoded = "999999";
				StatDef.tempencoded64img = "999999";
			}
			});
		
		// The label uses the task_finish string when sTotaloption equals arrOneOf[6], otherwise
		// "NEXT", followed by the progress count; when both are "3" it reads the finish string
		// plus "(3/3)".
		String texttete = getResources().getString(R.string.task_finish); 
		String totalOption = StatDef.sTotaloption;
		if(!totalOption.equals(StatDef.arrOneOf[6])){
			texttete = "NEXT";
		}
		StatDef.itemof=StatDef.arrOneOf[6];

        mSendSignature.setText(texttete.concat("(").concat(StatDef.arrOneOf[6]).concat("/").concat(totalOption).concat(")"));
		mSendSignature.setOnClickListener(new View.OnClickListener() {
			String imgString;

			@Override
			public void onClick(View arg0) {
                // With a stored image, the pad is marked as touched, the image is copied to
                // tempencoded64img, and the name comes from the task's signee. When the signee is
                // "null", the typed name is used instead, and that typed name is itself loaded
                // from the database if it is empty.
                if(img64encoded.length() > 10) {
                    mSignature.setTouchyes(true);
                    StatDef.tempencoded64img = img64encoded;
                    if(StatDef.signaturenameTyped.equals("")){
                        StatDef.signaturenameTyped = new GetAllSignature().getSignatureName(getActivity(), taskid);
                    }
                    StatDef.signaturename = localtaskslist.get(0).getSignee();
                    if(StatDef.signaturename.equals("null")){
                        StatDef.signaturename = StatDef.signaturenameTyped;
                    }
                }
			    if (StatDef.signaturenameTyped.equals("")){
			    	StatDef.signaturenameTyped = StatDef.signaturename;
				}
                // Submitting needs a name that is neither empty nor "null", plus one of these:
                // recorded events, a touched pad, or an image marker other than "999999". The name
                // test inside the negation is already false at this point.
                if (!StatDef.signaturename.equals("") && !StatDef.signaturename.equals("null")) {
                    if (StatDef.eventList.size() > 0 || mSignature.isTouchyes() || !(StatDef.tempencoded64img.equals("999999") || StatDef.signaturename.equals(""))) {
                        try {
                            // A stored image is reused only when no new strokes exist; otherwise
                            // the pad is rendered and Base64'd with NO_WRAP so the string has no
                            // line breaks.
                            if (img64encoded.length() > 10 && StatDef.eventList.size() == 0) {
                                imgString = img64encoded;
                            } else {
                                bytearray = mSignature.save(StatDef.mView, taskfields[0]);
                                imgString = Base64.encodeToString(bytearray, Base64.NO_WRAP);
                            }

                            // The signature is saved with status "0" and the scheduled time as its
                            // timestamp before syncing. The activity finishes afterwards even if
                            // an exception was caught.
                            insertSignatureInDB(getActivity(), messageConverted, imgString, taskfields[0], "0", taskfields[1], StatDef .signaturenameTyped);
                            onClickConfirmComplete(getActivity(), taskfields[0], messageConverted, imgString);
                            StatDef.whichExit=1;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getActivity().finish();
                    }else{
                        if(StatDef.signaturename.equals("")) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.signaturename_empty), Toast.LENGTH_LONG).show();
                        }else{
							Toast.makeText(getActivity(), getResources().getString(R.string.signature_empty), Toast.LENGTH_LONG).show();
						}
                    }
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.signaturename_empty), Toast.LENGTH_LONG).show();
                }
					}
		});
    }

	/**
	 * The update is always queued as a type "10" entry, and it is sent directly only when
	 * tools.IsInternet reports a connection. The shared StatDef.tasklist is then cleared and
	 * reloaded so other screens see the change.
	 */
	public void onClickConfirmComplete(Context context, String taskid, String messageConverted, String img64){
		TaskOptionInsert insert = new TaskOptionInsert();
		tools.addToqueueGeneric(context, "10",taskid, messageConverted,img64, StatDef.signaturenameTyped);
		if(tools.IsInternet(context)) {
			insert.updateTaskOption(context, taskid, messageConverted, img64, StatDef.signaturenameTyped);
		}
		tools.checkDataOptionAndSend(context, taskid, taskstatus );
        GetAllTask getTask = new GetAllTask();
        StatDef.tasklist.clear();
        StatDef.tasklist = getTask.getAllTaskDisplays1(context, "ASC", 2);
	}

	/**
	 * Any row for the same task id is deleted before the insert, so repeated submits leave one row
	 * per task from this method.
	 */
	public void insertSignatureInDB(Context context, String remark,
			String signaturemap, String signaturetaskid, String signaturestatus, String timestamp, String signaturename) {
		/* delete signature with the same taskid first */
		GetAllSignature getall = new GetAllSignature();
		getall.deleteSignatureByTaskid(context, signaturetaskid);		
		
		ContentValues values = new ContentValues();
		values.put("signature", signaturemap);
		values.put("signaturetaskid", signaturetaskid);
		values.put("remark", remark);
		values.put("status", signaturestatus);
		values.put("timestamp", timestamp);
		values.put("signaturename", signaturename);
		context.getContentResolver().insert(
				BelbeLorContentProvider.CONTENT_URI_SIGNATURE, values);
	}

	/**
	 * DEFAULT decoding accepts both wrapped and NO_WRAP strings. BitmapFactory returns null when
	 * the bytes are not an image.
	 */
	public Bitmap decodeBase64(String base64EncodedImage) {
		byte[] decodedString = Base64.decode(base64EncodedImage, Base64.DEFAULT);
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		return decodedByte;
	}

}
