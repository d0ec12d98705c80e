/*
 * Shows a timeline of moments in a RecyclerView and lets the user drag waiting tasks to change
 * their scheduled time. getItemViewType turns each MomentDisplay's moment type into a view type,
 * and turns a done task with a stored signature into the signed type. onCreateViewHolder inflates
 * the matching layout and wires click handlers that open the task details screen, and
 * onBindViewHolder fills the row. A drag runs through onRowMoved, which works out new times into
 * shared fields, then onRowClear, which saves them through the content provider and, when online,
 * sends them to the web service. refreshAdapter fills virtualpos, which every task click reads.
 */
package com.belbelor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.activity.ActivityTaskDetails;
import com.belbelor.activity.MomentDisplay;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.object.GetAllDeliverySheet;
import com.belbelor.object.GetAllSignature;
import com.belbelor.object.GetAllTask;
import com.belbelor.object.GetMoments;
import com.belbelor.utils.DatabaseOperation;
import com.belbelor.utils.ItemMoveCallback;
import com.belbelor.utils.StartDragListener;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.TaskUpdateScheduledtimeAsync;
import com.belbelor.utils.tools;
import com.belbelor.webservices.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Acts as the ItemMoveCallback.ItemTouchHelperContract, so the drag steps arrive through
 * onRowSelected, onRowMoved and onRowClear. All drag state lives in the instance fields below, so
 * a second drag started before onRowClear would overwrite the first one's values.
 */
