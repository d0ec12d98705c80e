/*
 * Shows one task's form as an editable list and saves what the user enters. onActivityCreated
 * loads the task row, takes its form id and stored item values (a JSON string), loads the form's
 * item definitions from the content provider, and pairs each definition with a stored value so
 * FormAdapter gets two lists that line up by index. The adapter's callback keeps the latest edited
 * JSON and the outgoing payload in two fields, and these survive recreation through the saved
 * state bundle. The decline button writes the edited JSON back to the task and returns to the
 * calling fragment. The completed button, when the adapter accepts the mandatory items, queues and
 * sends the payload and then opens remarks or signature, or finishes the activity.
 */
package com.belbelor.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.belbelor.R;
import com.belbelor.activity.FormItemDisplay;
import com.belbelor.activity.FormItemsupsert;
import com.belbelor.activity.TaskDisplay;
import com.belbelor.adapter.FormAdapter;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.model.FormItemvalue;
import com.belbelor.object.GetAllTask;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class-level jsonOnUpdate only logs; the adapter is given its own anonymous callback, which
 * is the one that keeps the edited values.
 */
public class FragmentForm extends ListFragment implements FormAdapter.UpdateInterface {
    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "FragmentForm";
    Button mFormCompleted;
    FormAdapter adapter;
    /**
     * List position from the arguments, shifted down by one when nonzero; with no arguments it
     * starts at -1 and so ends as -2.
     */
    int position;
    private FragmentActivity mAcFragmentActivity;
    /**
     * Task id used for queries and updates; set to 0 when there are no arguments, and re-read from
     * the arguments when decline is pressed.
     */
    private int mTaskid;
    private int mFormid;
    /**
     * Raw JSON of stored item values taken from the task row, or the text "null" when the task has
     * none; replaced by mFormitemvalueback when that is set.
     */
    private String mFormitemvalue;
    /**
     * Payload built by the adapter; it is queued locally and sent to the server when the form is
     * completed.
     */
    private String mItemstosend;
    /**
     * Edited item JSON reported by the adapter; it is saved in the instance state and written back
     * to the task's formitemvalue column.
     */
    private String mFormitemvalueback;
    /**
     * Copy of the task id from the arguments, passed on to the remarks or signature fragment.
     */
    private int iTaskid;
    ListView mlisListView;
    private View fragmentContainer;
    /**
     * Set during the merge to tell whether any stored value matched the current item definition.
     */
    boolean isValid = false;

    @Override
    public void jsonOnUpdate(String jsontoprocess, String itemstosend) {
        Log.i(LOG_TAG, "INTERFACE:" + jsontoprocess);
    }

    /**
     * Callback the host activity provides so this fragment can set the screen title.
     */
    public interface UiListenerF {
        void SetTitleForm(String title);
    }

    UiListenerF uiCallbackTitle;
    Bundle args;
    String tag;

    /**
     * LISTS
     */
    //~--- fields -------------------------------------------------------------
    ArrayList<TaskDisplay> localtaskslist = new ArrayList<TaskDisplay>();
    /**
     * Item definitions for the form, sorted by item id.
     */
    ArrayList<FormItemDisplay> formitemlist = new ArrayList<FormItemDisplay>();
    /**
     * Stored values parsed from the task's JSON, in stored order.
     */
    ArrayList<FormItemvalue> fim = new ArrayList<FormItemvalue>();
    /**
     * One value per definition, at the same index as formitemlist, as FormAdapter needs.
     */
    ArrayList<FormItemvalue> fimprocessed = new ArrayList<FormItemvalue>();

    /**
     * SharedPreferences
     */
    SharedPreferences mPrefs;

