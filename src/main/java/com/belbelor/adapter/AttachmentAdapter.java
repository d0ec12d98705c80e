/*
 * Lists a task's attachments, showing each file name with either a camera icon or an attachment
 * icon, chosen by its tag id. The adapter reads and changes the list passed to its constructor
 * directly, so refreshAdapter replaces that same list's contents and redraws.
 */
package com.belbelor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.model.TaskAttachmentDisplay;

import java.util.ArrayList;

public class AttachmentAdapter extends ArrayAdapter {

    private static final String LOG_TAG = "AttachmentAdapter";
    View row;
    private Context mContext;
    private ArrayList<TaskAttachmentDisplay> mAttachment;
    SharedPreferences prefs;

    public AttachmentAdapter(Context context, ArrayList<TaskAttachmentDisplay> attachlist) {
        super(context, 0);
        this.mContext = context;
        this.mAttachment = attachlist;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Counts the supplied list, since the ArrayAdapter itself holds no items.
     */
    @Override
    public int getCount() {
        return mAttachment.size();
    }

    @Override
    public Object getItem(int position) {
        return mAttachment.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskAttachmentDisplay currentItem = (TaskAttachmentDisplay) getItem(position);


        String name = currentItem.getFilename();
        String tagid = currentItem.getTagid();


        // create a new view of my layout and inflate it in the row
        convertView = LayoutInflater.from(mContext).inflate(R.layout.attachment_adapt,
                null);


        // create a ViewHolder and store references to the two children
        // views
        final ViewHolder holder = new ViewHolder();

        holder.tvFilename = (TextView) convertView.findViewById(R.id.txt_attachfilename);

        holder.img_dir = (ImageView) convertView.findViewById(R.id.img_dirarrow);

        // A fresh row is inflated on each call, so this tag is never read back in getView.
        convertView.setTag(holder);

        // If tagid is null, the file name is already set and the row keeps the layout's default
        // icon.
        try {
            holder.tvFilename.setText(name);
            // tag 101 gets the camera icon, all others the attachment icon
            if (tagid.equals("101")) {
                holder.img_dir.setImageResource(R.drawable.outline_camera_alt_black_24);
            } else {
                holder.img_dir.setImageResource(R.drawable.outline_attach_file_black_24);
            }
        } catch (Exception e) {

        }
        return convertView;

    }
    /**
     * Clears before adding, so passing the adapter's own list leaves it empty; the caller's list
     * given at construction is changed as well.
     */
    public void refreshAdapter(ArrayList newItems) {
        mAttachment.clear();
        mAttachment.addAll(newItems);
        notifyDataSetChanged();
    }
    private class ViewHolder {
        TextView tvFilename;
        ImageView img_dir;
    }
}