public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.ViewHolder>
        implements ItemMoveCallback.ItemTouchHelperContract {

    private static final String LOG_TAG = "TimeLineAdapter";
    private static final boolean DEBUG = false;

    /**
     * View types equal moment type values: getItemViewType returns getMomenttype() unchanged
     * except for turning 5 into 7, so a new moment type needs a case in both onCreateViewHolder
     * and onBindViewHolder. From the bind code, 3 is a waiting task, 4 in progress, 5 done, 6
     * declined and 7 done with a signature.
     */
    public static final int dataThree = 3;
    public static final int dataFour = 4;
    public static final int dataFive = 5;
    public static final int dataSix = 6;
    public static final int dataSeven = 7;

    /**
     * Drive row type; its holder shows start and stop times and the timesheet activity text.
     */
    public static final int dataThirtyTwo = 32;

    /**
     * Read once in the constructor from project preferences; a later change to these preferences
     * reaches only a newly built adapter.
     */
    private boolean isTimesheet;
    private boolean isDraganddrop;
    /**
     * Set on every bind from the row's activity text, so it only reflects the row bound last.
     */
    private boolean hasTimesheet = false;
    private boolean isTaskdescription;

    private boolean isEmpty;
    private Context mContext;
    Activity myActivity;

    /**
     * backlay keeps the moment type of the last bound row, mViewtype gates the grey highlight in
     * onRowSelected, toNewposition records the target of the last move, and itemlongposition is
     * the adapter position long-pressed to start the current drag.
     */
    int backlay, mViewtype, toNewposition, itemlongposition;

    private SharedPreferences mPrefs;
    private ArrayList<MomentDisplay> mmtlist;
    /**
     * Drag results handed from onRowMoved to onRowClear: taskidprev and taskidnext are the two
     * tasks whose times get rewritten, and scheduledprev and schedulednext are their new times as
     * millisecond strings. taskid is the long-pressed task, also used by TaskIsDone.
     */
    String taskid, taskidnext, taskidprev, scheduledprev, schedulednext, scheduledtimenew;
    /**
     * Parsed forms of the time strings; onRowClear overwrites them before comparing, except when
     * parsing fails.
     */
    long scheduledtimenext, scheduledtimeprev, scheduledtimediff;

    /**
     * One entry per row of mmtlist: the 1-based count of task rows up to and including this one,
     * or 9999 for a row with no task id. Built only by refreshAdapter and read by the click
     * handlers to send a position among tasks.
     */
    private ArrayList<Integer> virtualpos = new ArrayList<>();

    /**
     * Holder whose long press started the current drag; onRowMoved passes it back to the drag
     * listener.
     */
    ViewHolder testViewHolder;

    /**
     * Handed to TaskUpdateScheduledtimeAsync in updateTaskscheduledTime; the implementation given
     * there forwards the type to TaskIsDone.
     */
    public interface UpSchedCallback {
        void onTaskDone(int type);
    }

    /* Provide a suitable constructor (depends on the kind of dataset) */
    public TimeLineAdapter(Context mContext, ArrayList<MomentDisplay> mmtlist, Activity myActivity, StartDragListener mStartDragListener) {
        // The list is kept by reference, not copied: refreshAdapter clears and refills this same
        // object, so the caller's list changes with it.
        this.myActivity = myActivity;
        this.mContext = mContext;
        this.mmtlist = mmtlist;
        this.mStartDragListener = mStartDragListener;

        isTimesheet = tools.LoadBooleanProjectPreferences(mContext, "TIMESHEETENABLED");
        isDraganddrop = tools.LoadBooleanProjectPreferences(mContext, "DRAGANDDROP");
        isTaskdescription = tools.LoadBooleanProjectPreferences(mContext, "ISTASKDESCRIPTION");

    }

    /**
     * Assigned in the constructor; onRowMoved and the waiting-task long click ask it to start
     * dragging a holder.
     */
    private final StartDragListener mStartDragListener;

    /**
     * Works out the new scheduled times for a drag step from fromPosition to toPosition by reading
     * the millisecond strings of the rows involved, and stores them in the shared fields for
     * onRowClear; nothing is saved here. When fromPosition equals toPosition neither loop runs and
     * the fields keep their previous values. A scheduled time that is not a decimal long makes
     * Long.parseLong throw, and this method catches nothing.
     */
    @Override
    public void onRowMoved(int fromPosition, int toPosition) {

        // Dragging down. If the long-pressed row and fromPosition are not both 0, the dragged task
        // takes the target's time and the target gets the midpoint toward fromPosition; otherwise
        // the two rows just exchange times.
        if (fromPosition < toPosition) {

            for (int i = fromPosition; i < toPosition; i++) {

                Collections.swap(mmtlist, i, i + 1);
                Collections.swap(mmtlist, i + 1, i);

                scheduledprev = mmtlist.get(toPosition).getScheduledtime();
                taskidnext = mmtlist.get(toPosition).getTaskid();

                // Example: fromPosition 2 with time 1000, toPosition 3 with time 2000,
                // long-pressed row 2. The diff is 1000 and the half 500, so scheduledprev becomes
                // 1500 and schedulednext 2000; onRowClear then gives the task at 3 the time 1500
                // and the long-pressed task 2000. Integer division drops an odd half: times 999
                // and 2000 give a diff of 1001, a half of 500, and still 1500.
                if (itemlongposition + fromPosition >= 1) {

                    taskidprev = mmtlist.get(itemlongposition).getTaskid();

                    schedulednext = mmtlist.get(toPosition).getScheduledtime();
                    scheduledtimenext = Long.parseLong(schedulednext);

                    long scheduledtime = Long.parseLong(mmtlist.get(fromPosition).getScheduledtime());
                    scheduledtimeprev = scheduledtime;

                    scheduledtimediff = scheduledtimenext - scheduledtimeprev;

                    long halfscheduledtiff = (scheduledtimediff / 2);
                    scheduledprev = Long.toString(scheduledtimenext - halfscheduledtiff);
                } else {

                    taskidprev = mmtlist.get(toPosition).getTaskid();
                    taskidnext = mmtlist.get(fromPosition).getTaskid();
                    schedulednext = mmtlist.get(fromPosition).getScheduledtime();
                }
            }
        } else {

            // Dragging up. If the long-pressed row lies below fromPosition, it takes the target's
            // time and the target gets the midpoint between the target and fromPosition; otherwise
            // the two rows exchange times.
            for (int i = fromPosition; i > toPosition; i--) {

                if (mmtlist.get(fromPosition).getMomenttype() == 5) {
                    Collections.swap(mmtlist, i, i + 0);
                    Collections.swap(mmtlist, i + 0, i);
                } else {
                    Collections.swap(mmtlist, i, i - 1);
                    Collections.swap(mmtlist, i - 1, i);
                }

                scheduledprev = mmtlist.get(toPosition).getScheduledtime();
                taskidprev = mmtlist.get(toPosition).getTaskid();

                // Example: toPosition 1 with time 1000, fromPosition 2 with time 2000,
                // long-pressed row 3. The diff is 1000, so schedulednext becomes 1000 / 2 + 1000 =
                // 1500; onRowClear then gives the long-pressed task 1000 and the task at
                // toPosition 1500.
                if (itemlongposition - fromPosition >= 1) {

                    taskidnext = mmtlist.get(itemlongposition).getTaskid();

                    scheduledtimeprev = Long.parseLong(scheduledprev);
                    scheduledtimenext = Long.parseLong(mmtlist.get(fromPosition).getScheduledtime());
                    scheduledtimediff = scheduledtimenext - scheduledtimeprev;
                    schedulednext = Long.toString(scheduledtimediff / 2 + scheduledtimeprev);

                } else {

                    taskidprev = mmtlist.get(toPosition).getTaskid();
                    taskidnext = mmtlist.get(fromPosition).getTaskid();
                    schedulednext = mmtlist.get(fromPosition).getScheduledtime();
                }

            }
        }

        toNewposition = toPosition;

        // The move animation and the restart of the drag with the holder saved at long press
        // happen only when the target row is a waiting task. Over any other row type the view
        // stays where it was, though the fields above were still updated.
        if (mmtlist.get(toPosition).getMomenttype() == 3) {
            notifyItemMoved(fromPosition, toPosition);
            mStartDragListener.requestDrag(testViewHolder);
        }
    }

    /**
     * Greys the row only while mViewtype is 3. onCreateViewHolder sets 3 on every call and a long
     * click on a done card sets 5, so after such a long click the highlight is skipped until a
     * holder is created or a waiting card is long-pressed with drag enabled.
     */
    @Override
    public void onRowSelected(final ViewHolder myViewHolder) {

        if (mViewtype == 3) {
            myViewHolder.itemView.setBackgroundColor(Color.GRAY);
        }
    }

    /**
     * Ends a drag: restores the row colour, then either refuses the move when the two new times
     * are equal, or saves both tasks' new times locally and, when online, on the server.
     */
    @Override
    public void onRowClear(final ViewHolder myViewHolder) {

        int timesParsed = 0;
        int morethanone = 0;

        // Restores the colour used for rows, undoing the amber set at long press and the grey from
        // onRowSelected.
        int mycolor = mContext.getResources().getColor(R.color.colorPrimaryBluebuddy);
        myViewHolder.itemView.setBackgroundColor(mycolor);

        // The times are re-read from the strings left by onRowMoved. If either string fails to
        // parse, timesParsed stays 0 and the long fields keep their values from an earlier drag. The
        // equality test below then runs on those stale values, and no toast is shown.
        try {
            scheduledtimeprev = Long.parseLong(scheduledprev);
            scheduledtimenext = Long.parseLong(schedulednext);
            timesParsed = 1;
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }

        // Equal times mean no gap was left to place the task in. Example from the downward case:
        // times 1999 and 2000 give a diff of 1 and a half of 0, so the midpoint is 2000, the same
        // as schedulednext, and the toast is shown instead of saving.
        if (scheduledtimeprev == scheduledtimenext) {
            morethanone = 1;
        } else {
            morethanone = 0;
        }

        if (morethanone != 0) {

            if (timesParsed != 0) {
                Toast.makeText(mContext, "Can't move task, moved too much time", Toast.LENGTH_LONG).show();
            }

        } else if (timesParsed != 0) {

            // Saved locally before the connectivity check, so the new times hold offline too;
            // updateTaskScheduledtime also reloads the task and moment data after each write.
            updateTaskScheduledtime(mContext, taskidnext, scheduledprev);
            updateTaskScheduledtime(mContext, taskidprev, schedulednext);

            myViewHolder.itemView.setVisibility(View.VISIBLE);

            // Online: both times go to the web service, a TYPE 2 refresh is broadcast, the local
            // writes are made again and the whole list is redrawn.
            if (tools.IsInternet(mContext)) {

                updateTaskscheduledTime(taskidnext, scheduledprev, mContext);
                updateTaskscheduledTime(taskidprev, schedulednext, mContext);

                // Receivers registered with LocalBroadcastManager for this action get TYPE 2 after
                // an online save, TYPE 0 offline, and TaskIsDone's type after each web reply.
                Intent refreshSPINNERTIMELINE = new Intent("com.belbelor.SPINNERTIMELINE_REFRESH");
                refreshSPINNERTIMELINE.putExtra("TYPE", 2);
                (LocalBroadcastManager.getInstance(mContext)).sendBroadcast(refreshSPINNERTIMELINE);

                updateTaskScheduledtime(mContext, taskidnext, scheduledprev);
                updateTaskScheduledtime(mContext, taskidprev, schedulednext);

                notifyDataSetChanged();
                String updatesucces = mContext.getResources().getString(R.string.taskscheduled_updated);
                Toast.makeText(mContext, updatesucces, Toast.LENGTH_SHORT).show();
            } else {

                // Offline: only a TYPE 0 refresh is broadcast; the local writes above stand, and
                // nothing in this method sends the times later.
                Intent refreshSPINNERTIMELINE = new Intent("com.belbelor.SPINNERTIMELINE_REFRESH");
                refreshSPINNERTIMELINE.putExtra("TYPE", 0);
                (LocalBroadcastManager.getInstance(mContext)).sendBroadcast(refreshSPINNERTIMELINE);
            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v;
        // mViewtype ends up 3 on every call; the switch below uses the viewType argument, not the
        // field.
        mViewtype = viewType;

        mViewtype = 3;

        // Each case builds its holder with a click and a long-click callback; the holder passes
        // its current adapter position, which indexes mmtlist and virtualpos.
        switch (viewType) {

            case dataThree: {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_timelinetasktodo_view, viewGroup, false);

                // This local shadows the testViewHolder field; the field is set only in the
                // long-click handler below.
                ViewHolder testViewHolder = new DataThree(v, new ViewHolder.IViewHolderClick() {
                    @Override
                    public void onCardClick(View card, int position, ViewHolder parenthollllClass) {

                        // Puts the shared StatDef fields back to their starting values before
                        // leaving for a task; the other task cases repeat this.
                        StatDef.isFirstTime = true;
                        StatDef.tempencoded64img = "999999";
                        StatDef.signaturename = "";
                        StatDef.signaturenameTyped = "";
                        StatDef.eventList.clear();

                        Intent actti = new Intent(myActivity, ActivityTaskDetails.class);
                        // POSITION is the row's 0-based index among task rows. Example: rows
                        // [drive, task, task] give virtualpos [9999, 1, 2], so a click on row 2
                        // sends 1. virtualpos must already be filled by refreshAdapter, and TASKID
                        // must be a decimal int or Integer.parseInt throws.
                        actti.putExtra("POSITION", virtualpos.get(position) - 1);
                        actti.putExtra("TASKID", Integer.parseInt(mmtlist.get(position).getTaskid()));
                        myActivity.startActivity(actti);

                    }
                }, new ViewHolder.IViewHolderLongClick() {
                    @Override
                    public void onCardDragLongClick(View card, int position, ViewHolder parenthollllClass) {

                        ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(card);

                        // A drag starts only when the DRAGANDDROP preference is on: the task id
                        // and position are recorded for onRowMoved, the card turns amber, and the
                        // holder is handed to the drag listener and kept for later steps.
                        if (isDraganddrop) {

                            taskid = mmtlist.get(position).getTaskid();
                            itemlongposition = position;
                            card.setBackgroundColor(mContext.getResources().getColor(R.color.md_amber_900));
                            card.setVisibility(View.VISIBLE);

                            mViewtype = 3;

                            mStartDragListener.requestDrag(parenthollllClass);
                            TimeLineAdapter.this.testViewHolder = parenthollllClass;


                        }
                    }
                });
                return testViewHolder;
            }

            case dataFour: {
                //MY TASK ON GOING
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_timelinetaskinprogress_view, viewGroup, false);
                // Same as the waiting case, with INPROGRESS set; its long click does nothing, so
                // in-progress tasks cannot be dragged.
                ViewHolder testViewHolder = new DataFour(v, new ViewHolder.IViewHolderClick() {
                    @Override
                    public void onCardClick(View card, int position, ViewHolder parenthollllClass) {

                        StatDef.isFirstTime = true;
                        StatDef.tempencoded64img = "999999";
                        StatDef.signaturename = "";
                        StatDef.signaturenameTyped = "";
                        StatDef.eventList.clear();

                        Intent actti = new Intent(myActivity, ActivityTaskDetails.class);
                        actti.putExtra("POSITION", virtualpos.get(position) - 1);
                        actti.putExtra("INPROGRESS", true);
                        actti.putExtra("TASKID", Integer.parseInt(mmtlist.get(position).getTaskid()));
                        myActivity.startActivity(actti);
                    }
                }, new ViewHolder.IViewHolderLongClick() {
                    @Override
                    public void onCardDragLongClick(View card, int position, ViewHolder parenthollllClass) {

                    }
                });
                return testViewHolder;
            }
            case dataFive: {
                //MY TAKS DONE
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_timelinetaskdone_view, viewGroup, false);
                ViewHolder testViewHolder = new DataFive(v, new ViewHolder.IViewHolderClick() {
                    @Override
                    public void onCardClick(View card, int position, ViewHolder parenthollllClass) {

                        StatDef.isFirstTime = true;
                        StatDef.tempencoded64img = "999999";
                        StatDef.signaturename = "";
                        StatDef.signaturenameTyped = "";
                        StatDef.eventList.clear();

                        String signetss = mmtlist.get(position).getSignee();
                        boolean issignetss = mmtlist.get(position).getIssignature();

                        // The details screen opens only when the signee is the string "null": the
                        // two halves of the condition cover both values of getIssignature, so that
                        // flag does not change the outcome. A signee that is a Java null would
                        // make equals throw.
                        if ((signetss.equals("null") && (issignetss == false)) || (signetss.equals("null") && (issignetss == true))) {

                            Intent actti = new Intent(myActivity, ActivityTaskDetails.class);
                            actti.putExtra("POSITION", virtualpos.get(position) - 1);
                            actti.putExtra("INPROGRESS", true);
                            actti.putExtra("TASKID", Integer.parseInt(mmtlist.get(position).getTaskid()));
                            myActivity.startActivity(actti);
                        }

                    }
                }, new ViewHolder.IViewHolderLongClick() {
                    @Override
                    public void onCardDragLongClick(View card, int position, ViewHolder parenthollllClass) {

                        // Setting 5 keeps onRowSelected from greying rows until mViewtype is set
                        // back to 3.
                        mViewtype = 5;
                    }
                });
                return testViewHolder;
            }
            case dataSix: {
                //TASK DECLINED
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_timelinetaskdeclined_view, viewGroup, false);
                // Declined task: opens the details screen without INPROGRESS; its long click does
                // nothing.
                ViewHolder testViewHolder = new DataSix(v, new ViewHolder.IViewHolderClick() {
                    @Override
                    public void onCardClick(View card, int position, ViewHolder parenthollllClass) {

                        StatDef.isFirstTime = true;
                        StatDef.tempencoded64img = "999999";
                        StatDef.signaturename = "";
                        StatDef.signaturenameTyped = "";
                        StatDef.eventList.clear();

                        Intent actti = new Intent(myActivity, ActivityTaskDetails.class);
                        actti.putExtra("POSITION", virtualpos.get(position) - 1);
                        actti.putExtra("TASKID", Integer.parseInt(mmtlist.get(position).getTaskid()));
                        myActivity.startActivity(actti);

                    }
                }, new ViewHolder.IViewHolderLongClick() {
                    @Override
                    public void onCardDragLongClick(View card, int position, ViewHolder parenthollllClass) {

                    }
                });
                return testViewHolder;

            }
            case dataSeven: {
                //TASK SIGNED
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_timelinetasksigned_view, viewGroup, false);
                // Signed task: the click resets the shared state but opens no screen.
                ViewHolder testViewHolder = new DataSeven(v, new ViewHolder.IViewHolderClick() {
                    @Override
                    public void onCardClick(View card, int position, ViewHolder parenthollllClass) {

                        StatDef.isFirstTime = true;
                        StatDef.tempencoded64img = "999999";
                        StatDef.signaturename = "";
                        StatDef.signaturenameTyped = "";
                        StatDef.eventList.clear();

                    }
                }, new ViewHolder.IViewHolderLongClick() {
                    @Override
                    public void onCardDragLongClick(View card, int position, ViewHolder parenthollllClass) {

                    }
                });
                return testViewHolder;
            }

            // Drive row; neither click does anything.
            case dataThirtyTwo: {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_timelinemomsplitfake_view, viewGroup, false);
                ViewHolder testViewHolder = new DataThirtyTwo(v, new ViewHolder.IViewHolderClick() {
                    @Override
                    public void onCardClick(View card, int position, ViewHolder parenthollllClass) {

                    }
                }, new ViewHolder.IViewHolderLongClick() {
                    @Override
                    public void onCardDragLongClick(View card, int position, ViewHolder parenthollllClass) {

                    }
                });
                return testViewHolder;
            }
            // Any other view type, including the 1 that getItemViewType returns on a parse
            // failure, gets the drive layout here, but onBindViewHolder's switch throws
            // IllegalStateException for it, so every row type must be one of the cases above.
            default: {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_timelinedrive_view, viewGroup, false);
                ViewHolder testViewHolder = new DataThirtyTwo(v, new ViewHolder.IViewHolderClick() {
                    @Override
                    public void onCardClick(View card, int position, ViewHolder parenthollllClass) {

                    }
                }, new ViewHolder.IViewHolderLongClick() {
                    @Override
                    public void onCardDragLongClick(View card, int position, ViewHolder parenthollllClass) {

                    }
                });
                return testViewHolder;
            }
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder myviewHolder, int position) {


        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Every value the row might need is read first; the switch below then fills only the views
        // of the holder's type.
        backlay = mmtlist.get(position).getMomenttype();

        String starttime = mmtlist.get(position).getStarttime();
        String endtime = mmtlist.get(position).getEndtime();

        long ldate;

        // ldate falls back to 0 when reading the start date throws NumberFormatException.
        try {
            ldate = mmtlist.get(position).getStartdate();
        } catch (NumberFormatException e1) {
            ldate =0;
            e1.printStackTrace();
        }

        String startloc = mmtlist.get(position).getStartlocation();
        String distance = mmtlist.get(position).getDistance();
        String taskstatus = mmtlist.get(position).getTaskStatus();

        String timesheet = mmtlist.get(position).getActivity();
        String taskdescription = mmtlist.get(position).getTaskdescription();
        String statuscolcode = mmtlist.get(position).getStatuscolorcode();
        String statusname = mmtlist.get(position).getStatusname();

        if (timesheet != null) {
            hasTimesheet = true;
        } else {

            hasTimesheet = false;
        }

        boolean isPrivacy = mmtlist.get(position).getPrivacy();
        mPrefs.getBoolean("PREF_TASK_YESTERDAY", false);

        tools.checkIsToday(ldate);

        if (starttime != null) {
            starttime.equals("00:00");
        }

        // Pattern for the shown scheduled time: hours and minutes, then day, short month name and
        // two-digit year.
        String format = "HH:mm / dd-MMM-yy";

        String deliverydate = mmtlist.get(position).getScheduledtime();
        String deliverytime = tools.getStringDate(deliverydate, format);

        // StatDef.prevday is static and shared by all rows: it is set by comparing this row's
        // start date with the previous row's, and a value of 3 below turns on the new-day header.
        // Row 0 skips the comparison, so it uses whatever the row bound before it left, which
        // depends on scroll order.
        if (position > 0) {
            StatDef.prevday = tools.checkIsSameday(mmtlist.get(position).getStartdate(), mmtlist.get(position - 1).getStartdate());
        }

        String scheduleddate = "";
        boolean newday = false;

        // "01:00 / 01-Gen-70" is the epoch, i.e. the task has no scheduled time
        try {
            if (!deliverytime.equals("01:00 / 01-Gen-70")) {
                long scheduledmillis = Long.parseLong(mmtlist.get(position).getScheduledtime());
                // On a header row the date is formatted from the scheduled time, and prevday is
                // then set to 1, so until the next comparison no other row shows the header. A
                // scheduled time that is not a long sets prevday to 0 instead.
                if (StatDef.prevday == 3) {
                    newday = true;
                    scheduleddate = tools.getDateEEEEddMMMMyyyy(scheduledmillis);
                    StatDef.prevday = 1;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            StatDef.prevday = 0;
        }

        String subject = mmtlist.get(position).getSubject();
        // Html.fromHtml turns the subject's markup into styled text and String.valueOf keeps only
        // its characters; a null subject stays null.
        String tasksubject = subject != null ? String.valueOf(Html.fromHtml(subject)) : subject;

        // The holder's type is the one getItemViewType gave for this position, so each cast below
        // matches the holder built in onCreateViewHolder.
        switch (myviewHolder.getItemViewType()) {

            case dataThree: {
                DataThree three = (DataThree) myviewHolder;
                String waiting = mContext.getResources().getString(R.string.waiting);
                three.tv_taskstatus.setText(waiting);
                three.tv_taskscheduledtime.setText(deliverytime);
                mPrefs.getString("USERNAME", "");
                // With drag enabled the time is hidden; the flag is fixed for this adapter, so
                // recycled holders never need it made visible again.
                if (isDraganddrop) {
                    three.tv_taskscheduledtime.setVisibility(View.GONE);
                }
                // The description block is only ever made visible, which holds because
                // isTaskdescription cannot change for this adapter.
                if (isTaskdescription) {
                    three.rl_taskdescription.setVisibility(View.VISIBLE);
                    three.tv_taskdescription.setText(taskdescription);
                    // A code other than exactly "#FFFFFF" shows the status name, otherwise a
                    // single space. The test is case sensitive, so "#ffffff" takes this first
                    // branch. Color.parseColor throws for text it cannot read and white is used
                    // instead; a null code makes equals throw before that.
                    if (!statuscolcode.equals("#FFFFFF")) {
                        int statuscolor;
                        try {
                            statuscolor = Color.parseColor(statuscolcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            statuscolor = Color.parseColor("#FFFFFF");
                        }
                        three.tv_statuscolorcode.setBackgroundColor(statuscolor);
                        three.tv_statusname.setText(statusname);
                    } else {
                        int statuscolor;
                        try {
                            statuscolor = Color.parseColor(statuscolcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            statuscolor = Color.parseColor("#FFFFFF");
                        }
                        three.tv_statuscolorcode.setBackgroundColor(statuscolor);
                        three.tv_statusname.setText(" ");
                    }
                }
                three.tv_task_location.setText(tasksubject);
                // Set both ways because holders are recycled and may still show a header from an
                // earlier row.
                if (newday) {
                    three.rl_newday_filler.setVisibility(View.VISIBLE);
                    three.tv_newdaydate.setText(scheduleddate);
                } else {
                    three.rl_newday_filler.setVisibility(View.GONE);
                }
                break;
            }
            // In-progress task: the same filling as the waiting case, with the in-progress label.
            case dataFour: {
                DataFour four = (DataFour) myviewHolder;
                String inprogress = mContext.getResources().getString(R.string.inprogress);
                four.tv_taskstatus.setText(inprogress);
                four.tv_task_location.setText(tasksubject);
                four.tv_taskscheduledtime.setText(deliverytime);
                if (isDraganddrop) {
                    four.tv_taskscheduledtime.setVisibility(View.GONE);
                }
                if (isTaskdescription) {
                    four.rl_taskdescription.setVisibility(View.VISIBLE);
                    four.tv_taskdescription.setText(taskdescription);
                    if (!statuscolcode.equals("#FFFFFF")) {
                        int statuscolor;
                        try {
                            statuscolor = Color.parseColor(statuscolcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            statuscolor = Color.parseColor("#FFFFFF");
                        }
                        four.tv_statuscolorcode.setBackgroundColor(statuscolor);
                        four.tv_statusname.setText(statusname);
                    } else {
                        int statuscolor;
                        try {
                            statuscolor = Color.parseColor(statuscolcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            statuscolor = Color.parseColor("#FFFFFF");
                        }
                        four.tv_statuscolorcode.setBackgroundColor(statuscolor);
                        four.tv_statusname.setText(" ");
                    }
                }
                if (newday) {
                    four.rl_newday_filler.setVisibility(View.VISIBLE);
                    four.tv_newdaydate.setText(scheduleddate);
                } else {
                    four.rl_newday_filler.setVisibility(View.GONE);
                }
                break;
            }
            // Done task: the same filling with the done label.
            case dataFive: {
                DataFive five = (DataFive) myviewHolder;
                String done = mContext.getResources().getString(R.string.done);
                five.tv_taskstatus.setText(done);
                five.tv_task_location.setText(tasksubject);
                five.tv_taskscheduledtime.setText(deliverytime);
                if (isDraganddrop) {
                    five.tv_taskscheduledtime.setVisibility(View.GONE);
                }
                if (isTaskdescription) {
                    five.rl_taskdescription.setVisibility(View.VISIBLE);
                    five.tv_taskdescription.setText(taskdescription);
                    if (!statuscolcode.equals("#FFFFFF")) {
                        int statuscolor;
                        try {
                            statuscolor = Color.parseColor(statuscolcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            statuscolor = Color.parseColor("#FFFFFF");
                        }
                        five.tv_statuscolorcode.setBackgroundColor(statuscolor);
                        five.tv_statusname.setText(statusname);
                    } else {
                        int statuscolor;
                        try {
                            statuscolor = Color.parseColor(statuscolcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            statuscolor = Color.parseColor("#FFFFFF");
                        }
                        five.tv_statuscolorcode.setBackgroundColor(statuscolor);
                        five.tv_statusname.setText(" ");
                    }
                }
                if (newday) {
                    five.rl_newday_filler.setVisibility(View.VISIBLE);
                    five.tv_newdaydate.setText(scheduleddate);
                } else {
                    five.rl_newday_filler.setVisibility(View.GONE);
                }
                break;
            }
            // Declined task: the same filling with the declined label.
            case dataSix: {
                DataSix six = (DataSix) myviewHolder;
                String declined = mContext.getResources().getString(R.string.task_declined);
                six.tv_taskstatus.setText(declined);
                six.tv_task_location.setText(tasksubject);
                six.tv_taskscheduledtime.setText(deliverytime);
                if (isDraganddrop) {
                    six.tv_taskscheduledtime.setVisibility(View.GONE);
                }
                if (isTaskdescription) {
                    six.rl_taskdescription.setVisibility(View.VISIBLE);
                    six.tv_taskdescription.setText(taskdescription);
                    if (!statuscolcode.equals("#FFFFFF")) {
                        int statuscolor;
                        try {
                            statuscolor = Color.parseColor(statuscolcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            statuscolor = Color.parseColor("#FFFFFF");
                        }
                        six.tv_statuscolorcode.setBackgroundColor(statuscolor);
                        six.tv_statusname.setText(statusname);
                    } else {
                        int statuscolor;
                        try {
                            statuscolor = Color.parseColor(statuscolcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            statuscolor = Color.parseColor("#FFFFFF");
                        }
                        six.tv_statuscolorcode.setBackgroundColor(statuscolor);
                        six.tv_statusname.setText(" ");
                    }
                }
                if (newday) {
                    six.rl_newday_filler.setVisibility(View.VISIBLE);
                    six.tv_newdaydate.setText(scheduleddate);
                } else {
                    six.rl_newday_filler.setVisibility(View.GONE);
                }
                break;
            }
            // Signed task: uses the same done label as dataFive; only its layout differs.
            case dataSeven: {
                DataSeven seven = (DataSeven) myviewHolder;
                String done = mContext.getResources().getString(R.string.done);
                seven.tv_taskstatus.setText(done);
                seven.tv_task_location.setText(tasksubject);
                seven.tv_taskscheduledtime.setText(deliverytime);
                if (isDraganddrop) {
                    seven.tv_taskscheduledtime.setVisibility(View.GONE);
                }
                if (isTaskdescription) {
                    seven.rl_taskdescription.setVisibility(View.VISIBLE);
                    seven.tv_taskdescription.setText(taskdescription);
                    if (!statuscolcode.equals("#FFFFFF")) {
                        int statuscolor;
                        try {
                            statuscolor = Color.parseColor(statuscolcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            statuscolor = Color.parseColor("#FFFFFF");
                        }
                        seven.tv_statuscolorcode.setBackgroundColor(statuscolor);
                        seven.tv_statusname.setText(statusname);
                    } else {
                        int statuscolor;
                        try {
                            statuscolor = Color.parseColor(statuscolcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            statuscolor = Color.parseColor("#FFFFFF");
                        }
                        seven.tv_statuscolorcode.setBackgroundColor(statuscolor);
                        seven.tv_statusname.setText(" ");
                    }
                }
                if (newday) {
                    seven.rl_newday_filler.setVisibility(View.VISIBLE);
                    seven.tv_newdaydate.setText(scheduleddate);
                } else {
                    seven.rl_newday_filler.setVisibility(View.GONE);
                }
                break;
            }
            // Drive row: start and end times and the activity text.
            case dataThirtyTwo: {
                DataThirtyTwo thirtytwo = (DataThirtyTwo) myviewHolder;
                thirtytwo.tv_starttimedrive.setText(starttime);
                thirtytwo.tv_stoptimedrive.setText(endtime);
                if (isPrivacy) {
                    thirtytwo.tv_privacy_drive.setVisibility(View.GONE);
                } else {
                    thirtytwo.tv_privacy_drive.setVisibility(View.GONE);
                }
                thirtytwo.tv_timesheet_drive.setText(timesheet);
                break;
            }
            default:
                // Reached for any type without a case, such as the fallback 1 from
                // getItemViewType.
                throw new IllegalStateException("Unexpected value: " + myviewHolder.getItemViewType());
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mmtlist.size();

    }


    /**
     * Replaces the rows in place and rebuilds virtualpos. Example: task ids [null, "7", "9", null]
     * give virtualpos [9999, 1, 2, 9999]. Passing the same list object the adapter holds would
     * empty it at clear, before addAll copies anything.
     */
    public synchronized void refreshAdapter(ArrayList<MomentDisplay> mmtlist) {

        this.mmtlist.clear();

        this.mmtlist.addAll(mmtlist);
        notifyDataSetChanged();


        int e = 0;

        virtualpos.clear();

        for (int i = 0; i <= this.mmtlist.size() - 1; i++) {

            if (this.mmtlist.get(i).getTaskid() != null) {
                e++;
                virtualpos.add(e);
            } else {
                virtualpos.add(9999);
            }
        }

    }

    /**
     * Returns the row's moment type, except that a done task (5) whose signature name from
     * GetAllSignature is non-empty becomes 7. The signature lookup runs every time RecyclerView
     * asks for a task row's type. A null signature name makes equals throw, which the inner catch
     * absorbs, leaving the moment type unchanged.
     */
    @Override
    public int getItemViewType(int position) {

        int fa = 0;


        try {
            fa = mmtlist.get(position).getMomenttype();

            String mTaskID = mmtlist.get(position).getTaskid();

            GetAllSignature mmshasSignature = new GetAllSignature();

            if (mTaskID != null) {

                String signedstatus = mmshasSignature.getSignatureName(mContext, mTaskID);

                try {
                    if (signedstatus.equals("") || fa != dataFive) {

                    } else {
                        //Adatto la viewType in base a se è firmato o no
                        fa = dataSeven;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }


            return fa;
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }


        // Fallback when reading the row throws NumberFormatException; onBindViewHolder has no case
        // for 1.
        return 1;
    }

    /**
     * Holder for the waiting-task layout; the subject goes into lbl_tasktodo, whereas the other
     * task holders use lbl_tasklocation.
     */
    public class DataThree extends ViewHolder {
        protected IViewHolderClick listener;
        protected IViewHolderLongClick longlistener;
        View rowView3;
        public TextView tv_taskstatus, tv_taskscheduledtime, tv_task_location, tv_newdaydate, tv_taskdescription;
        public TextView tv_statuscolorcode, tv_statusname;
        public RelativeLayout rl_newday_filler, rl_taskdescription;

        public DataThree(View mview3, IViewHolderClick list, IViewHolderLongClick longlist) {
            super(mview3, list, longlist);

            listener = list;
            longlistener = longlist;
            rowView3 = mview3;
            tv_taskstatus = (TextView) mview3.findViewById(R.id.lbl_taskstatus);
            tv_taskscheduledtime = (TextView) mview3.findViewById(R.id.lbl_scheduledtasktime);
            tv_task_location = (TextView) mview3.findViewById(R.id.lbl_tasktodo);
            rl_newday_filler = (RelativeLayout) mview3.findViewById(R.id.rlay_newday_filler);
            tv_newdaydate = (TextView) mview3.findViewById(R.id.txt_newday_date);
            rl_taskdescription = (RelativeLayout) mview3.findViewById(R.id.rlay_description);
            tv_taskdescription = (TextView) mview3.findViewById(R.id.txt_taskdescription);
            tv_statusname = (TextView) mview3.findViewById(R.id.txt_customstatus);
            tv_statuscolorcode = (TextView) mview3.findViewById(R.id.lbl_customsquare);

        }
    }

    /**
     * Holder for the in-progress layout, with the same view ids as the done, declined and signed
     * holders.
     */
    public class DataFour extends ViewHolder {
        protected IViewHolderClick listener;
        protected IViewHolderLongClick longlistener;

        public TextView tv_taskstatus, tv_taskscheduledtime, tv_task_location, tv_newdaydate, tv_taskdescription;
        public RelativeLayout rl_newday_filler, rl_taskdescription;
        public TextView tv_statuscolorcode, tv_statusname;

        public DataFour(View v, IViewHolderClick list, IViewHolderLongClick longlist) {
            super(v, list, longlist);


            listener = list;
            longlistener = longlist;
            tv_taskstatus = (TextView) v.findViewById(R.id.lbl_taskstatus);
            tv_taskscheduledtime = (TextView) v.findViewById(R.id.lbl_scheduledtasktime);
            tv_task_location = (TextView) v.findViewById(R.id.lbl_tasklocation);
            rl_newday_filler = (RelativeLayout) v.findViewById(R.id.rlay_newday_filler);
            tv_newdaydate = (TextView) v.findViewById(R.id.txt_newday_date);
            rl_taskdescription = (RelativeLayout) v.findViewById(R.id.rlay_description);
            tv_taskdescription = (TextView) v.findViewById(R.id.txt_taskdescription);
            tv_statusname = (TextView) v.findViewById(R.id.txt_customstatus);
            tv_statuscolorcode = (TextView) v.findViewById(R.id.lbl_customsquare);

        }
    }


    /**
     * Holder for the done-task layout.
     */
    public class DataFive extends ViewHolder {
        protected IViewHolderClick listener;
        protected IViewHolderLongClick longlistener;

        public TextView tv_taskstatus, tv_taskscheduledtime, tv_task_location, tv_newdaydate, tv_taskdescription;
        public TextView tv_statuscolorcode, tv_statusname;
        public RelativeLayout rl_newday_filler, rl_taskdescription;

        public DataFive(View v, IViewHolderClick list, IViewHolderLongClick longlist) {
            super(v, list, longlist);

            listener = list;
            longlistener = longlist;
            tv_taskstatus = (TextView) v.findViewById(R.id.lbl_taskstatus);
            tv_taskscheduledtime = (TextView) v.findViewById(R.id.lbl_scheduledtasktime);
            tv_task_location = (TextView) v.findViewById(R.id.lbl_tasklocation);
            rl_newday_filler = (RelativeLayout) v.findViewById(R.id.rlay_newday_filler);
            tv_newdaydate = (TextView) v.findViewById(R.id.txt_newday_date);
            rl_taskdescription = (RelativeLayout) v.findViewById(R.id.rlay_description);
            tv_taskdescription = (TextView) v.findViewById(R.id.txt_taskdescription);
            tv_statusname = (TextView) v.findViewById(R.id.txt_customstatus);
            tv_statuscolorcode = (TextView) v.findViewById(R.id.lbl_customsquare);

        }
    }

    /**
     * Holder for the declined-task layout.
     */
    public class DataSix extends ViewHolder {
        protected IViewHolderClick listener;
        protected IViewHolderLongClick longlistener;

        public TextView tv_taskstatus, tv_taskscheduledtime, tv_task_location, tv_newdaydate, tv_taskdescription;
        public TextView tv_statuscolorcode, tv_statusname;
        public RelativeLayout rl_newday_filler, rl_taskdescription;

        public DataSix(View v, IViewHolderClick list, IViewHolderLongClick longlist) {
            super(v, list, longlist);

            listener = list;
            longlistener = longlist;
            tv_taskstatus = (TextView) v.findViewById(R.id.lbl_taskstatus);
            tv_taskscheduledtime = (TextView) v.findViewById(R.id.lbl_scheduledtasktime);
            tv_task_location = (TextView) v.findViewById(R.id.lbl_tasklocation);
            rl_newday_filler = (RelativeLayout) v.findViewById(R.id.rlay_newday_filler);
            tv_newdaydate = (TextView) v.findViewById(R.id.txt_newday_date);
            rl_taskdescription = (RelativeLayout) v.findViewById(R.id.rlay_description);
            tv_taskdescription = (TextView) v.findViewById(R.id.txt_taskdescription);
            tv_statusname = (TextView) v.findViewById(R.id.txt_customstatus);
            tv_statuscolorcode = (TextView) v.findViewById(R.id.lbl_customsquare);
        }
    }

    /**
     * Holder for the signed-task layout.
     */
    public class DataSeven extends ViewHolder {
        protected IViewHolderClick listener;
        protected IViewHolderLongClick longlistener;

        public TextView tv_taskstatus, tv_taskscheduledtime, tv_task_location, tv_newdaydate, tv_taskdescription;
        public TextView tv_statuscolorcode, tv_statusname;
        public RelativeLayout rl_newday_filler, rl_taskdescription;

        public DataSeven(View v, IViewHolderClick list, IViewHolderLongClick longlist) {
            super(v, list, longlist);

            listener = list;
            longlistener = longlist;
            tv_taskstatus = (TextView) v.findViewById(R.id.lbl_taskstatus);
            tv_taskscheduledtime = (TextView) v.findViewById(R.id.lbl_scheduledtasktime);
            tv_task_location = (TextView) v.findViewById(R.id.lbl_tasklocation);
            rl_newday_filler = (RelativeLayout) v.findViewById(R.id.rlay_newday_filler);
            tv_newdaydate = (TextView) v.findViewById(R.id.txt_newday_date);
            rl_taskdescription = (RelativeLayout) v.findViewById(R.id.rlay_description);
            tv_taskdescription = (TextView) v.findViewById(R.id.txt_taskdescription);
            tv_statusname = (TextView) v.findViewById(R.id.txt_customstatus);
            tv_statuscolorcode = (TextView) v.findViewById(R.id.lbl_customsquare);
        }
    }




    /**
     * Holder for the drive layout, also built for the default type with custom_timelinedrive_view;
     * it sets the base class's listener fields directly.
     */
    public class DataThirtyTwo extends ViewHolder {

        public TextView tv_starttimedrive, tv_stoptimedrive;
        public TextView tv_distancedrive, tv_timesheet_drive, tv_privacy_drive;
        public ImageView img_vehicledrive;
        public RelativeLayout rl_headerright_drive;

        public DataThirtyTwo(View v, IViewHolderClick list, IViewHolderLongClick longlist) {

            super(v, list, longlist);

            listener = list;
            longlistener = longlist;

            tv_starttimedrive = (TextView) v.findViewById(R.id.txt_starttimedrive);
            tv_stoptimedrive = (TextView) v.findViewById(R.id.txt_stoptimedrive);
            tv_distancedrive = (TextView) v.findViewById(R.id.txt_distance);
            tv_privacy_drive = (TextView) v.findViewById(R.id.txt_privacy);
            img_vehicledrive = (ImageView) v.findViewById(R.id.img_vehicle_drive);
            tv_timesheet_drive = (TextView) v.findViewById(R.id.txt_timesheet_drive);
            rl_headerright_drive = (RelativeLayout) v.findViewById(R.id.timelinedrive_time_right);

        }
    }

    /**
     * Base holder: registers itself as the row's click and long-click listener and forwards each
     * event, with its current position, to the callbacks supplied in onCreateViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        protected IViewHolderClick listener;
        protected IViewHolderLongClick longlistener;

        public ViewHolder(View v, IViewHolderClick clickListener, IViewHolderLongClick longclickListener) {

            super(v);

            listener = clickListener;
            v.setOnClickListener(this);
            longlistener = longclickListener;
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the holder's current adapter position, which the callbacks use to
            // index mmtlist and virtualpos.
            listener.onCardClick(v, getPosition(), this);
        }

        @Override
        public boolean onLongClick(View view) {
            longlistener.onCardDragLongClick(view, getPosition(), this);
            // Returns false, so the long press is reported as not consumed.
            return false;
        }


        /**
         * Receives the tapped view, its adapter position and the holder as parenthollllClass.
         */
        public interface IViewHolderClick {
            void onCardClick(View v, int position, ViewHolder parenthollllClass);
        }

        public interface IViewHolderLongClick {
            void onCardDragLongClick(View view, int position, ViewHolder parenthollllClass);
        }
    }

    /**
     * Shows a dialog without a title from customdlgenablegps: button1 just closes it, and button2
     * opens the system location source settings and then closes it.
     */
    protected void showEnableGpsDialog(String desisone, String desistwo) {

        final Dialog dialog = new Dialog(myActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customdlgenablegps);
        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView desin = (TextView) dialog.findViewById(R.id.dlgaskdriver);

        Button button1 = (Button) dialog.findViewById(R.id.button1);

        // if button is clicked, close the custom dialog
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });


        Button button2 = (Button) dialog.findViewById(R.id.button2);

        // if button is clicked, open the location settings and close the custom dialog
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // NEW_TASK lets the settings screen start as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myActivity.startActivity(intent);

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Formats the current time in the default locale and time zone as the full weekday name, a
     * comma with no space, a two-digit day, the full month name and a four-digit year.
     */
    public static String getTodayDate() {

        String todaydate;
        try {

            Long tsLong = System.currentTimeMillis();

            //Creating Date from milliseconds
            Date convertedDate = new Date(tsLong);
            //Formating date and time to human readable
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE,dd MMMM yyyy");
            todaydate = sdf.format(convertedDate);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            todaydate = "00:00";

        }
        return todaydate;
    }

    /**
     * Writes a new scheduled time for one task through the content provider, then rebuilds the
     * task list in StatDef and the moment data. A failed update is only printed, and the reload
     * steps still run. The reload uses the adapter's mContext rather than con.
     */
    public synchronized void updateTaskScheduledtime(Context con, String tasknextid, String scheduledtimenew) {

        String taskidtoupdate;

        taskidtoupdate = tasknextid;

        // The id is bound as a selection argument, so the update targets only rows whose taskid
        // matches it.
        String and = "taskid =?";

        ContentValues values = new ContentValues();

        values.put("scheduledtime", scheduledtimenew);

        String[] selectionArgs = {taskidtoupdate};

        try {

            int rows2 = con.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_TASK, values, and, selectionArgs);


        } catch (Exception e) {
            e.printStackTrace();
        }


        // StatDef.tasklist is replaced by a fresh load with the "ASC" argument, and the delivery
        // list is loaded again.
        StatDef.tasklist = new GetAllTask().getAllTaskDisplays1(mContext, "ASC", 2);
        GetAllDeliverySheet lista = new GetAllDeliverySheet();
        lista.getDeliveryList(mContext);


        GetMoments aggiornas = new GetMoments();
        DatabaseOperation database = new DatabaseOperation();

        // These locals shadow the adapter's mmtlist; the rows the adapter shows are not changed
        // here.
        ArrayList<MomentDisplay> mmtlist = new ArrayList<MomentDisplay>();
        ArrayList<MomentDisplay> old_mom_list = new ArrayList<MomentDisplay>();


        old_mom_list = database.getAllMomentsfromDb(mContext);
        mmtlist.clear();

        ArrayList<MomentDisplay> oldmmtl = new ArrayList<MomentDisplay>();
        //Aggiorno in modo che sia uguale
        oldmmtl = (ArrayList<MomentDisplay>) old_mom_list.clone();


        aggiornas.mergeMomentAndTask(mContext, StatDef.tasklist, oldmmtl);

    }


    /**
     * Runs when a web request reports back: with type 1 and a non-null scheduledtimenew it saves
     * that time for the long-pressed task, then it broadcasts a timeline refresh carrying type in
     * every case.
     */
    public void TaskIsDone(final int type) {

        if (type == 1 && scheduledtimenew != null) {
            updateTaskScheduledtime(mContext, taskid, scheduledtimenew);
        }

        Intent refreshSPINNERTIMELINE = new Intent("com.belbelor.SPINNERTIMELINE_REFRESH");
        refreshSPINNERTIMELINE.putExtra("TYPE", type);
        (LocalBroadcastManager.getInstance(mContext)).sendBroadcast(refreshSPINNERTIMELINE);


    }

    /**
     * Sends one task's new scheduled time to the web service. The two %s slots in the routine XML
     * are filled in order with the task id and the time converted by tools.timeStampTZmillisec,
     * QueryBuilder builds the request with the saved token, and TaskUpdateScheduledtimeAsync runs
     * it. The taskid and mContext parameters shadow the fields; TaskIsDone later reads the field
     * taskid.
     */
    public void updateTaskscheduledTime(final String taskid, final String scheduledtimenew, final Context mContext) {

        String urlfinal = "";
        String token = tools.LoadProjectPreferences(mContext, "token");


        String query = "<_routines>" +
                "<_routine><_name>gpsb_task_update</_name><_arguments><p_taskid>%s</p_taskid><p_scheduledtime>%s</p_scheduledtime></_arguments></_routine>"
                + "<_returnType>json</_returnType>"
                + "<_parallelExecution>0</_parallelExecution>"
                + "<_compression>0</_compression>"
                + "<_jsonDateFormat>0</_jsonDateFormat>"
                + "</_routines>";


        query = String.format(query, taskid, tools.timeStampTZmillisec(scheduledtimenew));


        // The endpoint base comes from tools.getUrlbyosversion with ExecuteScalar?value= appended;
        // CreateWSRequest combines it with the query.
        urlfinal = tools.getUrlbyosversion(mContext).concat("ExecuteScalar?value=");

        QueryBuilder taskupScheduled = new QueryBuilder();
        String newurl = taskupScheduled.CreateWSRequest(urlfinal, query, 1, token);

        // Each call gets its own callback, so onRowClear's two calls when online lead to two
        // TaskIsDone runs.
        new TaskUpdateScheduledtimeAsync(new UpSchedCallback() {
            @Override
            public void onTaskDone(int type) {

                TimeLineAdapter.this.TaskIsDone(type);
            }
        }, mContext).execute(newurl);
    }

}