    //~--- methods ------------------------------------------------------------

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // If the cast fails the exception is only printed and uiCallbackTitle stays null, so the
        // host must implement UiListenerF for the title calls that follow.
        try {
            uiCallbackTitle = (UiListenerF) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        if (b != null) {
            position = b.getInt("position");
            mTaskid = b.getInt("taskid");
            iTaskid = b.getInt("taskid");
        } else {
            position = -1;
            mTaskid = 0;
        }
        if (position != 0) {
            position = position - 1;
        }
        // Values restored here take precedence over the task row when onActivityCreated merges the
        // data.
        if (savedInstanceState != null) {
            mFormitemvalueback = savedInstanceState.getString("FORMITEMS");
            mItemstosend = savedInstanceState.getString("FORMITEMSTOSEND");
        }
        // Temporary title; onActivityCreated replaces it with the form name once items are loaded.
        uiCallbackTitle.SetTitleForm("Form name");
        return inflater.inflate(R.layout.fragment_form, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("FORMITEMS", mFormitemvalueback);
        outState.putString("FORMITEMSTOSEND", mItemstosend);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAcFragmentActivity = getActivity();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mAcFragmentActivity);
        mlisListView = getListView();
        // Takes the first row of the task query, so at least one task row must exist for mTaskid.
        localtaskslist = new GetAllTask().getTaskDetaildByTaskId(getActivity().getApplicationContext(), "ASC", mTaskid);
        mFormid = localtaskslist.get(0).getFormid();
        mFormitemvalue = localtaskslist.get(0).getFormitemvalue();
        formitemlist = getFormitemdByFormandtaskId(mAcFragmentActivity.getApplicationContext(), "ASC", mFormid, mTaskid);
        formitemlist = getFormitemdByFormandtaskId(mAcFragmentActivity.getApplicationContext(), "ASC", mFormid, mTaskid);
        int numelementos = formitemlist.size();
        // The title comes from the first definition's form name; an empty form keeps the temporary
        // title.
        if (numelementos > 0) {
            uiCallbackTitle.SetTitleForm(formitemlist.get(0).getFormname());
        }
        // The edited copy replaces the stored task value when one was kept or restored.
        if (mFormitemvalueback != null) {
            mFormitemvalue = mFormitemvalueback;
        }
        // The literal text "null" means the task has no stored values; a single entry with id "0"
        // and an empty value stands in.
        if (mFormitemvalue.equals("null")) {
            FormItemvalue mf = new FormItemvalue();
            mf.setItemid("0");
            mf.setItemvalue("");
            fim.add(mf);
        } else {
            fim = getItemvaluefromtask(mFormitemvalue);
        }
        fimprocessed.clear();
        // mix data
        for (int i = 0; i <= numelementos - 1; i++) {
            int id = formitemlist.get(i).getItemid();
            FormItemvalue mf2 = new FormItemvalue();
            isValid = false;
            for (int index = 0; index <= fim.size() - 1; index++) {
                // Stored item ids are parsed as integers, so a non-numeric id throws
                // NumberFormatException here.
                if (id == Integer.parseInt(fim.get(index).getItemid())) {
                    if (fim.get(index).getItemvalue().equals("null")) {
                        mf2.setItemvalue("");
                    } else {
                        mf2.setItemvalue(fim.get(index).getItemvalue());
                        mf2.setItemid(fim.get(index).getItemid());
                    }
                    fimprocessed.add(mf2);
                    isValid = true;
                }
            }
            // The empty entry keeps fimprocessed at one entry per definition where no stored value
            // matched.
            if (!isValid) {
                mf2.setItemvalue("");
                fimprocessed.add(mf2);
            }
        }
        adapter = new FormAdapter(getActivity(), mAcFragmentActivity.getApplicationContext(), formitemlist, fimprocessed, new FormAdapter.UpdateInterface() {

            @Override
            public void jsonOnUpdate(String recibido, String saliendo) {
                // Keeping both strings here lets the buttons and onSaveInstanceState use the
                // latest edit.
                mFormitemvalueback = recibido;
                mItemstosend = saliendo;
            }
        });

        setListAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button boton = (Button) view.findViewById(R.id.buttonDecline);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiCallbackTitle.SetTitleForm(getResources().getString(R.string.tasks).toString());
                // Writes back mFormitemvalueback, which is null if the adapter never reported an
                // edit and nothing was restored.
                fim.clear();
                updateFormitemsIntask(mAcFragmentActivity, String.valueOf(mTaskid), mFormitemvalueback);
                args = getArguments();
                String fromfragment = args.getString("fromfragment");
                mTaskid = args.getInt("taskid");
                // Clears the shared pickup and dropoff lists and exit state before leaving the
                // form.
                StatDef.astPickupList.clear();
                StatDef.astDropoffList.clear();
                StatDef.whichExit = 1;
                StatDef.whichExit = 1;
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // If the calling fragment is still registered under its tag, the back stack is
                // popped to it, leaving it on top; otherwise this fragment is removed by the tag
                // "form" and whichExit becomes 3.
                Fragment myfragment = (Fragment) fm.findFragmentByTag(fromfragment);
                FragmentTransaction trans = fm.beginTransaction();
                if (myfragment != null) {
                    fm.popBackStack(fromfragment, 0);
                } else {
                    StatDef.whichExit = 3;
                    trans.remove(fm.findFragmentByTag("form"));
                    // The title is reset only when index 4 of StatDef.arrOneOf holds "3".
                    if (StatDef.arrOneOf[4].equals("3")) {
                        uiCallbackTitle.SetTitleForm(getActivity().getResources().getString(R.string.taskdetails_title));
                    }
                }
                // In the pop branch this commits an empty transaction; the removal branch needs it
                // to take effect.
                trans.commit();
            }
        });
        mFormCompleted = (Button) view.findViewById(R.id.buttonCompleted);
        String sLastStatus = getResources().getString(R.string.task_finish);
        String sEnadis = getResources().getString(R.string.next);
        // The label shows the step index against the total, using the finish text on the last
        // step; for example index "2" of total "3" gives the next text followed by "(2/3)".
        if (StatDef.sTotaloption.equals(StatDef.arrOneOf[4])) {
            sEnadis = sLastStatus;
        }
        StatDef.itemof = StatDef.arrOneOf[4];
        mFormCompleted.setText(sEnadis.concat("(").concat(StatDef.arrOneOf[4]).concat("/")
                .concat(StatDef.sTotaloption).concat(")"));
        mFormCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm;
                long mTime = System.currentTimeMillis();
                // Nothing happens unless the adapter reports that every mandatory item is filled.
                if(adapter.checkIsmandatoryOk()) {
                    // The same timestamp is used for the queued row and for the server call below.
                    InsertInFormitemQueue(mAcFragmentActivity, mItemstosend, mTime,
                            String.valueOf(mTaskid), String.valueOf(20), String.valueOf(mFormid));
                    updateFormitemsIntask(mAcFragmentActivity, String.valueOf(mTaskid), mFormitemvalueback);
                    // send the form items to the remote server
                    FormItemsupsert fu = new FormItemsupsert();
                    String servicesparams = tools.getUrlbyosversion(getActivity());
                    fu.UpdateTaskFormitems(mItemstosend, String.valueOf(mTaskid), String.valueOf(20),
                            String.valueOf(mFormid), mTime, servicesparams, tools.LoadProjectPreferences(mAcFragmentActivity, "token"), mAcFragmentActivity);
                    fm = getActivity().getSupportFragmentManager();
                    // Remarks take priority over signature; when neither is required the task data
                    // is sent with option "3" and the activity is closed.
                    if (StatDef.ismTaskIsRemarks()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("fromfragment", "form");
                        bundle.putInt("taskid", iTaskid);
                        Fragment fragment = new RemarksFragment();
                        tag = "remarks";
                        fragment.setArguments(bundle);

                        FragmentTransaction trans = fm.beginTransaction();
                        fragmentContainer = getActivity().findViewById(R.id.frame_container);
                        trans.replace(fragmentContainer.getId(), fragment, tag);
                        trans.addToBackStack(tag);
                        trans.commit();
                    } else if (StatDef.ismTaskIsSignature()) {
                        Bundle signbundle = new Bundle();
                        // The signature fragment is told it came from "deliverysheet", not from
                        // this form.
                        signbundle.putString("fromfragment", "deliverysheet");
                        signbundle.putInt("taskid", iTaskid);
                        Fragment fragmentsign = new SignFragment();
                        tag = "signature";
                        fragmentsign.setArguments(signbundle);
                        FragmentTransaction trans = fm.beginTransaction();
                        fragmentContainer = getActivity().findViewById(R.id.frame_container);
                        trans.replace(fragmentContainer.getId(), fragmentsign, tag);
                        trans.addToBackStack(tag);
                        trans.commit();
                    } else {
                        String mTaskidString = String.valueOf(mTaskid);
                        tools.checkDataOptionAndSend(mAcFragmentActivity, mTaskidString, "3");
                        mAcFragmentActivity.finish();
                    }
                }
            }
        });
    }

    /**
     * Accepts two formats: a JSON array of objects with "itemid" and "value", or a JSON object
     * keyed "1","2",…; returns the parsed values in order. On a parse error the entries read
     * before it are returned.
     */
    private ArrayList<FormItemvalue> getItemvaluefromtask(String mItemsforaprocessed) {
        ArrayList<FormItemvalue> lfim = new ArrayList<FormItemvalue>();
        String mssg;
        try {
            // An empty or null string throws here and is replaced with a one-item object, giving
            // item "1" with value " ".
            mssg = mItemsforaprocessed.substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
            mssg = "{\"1\": \" \"}";
            mItemsforaprocessed = "{\"1\": \" \"}";
        }
        if (mssg.startsWith("[")) {
            try {
                /**
                 * JSON array of {itemid, value} objects
                 */
                String mItemsforaprocessedA = "{formitemvalue :" + mItemsforaprocessed + "}";

                JSONObject jsonRootObject = new JSONObject(mItemsforaprocessedA);

                JSONArray jsonArray = jsonRootObject.getJSONArray("formitemvalue");

                lfim.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FormItemvalue mf = new FormItemvalue();
                    mf.setItemid(jsonObject.getString("itemid"));
                    mf.setItemvalue(jsonObject.getString("value"));
                    lfim.add(mf);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                /**
                 * JSON object keyed by item position
                 */
                JSONObject jsonObject = new JSONObject(mItemsforaprocessed);

                int numelementos = jsonObject.length();
                // Keys are read as 1 to the key count, so {"1":"a","2":"b"} gives ids "1","2"; a
                // gap such as keys 1 and 3 makes getString("2") throw and stops the loop.
                for (int index = 1; index <= numelementos; index++) {
                    String pos = Integer.toString(index);
                    String dato = jsonObject.getString(pos);
                    FormItemvalue mf = new FormItemvalue();
                    mf.setItemid(pos);
                    mf.setItemvalue(dato);
                    lfim.add(mf);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lfim;
    }

    /**
     * Queries definitions for one form and task, sorted by "itemid + 0" so text ids sort as
     * numbers (2 before 10); an empty result gives an empty list.
     */
    public ArrayList<FormItemDisplay> getFormitemdByFormandtaskId(Context context, String tmporder, int formid,
                                                                  int taskid) {
        String id = Integer.toString(formid);
        String taskIdparam = Integer.toString(taskid);
        ArrayList<FormItemDisplay> tasksdetail = new ArrayList<>();
        new FormItemDisplay();
        final String[] projection = {"itemid", "formid", "formitemid", "formname", "itemname", "itemtypeid",
                "active", "decimals", "mandatory", "measurement", "maxcharacters", "taskid"};

        String selectionClause = "formid = ? AND taskid= ? ";
        String[] selectionArgs = {id, taskIdparam};
        Cursor cursor = context.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_FORM, projection,
                selectionClause, selectionArgs, "itemid + 0");

        if (cursor.getCount() > 0) {
            tasksdetail.clear();
            while (cursor.moveToNext()) {

                int itemid = cursor.getInt(cursor.getColumnIndex("itemid"));
                String formname = cursor.getString(cursor.getColumnIndex("formname"));
                String itemname = cursor.getString(cursor.getColumnIndex("itemname"));
                int itemtypeid = cursor.getInt(cursor.getColumnIndex("itemtypeid"));
                // Integer flag columns become booleans, with any value above zero meaning true.
                boolean activo = (cursor.getInt(cursor.getColumnIndex("active")) > 0);
                String measurement = cursor.getString(cursor.getColumnIndex("measurement"));
                boolean mandatory = (cursor.getInt(cursor.getColumnIndex("mandatory")) > 0);
                boolean decimals = (cursor.getInt(cursor.getColumnIndex("decimals")) > 0);
                int maxcharacters = cursor.getInt(cursor.getColumnIndex("maxcharacters"));

                FormItemDisplay taskdetail = new FormItemDisplay();
                taskdetail.setFormname(formname);
                taskdetail.setItemname(itemname);
                taskdetail.setItemid(itemid);
                taskdetail.setItemtypeid(itemtypeid);
                taskdetail.setActive(activo);
                taskdetail.setMeasurement(measurement);
                taskdetail.setMandatory(mandatory);
                taskdetail.setDecimals(decimals);
                taskdetail.setMaxcharacters(maxcharacters);
                tasksdetail.add(taskdetail);
            }
        }
        cursor.close();
        return tasksdetail;
    }

    /**
     * Adds one row to the generic queue table, with payload, task id, the given type and the form
     * id in fld1 to fld4 and a fixed row type of 10; insert errors are printed and ignored.
     */
    public void InsertInFormitemQueue(Context mContext, String payload, long timestamp, String taskid, String type,
                              String tag) {

        final ContentValues values = new ContentValues();
        values.put("fld1", payload);
        values.put("fld2", taskid);
        values.put("fld3", type);
        values.put("fld4", tag);
        values.put("fld5", "");
        values.put("timestamp", timestamp);
        values.put("type", 10);
        try {
            mContext.getContentResolver().insert(BelbeLorContentProviderSecond.CONTENT_URI_GENERIC, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the formitemvalue column of every task row with this task id; synchronized on the
     * fragment instance.
     */
    public synchronized void updateFormitemsIntask(Context context, String taskidparam, String formitemsvalue) {
        String selection = "taskid =?";
        String[] selectionArgs = {taskidparam};
        ContentValues values = new ContentValues();
        values.put("formitemvalue", formitemsvalue);
        context.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_TASK, values, selection, selectionArgs);
    }

}
