package com.belbelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.activity.ActivityTaskDetails;
import com.belbelor.activity.TaskDisplay;
import com.belbelor.object.GetAllTask;
import com.belbelor.object.GetCustomStatus;
import com.belbelor.utils.ItemMoveCallbackTask;
import com.belbelor.utils.StartDragListener;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The day's tasks grouped by scheduled time and location (GetAllTask.getAllTaskDisplays2): each
 * group's header row, then its tasks with the timeline's task rows (waiting, in progress, done and
 * declined), shown while the group is expanded. A tap on a header expands or collapses its group,
 * a tap on a task opens its details; with DRAGANDDROP on, a long press starts a drag.
 */
public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ViewHolder>
        implements ItemMoveCallbackTask.ItemTouchHelperContractTask {

    /**
     * View types, the same as the timeline's: task statuses 1 (pending), 2 (in progress), 3 to 5
     * (done, late, early) and 6 to 7 (not done, declined). Any other status shows as waiting.
     */
    public static final int dataThree = 3;
    public static final int dataFour = 4;
    public static final int dataFive = 5;
    public static final int dataSix = 6;
    /** A group's header row: GetAllTask gives it its tasks' status plus 10. */
    public static final int dataGroup = 10;

    private Context mContext;
    Activity myActivity;
    private ArrayList<TaskDisplay> mTasklist;
    private final StartDragListener mStartDragListener;
    private boolean isDraganddrop;
    private boolean isTaskdescription;

    public TaskListAdapter(Context mContext, ArrayList<TaskDisplay> tasklist, Activity myActivity, StartDragListener mStartDragListener) {
        this.mContext = mContext;
        this.mTasklist = tasklist;
        this.myActivity = myActivity;
        this.mStartDragListener = mStartDragListener;

        // Read once, like the timeline: later preference changes apply to a new adapter.
        isDraganddrop = tools.LoadBooleanProjectPreferences(mContext, "DRAGANDDROP");
        isTaskdescription = tools.LoadBooleanProjectPreferences(mContext, "ISTASKDESCRIPTION");
    }

    @Override
    public int getItemViewType(int position) {
        if (mTasklist.get(position).getTaskStatus() > dataGroup) {
            return dataGroup;
        }
        switch (mTasklist.get(position).getTaskStatus()) {
            case 2:
                return dataFour;
            case 3:
            case 4:
            case 5:
                return dataFive;
            case 6:
            case 7:
                return dataSix;
            default:
                return dataThree;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int layout;
        switch (viewType) {
            case dataFour:
                layout = R.layout.custom_timelinetaskinprogress_view;
                break;
            case dataFive:
                layout = R.layout.custom_timelinetaskdone_view;
                break;
            case dataSix:
                layout = R.layout.custom_timelinetaskdeclined_view;
                break;
            case dataGroup:
                layout = R.layout.custom_tasklistgroup_view;
                break;
            default:
                layout = R.layout.custom_timelinetasktodo_view;
                break;
        }
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        final ViewHolder holder = new ViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                TaskDisplay task = mTasklist.get(position);
                int type = getItemViewType(position);
                if (type == dataGroup) {
                    // Stores the group's flag; its broadcast makes TaskListActivity reload the list.
                    new GetAllTask().setExpandedTaskDisplays(mContext, task.getTaskid(), task.getLocationname(), task.getScheduledtime(), !task.isExtended());
                    return;
                }
                // As on the timeline, a done task opens only while it has no signee.
                if (type == dataFive && !"null".equals(task.getSignee())) {
                    return;
                }
                // The shared task-detail state is reset before every details screen is opened.
                StatDef.isFirstTime = true;
                StatDef.tempencoded64img = "999999";
                StatDef.signaturename = "";
                StatDef.signaturenameTyped = "";
                StatDef.eventList.clear();

                final Intent actti = new Intent(myActivity, ActivityTaskDetails.class);
                // As from the timeline, StatDef.tasklist is the day's tasks in the order that
                // Accept and the refreshes later put in its place, and POSITION is the task's index there.
                final ArrayList<TaskDisplay> tasks = new GetAllTask().getAllTaskDisplays1(mContext, "ASC", 2);
                for (int row = 0; row < tasks.size(); row++) {
                    if (tasks.get(row).getTaskid() == task.getTaskid()) {
                        actti.putExtra("POSITION", row);
                    }
                }
                if (type == dataFour || type == dataFive) {
                    actti.putExtra("INPROGRESS", true);
                }
                actti.putExtra("TASKID", task.getTaskid());
                // getAllTaskDisplays1's counter broadcast makes TaskListActivity reload
                // StatDef.tasklist with the group rows; the details screen opens after that.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        StatDef.tasklist = tasks;
                        myActivity.startActivity(actti);
                    }
                });
            }
        });
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isDraganddrop) {
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.md_amber_900));
                    mStartDragListener.requestDrag(holder);
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TaskDisplay task = mTasklist.get(position);
        if (holder.getItemViewType() == dataGroup) {
            holder.tv_task_location.setText(task.getLocationname());
            holder.tv_taskscheduledtime.setText(tools.getStringDate(task.getScheduledtime(), "HH:mm / dd-MMM-yy"));
            holder.tv_taskcounter.setText(task.getCounter() + " " + mContext.getString(R.string.tasks));
            return;
        }
        // A task row takes no room while its group is collapsed.
        holder.itemView.setVisibility(task.isExtended() ? View.VISIBLE : View.GONE);
        holder.itemView.getLayoutParams().height = task.isExtended() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;

        String status;
        switch (holder.getItemViewType()) {
            case dataFour:
                status = mContext.getResources().getString(R.string.inprogress);
                break;
            case dataFive:
                status = mContext.getResources().getString(R.string.done);
                break;
            case dataSix:
                status = mContext.getResources().getString(R.string.task_declined);
                break;
            default:
                status = mContext.getResources().getString(R.string.waiting);
                break;
        }
        holder.tv_taskstatus.setText(status);

        holder.tv_taskscheduledtime.setText(tools.getStringDate(task.getScheduledtime(), "HH:mm / dd-MMM-yy"));
        if (isDraganddrop) {
            holder.tv_taskscheduledtime.setVisibility(View.GONE);
        }

        String subject = task.getSubject();
        holder.tv_task_location.setText(subject != null ? String.valueOf(Html.fromHtml(subject)) : subject);

        if (isTaskdescription) {
            holder.rl_taskdescription.setVisibility(View.VISIBLE);
            holder.tv_taskdescription.setText(task.getTask());
            String statusid = task.getStatus() != 0 ? String.valueOf(task.getStatus()) : "0";
            String[] customstatus = new GetCustomStatus().GetStatusArrayDetailsById(mContext, statusid);
            int statuscolor;
            try {
                statuscolor = Color.parseColor(customstatus[1]);
            } catch (Exception e) {
                e.printStackTrace();
                statuscolor = Color.parseColor("#FFFFFF");
            }
            holder.tv_statuscolorcode.setBackgroundColor(statuscolor);
            // A white code hides the status name, as on the timeline.
            holder.tv_statusname.setText(customstatus[1].equals("#FFFFFF") ? " " : customstatus[0]);
        }

        // A day header stands above the first task of each new day.
        int previous = position - 1;
        while (previous >= 0 && getItemViewType(previous) == dataGroup) {
            previous--;
        }
        if (previous >= 0 && tools.checkIsSameday(task.getScheduledtime(), mTasklist.get(previous).getScheduledtime()) == 3) {
            holder.rl_newday_filler.setVisibility(View.VISIBLE);
            holder.tv_newdaydate.setText(tools.getDateEEEEddMMMMyyyy(task.getScheduledtime()));
        } else {
            holder.rl_newday_filler.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mTasklist.size();
    }

    /**
     * The adapter's own list is cleared and refilled, so passing that same list back empties it.
     */
    public synchronized void refreshAdapter(ArrayList<TaskDisplay> tasklist) {
        this.mTasklist.clear();
        this.mTasklist.addAll(tasklist);
        notifyDataSetChanged();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mTasklist, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mTasklist, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(ViewHolder myViewHolder) {
        myViewHolder.itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onRowClear(ViewHolder myViewHolder) {
        myViewHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryBluebuddy));
    }

    /**
     * One holder for all rows. The waiting row names its subject view lbl_tasktodo, the others
     * lbl_tasklocation; only a header row has lbl_taskcounter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_taskstatus, tv_taskscheduledtime, tv_task_location, tv_newdaydate, tv_taskdescription;
        public TextView tv_statuscolorcode, tv_statusname, tv_taskcounter;
        public RelativeLayout rl_newday_filler, rl_taskdescription;

        public ViewHolder(View v) {
            super(v);
            tv_taskstatus = (TextView) v.findViewById(R.id.lbl_taskstatus);
            tv_taskscheduledtime = (TextView) v.findViewById(R.id.lbl_scheduledtasktime);
            tv_task_location = (TextView) v.findViewById(R.id.lbl_tasklocation);
            if (tv_task_location == null) {
                tv_task_location = (TextView) v.findViewById(R.id.lbl_tasktodo);
            }
            rl_newday_filler = (RelativeLayout) v.findViewById(R.id.rlay_newday_filler);
            tv_newdaydate = (TextView) v.findViewById(R.id.txt_newday_date);
            rl_taskdescription = (RelativeLayout) v.findViewById(R.id.rlay_description);
            tv_taskdescription = (TextView) v.findViewById(R.id.txt_taskdescription);
            tv_statusname = (TextView) v.findViewById(R.id.txt_customstatus);
            tv_statuscolorcode = (TextView) v.findViewById(R.id.lbl_customsquare);
            tv_taskcounter = (TextView) v.findViewById(R.id.lbl_taskcounter);
        }
    }
}
