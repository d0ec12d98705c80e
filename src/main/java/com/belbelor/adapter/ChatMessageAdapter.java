/*
 * Renders a chat conversation in a RecyclerView from two lists read side by side by position: the
 * messages and their direction-change records. getItemViewType combines each record's change code
 * with whether the sender differs from the previous message, and picks one of four row types.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills in the text,
 * the date and, on rows 1 and 2, a sender name looked up through GetAllTimesheet. Both lists must
 * stay aligned index by index. refreshAdapter refills them together, and every row's click goes
 * through the shared ViewHolder to the optional listener.
 */
package com.belbelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.activity.MessageDisplay;
import com.belbelor.model.MessageDirectionChange;
import com.belbelor.object.GetAllTimesheet;
import com.belbelor.utils.tools;

import java.util.ArrayList;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {

    private static final String LOG_TAG = "ChatMessageAdapter";

    private static final boolean DEBUG = false;
    private Context mContext;
    /**
     * Kept by reference, not copied. refreshAdapter clears and refills this same object, so the
     * caller's list changes too. getItemCount is taken from this list.
     */
    private ArrayList<MessageDisplay> mMessages;
    private static final int MSG_OUTGOING = 0;
    private static final int MSG_INCOMING = 1;
    /**
     * Types 1 and 3 use the "from" layouts and types 2 and 4 use the "to" layouts. Types 3 and 4
     * are the "continue" layouts, which bind no sender name.
     */
    private static final int VIEW_TYPE_ROW_1 =1;
    private static final int VIEW_TYPE_ROW_2 =2;
    private static final int VIEW_TYPE_ROW_3 =3;
    private static final int VIEW_TYPE_ROW_4 =4;
    /**
     * Indexed with the same position as mMessages in getItemViewType, so it needs at least as many
     * entries as there are messages.
     */
    private ArrayList<MessageDirectionChange> mMdrc;
    Activity myActivity;

    /**
     * Held by this adapter instance; setting it on one adapter does not affect others.
     */
    customButtonListener customListner;
    /**
     * Receives the adapter position of the row that was tapped.
     */
    public interface customButtonListener {
        public void onButtonClickListner(int position);
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }


    public ChatMessageAdapter(Context context, ArrayList<MessageDisplay> messages, ArrayList<MessageDirectionChange> mdrc, Activity a) {

        this.myActivity=a;
        mContext = context;
        mMessages = messages;
        mMdrc = mdrc;
    }
    //customer viewholder for each view type
    public class RowOne extends ViewHolder {
        TextView date;
        TextView from;
        TextView message;
        View placeholder;
        TextView sendername;
        public RowOne(View itemView) {
            super(itemView);

            date = (TextView) itemView.findViewById(R.id.message_date);
            message = (TextView) itemView.findViewById(R.id.message_text);
            from = (TextView) itemView.findViewById(R.id.message_from);
            placeholder = itemView.findViewById(R.id.placeholder_left);
            sendername = (TextView) itemView.findViewById(R.id.sendername);
        }

    }

    /**
     * Holder for custom_messagerowto (type 2). It also registers the message text for clicks, so a
     * tap on the text reaches the same onClick as a tap on the row.
     */
    public class RowTwo extends ViewHolder {
        TextView date;
        TextView from;
        TextView message;
        View placeholder;
        TextView sendername;
        public RowTwo(View itemView) {
            super(itemView);

            date = (TextView) itemView.findViewById(R.id.message_date);
            message = (TextView) itemView.findViewById(R.id.message_text);
            from = (TextView) itemView.findViewById(R.id.message_from);
            placeholder = itemView.findViewById(R.id.placeholder_left);
            sendername = (TextView) itemView.findViewById(R.id.sendername);

            message.setOnClickListener(this);
        }

    }

    /**
     * Holder for the "from" continuation layout (type 3). It has no sender-name field.
     */
    public class RowThree extends ViewHolder {
        TextView date;
        TextView from;
        TextView message;
        View placeholder;
        public RowThree(View itemView) {
            super(itemView);

            date = (TextView) itemView.findViewById(R.id.message_date);
            message = (TextView) itemView.findViewById(R.id.message_text);
            from = (TextView) itemView.findViewById(R.id.message_from);
            placeholder = itemView.findViewById(R.id.placeholder_left);
        }

    }

    /**
     * Holder for the "to" continuation layout (type 4). Like RowThree, it has no sender-name
     * field.
     */
    public class RowFour extends ViewHolder {
        TextView date;
        TextView from;
        TextView message;
        View placeholder;
        public RowFour(View itemView) {
            super(itemView);

            date = (TextView) itemView.findViewById(R.id.message_date);
            message = (TextView) itemView.findViewById(R.id.message_text);
            from = (TextView) itemView.findViewById(R.id.message_from);
            placeholder = itemView.findViewById(R.id.placeholder_left);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The change code is read from mMdrc at the same position, so this throws if mMdrc is
        // shorter than mMessages.
        int dirChanged=mMdrc.get(position).getChanged();
        boolean hasChanged=false;
        // Position 0 has no predecessor, so hasChanged stays false there.
        if(position>=1){
            hasChanged =(!mMessages.get(position-1).getSenderid().equals(mMessages.get(position).getSenderid()));
        }
        // Codes 0 and 1 fix the row type. Codes 2 and 3 depend on the sender: code 3 at a position
        // whose sender equals the previous one gives ROW_3, and with a different sender it gives
        // ROW_1. Any other code falls back to ROW_1.
        switch (dirChanged) {
            case 0:  return VIEW_TYPE_ROW_2;
            case 1:  return VIEW_TYPE_ROW_1;
            case 2:  return hasChanged? VIEW_TYPE_ROW_2 : VIEW_TYPE_ROW_4;
            case 3:  return hasChanged? VIEW_TYPE_ROW_1 : VIEW_TYPE_ROW_3;
            default: return VIEW_TYPE_ROW_1;
        }
    }
    @Override
    public ChatMessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // The parent is passed with attach=false, so the layout params come from the parent and
        // RecyclerView attaches the view itself. getItemViewType returns only 1 to 4, so the
        // default case only catches other values.
        switch(viewType){
            case VIEW_TYPE_ROW_1:
                view =LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_messagerowfrom, parent, false);
                return new RowOne(view);
            case VIEW_TYPE_ROW_2:
                view =LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_messagerowto, parent, false);
                return new RowTwo(view);
            case VIEW_TYPE_ROW_3:
                view =LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_messagerowfrom_continue, parent, false);
                return new RowThree(view);
            case VIEW_TYPE_ROW_4:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_messagerowto_continue, parent, false);
                return new RowFour(view);
            default:
                view =LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_messagerowfrom, parent, false);
                return new RowOne(view);
        }

    }

    @Override
    public void onBindViewHolder(ChatMessageAdapter.ViewHolder holder, int position) {
        // The cast in each case matches the holder class that onCreateViewHolder built for that
        // type.
        int type = holder.getItemViewType();

        switch (type) {
            case VIEW_TYPE_ROW_1:
                // For the "from" rows, state 3 selects normal text. Any other state gets bold
                // white text.
                if(mMessages.get(position).getState()!=3) {
                    ChatMessageAdapter.RowOne rowOne = (ChatMessageAdapter.RowOne) holder;
                    rowOne.message.setTextAppearance(mContext, R.style.chatboldText);
                    // The message is parsed as HTML and then flattened to plain text, so tags are
                    // dropped and entities become characters. For example, "a &amp; <b>b</b>"
                    // shows as "a & b".
                    final String text = Html.fromHtml(mMessages.get(position).getMessage()).toString();
                    rowOne.message.setText(text);
                    rowOne.message.setTextColor(mContext.getResources().getColor(R.color.white));
                    // The date is formatted with the pattern hours:minutes, then day-month-year.
                    rowOne.date.setText(tools.getStringDate(mMessages.get(position).getCreationdate(), "HH:mm/dd-MMM-yy"));

                    //get sendername
                    final String sid;
                    sid = mMessages.get(position).getSenderid();
                    // The sender name is looked up again on every bind, so each time this row is
                    // rebound while scrolling.
                    GetAllTimesheet getall= new GetAllTimesheet();
                    final String cname = getall.getAllPersonByID(mContext, sid, 1);

                    rowOne.sendername.setText(cname);
                }else{
                    ChatMessageAdapter.RowOne rowOne = (ChatMessageAdapter.RowOne) holder;
                    rowOne.message.setTextAppearance(mContext, R.style.chatnormalText);
                    final String text = Html.fromHtml(mMessages.get(position).getMessage()).toString();
                    rowOne.message.setText(text);
                    rowOne.date.setText(tools.getStringDate(mMessages.get(position).getCreationdate(),"HH:mm/dd-MMM-yy"));

                    //get sendername
                    final String sid;
                    sid = mMessages.get(position).getSenderid();
                    GetAllTimesheet getall= new GetAllTimesheet();
                    final String cname = getall.getAllPersonByID(mContext, sid, 1);

                    rowOne.sendername.setText(cname);

                }
                break;

            case VIEW_TYPE_ROW_2:
                // For the "to" rows, state 1 selects normal text. Any other state is bold in the
                // blue_buddy color.
                if(mMessages.get(position).getState()!=1) {

                    ChatMessageAdapter.RowTwo rowTwo = (ChatMessageAdapter.RowTwo) holder;
                    rowTwo.message.setTextAppearance(mContext, R.style.chatboldText);
                    final String text = Html.fromHtml(mMessages.get(position).getMessage()).toString();
                    rowTwo.message.setText(text);
                    String sname="Jane";
                    String lname = "Doe";
                    final String nsname = sname + "\r" + lname;
                    rowTwo.sendername.setText(nsname);

                    rowTwo.message.setTextColor(mContext.getResources().getColor(R.color.blue_buddy));
                    rowTwo.date.setText(tools.getStringDate(mMessages.get(position).getCreationdate(), "HH:mm/dd-MMM-yy"));
                    //get sendername
                    final String sid = mMessages.get(position).getSenderid();
                    GetAllTimesheet getall = new GetAllTimesheet();
                    final String cname = getall.getAllPersonByID(mContext, sid, 1);
                    rowTwo.sendername.setText(cname);
                }
                else{
                    ChatMessageAdapter.RowTwo rowTwo = (ChatMessageAdapter.RowTwo) holder;
                    rowTwo.message.setTextAppearance(mContext, R.style.chatnormalText);
                    final String text = Html.fromHtml(mMessages.get(position).getMessage()).toString();
                    rowTwo.message.setText(text);
                    rowTwo.date.setText(tools.getStringDate(mMessages.get(position).getCreationdate(), "HH:mm/dd-MMM-yy"));
                    rowTwo.message.setText(text);
                    //get sendername
                    GetAllTimesheet getall = new GetAllTimesheet();
                    final String sid = mMessages.get(position).getSenderid();
                    final String cname = getall.getAllPersonByID(mContext, sid, 1);
                    rowTwo.sendername.setText(cname);
                }
                break;
            // Continuation rows show only the text and the date, with no sender name.
            case VIEW_TYPE_ROW_3:
                if(mMessages.get(position).getState()!=3) {
                    ChatMessageAdapter.RowThree rowthree = (ChatMessageAdapter.RowThree) holder;
                    rowthree.message.setTextAppearance(mContext, R.style.chatboldText);
                    final String text = Html.fromHtml(mMessages.get(position).getMessage()).toString();
                    rowthree.message.setText(text);
                    rowthree.message.setTextColor(mContext.getResources().getColor(R.color.white));
                    rowthree.date.setText(tools.getStringDate(mMessages.get(position).getCreationdate(), "HH:mm/dd-MMM-yy"));


                }else{
                    ChatMessageAdapter.RowThree rowthree = (ChatMessageAdapter.RowThree) holder;
                    rowthree.message.setTextAppearance(mContext, R.style.chatnormalText);
                    final String text = Html.fromHtml(mMessages.get(position).getMessage()).toString();
                    rowthree.message.setText(text);
                    rowthree.date.setText(tools.getStringDate(mMessages.get(position).getCreationdate(),"HH:mm/dd-MMM-yy"));
                }
                break;

            case VIEW_TYPE_ROW_4:
                if(mMessages.get(position).getState()!=1) {
                    ChatMessageAdapter.RowFour rowfour = (ChatMessageAdapter.RowFour) holder;
                    rowfour.message.setTextAppearance(mContext, R.style.chatboldText);
                    final String text = Html.fromHtml(mMessages.get(position).getMessage()).toString();
                    rowfour.message.setText(text);
                    rowfour.message.setTextColor(mContext.getResources().getColor(R.color.blue_buddy));
                    final String sid = mMessages.get(position).getSenderid();
                    rowfour.date.setText(tools.getStringDate(mMessages.get(position).getCreationdate(), "HH:mm/dd-MMM-yy"));


                }else{
                    ChatMessageAdapter.RowFour rowfour = (ChatMessageAdapter.RowFour) holder;
                    rowfour.message.setTextAppearance(mContext, R.style.chatnormalText);
                    final String text = Html.fromHtml(mMessages.get(position).getMessage()).toString();
                    rowfour.message.setText(text);
                    final String sid = mMessages.get(position).getSenderid();
                    rowfour.date.setText(tools.getStringDate(mMessages.get(position).getCreationdate(),"HH:mm/dd-MMM-yy"));
                }
                break;

        }
    }


    @Override
    public int getItemCount() {
        // The count comes from mMessages alone, and getItemViewType also reads mMdrc at each of
        // these positions.
        return mMessages.size();
    }


    /**
     * Every item view forwards clicks to the adapter's listener with the adapter position. RowTwo
     * also registers its message text, so tapping the text reports the position too.
     * getAdapterPosition can return RecyclerView.NO_POSITION (-1) while data changes are pending,
     * so the listener must accept it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        public  ViewHolder(View itemView) {
            super(itemView);

            // The item view is registered for clicks here, so every row type reports taps through
            // onClick.
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Taps made before setCustomButtonListner is called are ignored.
            if (customListner != null) {
                customListner.onButtonClickListner(getAdapterPosition());
            }
        }
    }

    /**
     * Synchronized on the adapter instance. Both lists are cleared and refilled in place, then
     * notifyDataSetChanged rebinds every row. mdrc1 must line up with mdm by index. Passing the
     * held lists themselves would leave them empty, because clear runs before addAll.
     */
    public synchronized void refreshAdapter(ArrayList<MessageDisplay> mdm, ArrayList<MessageDirectionChange> mdrc1) {
        mMessages.clear();
        mMessages.addAll(mdm);
        mMdrc.clear();
        mMdrc.addAll(mdrc1);
        notifyDataSetChanged();
    }

}
