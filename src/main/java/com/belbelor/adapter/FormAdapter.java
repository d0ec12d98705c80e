/*
 * Shows a list of form fields as rows and keeps each field's entered value in a parallel list,
 * paired by index with the field list. Each row's type id picks its editor: a checkbox for 3, a
 * date picker for 4, a time picker for 5, and a text field for anything else, shown as numeric for
 * type 2. Every edit replaces that row's value, then serializes all values to two JSON strings and
 * passes them to the UpdateInterface callback. The pickers share state: a click stores the row
 * position and item id in fields, and the date or time callback reads them back later.
 * checkIsmandatoryOk flags the first missing required value with "*" and shows an alert, and that
 * alert's button clears the flag back to empty.
 */
package com.belbelor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belbelor.R;
import com.belbelor.activity.FormItemDisplay;
import com.belbelor.model.FormItemvalue;
import com.belbelor.utils.tools;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter handles both picker results itself, so each picker is created with a reference to
 * this adapter's onDateSet or onTimeSet.
 */
public class FormAdapter extends ArrayAdapter implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    private final static String LOG_TAG = "FormListAdapter";
    /**
     * Field definitions, read by position and indexed in step with mFormitemvalue, so both lists
     * must be at least as long as the other is indexed.
     */
    private List<FormItemDisplay> mFormitem;
    /**
     * Row values, changed in place with set(); the caller's list object is the one stored, so the
     * caller sees every change.
     */
    private ArrayList<FormItemvalue> mFormitemvalue;
    /**
     * Display text for the row currently being built by getView; it is rewritten on each call.
     */
    private String mDateortime;
    private Context mContext;
    private Activity mActivity;
    private String mSettedtime;
    /**
     * Item id of the row whose date or time picker was opened last, used by the picker callbacks.
     */
    private int mItemid;
    /**
     * Position of the row whose picker was opened last; the next onDateSet or onTimeSet writes its
     * result to this index.
     */
    private int mPickerposition;
    /**
     * Shared by all rows, so it only holds the state of the most recently built or toggled
     * checkbox.
     */
    private boolean mChecked = false;
    private UpdateInterface listner;
    /**
     * Text left after afterTextChanged applies the length limit.
     */
    private String limitedstr;

    //Time and Date Picker.................
    private boolean mIsmode24Hours = true;
    private boolean mIsmodeDarkTime = false;
    private boolean mIsmodeCustomAccentTime = false;
    private boolean mIsvibrateTime = true;
    private boolean mIsdismissTime = false;
    private boolean mIstitleTime = false;
    private boolean mIsenableSeconds = false;
    private boolean mIslimitSelectableTimes = false;
    private boolean mIsshowVersion2 = false;

    SharedPreferences prefs;

    /**
     * Passes resource id 0 to the superclass because getView inflates its own layout, and getCount
     * is overridden, so the ArrayAdapter's own item list stays unused.
     */
    public FormAdapter(Activity act, Context context, List<FormItemDisplay> frmitem, ArrayList<FormItemvalue> formitemvalues, FormAdapter.UpdateInterface listner) {
        super(context, 0);
        mContext = context;
        mActivity = act;
        mFormitem = frmitem;
        mFormitemvalue = formitemvalues;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.listner = listner;
    }

    /**
     * Checks rows in order and stops at the first failure: an empty value on an active mandatory
     * field, or any value already flagged "*". For example, with field 1 mandatory, active and
     * empty, its value becomes "*", the alert shows that field's name followed by the required
     * text, the list redraws and the method returns false. Until the alert's button resets it to
     * "", a second call fails on the same row because of the "*" check.
     */
    public boolean checkIsmandatoryOk() {

        // Bounded by the value list, but it also reads mFormitem at each index.
        for (int x = 0; x <= mFormitemvalue.size() - 1; x++) {
            if ((mFormitemvalue.get(x).getItemvalue().isEmpty() && (mFormitem.get(x).isMandatory() == true) && mFormitem.get(x).isActive())
                    || (mFormitemvalue.get(x).getItemvalue().equals("*"))) {
                Resources res = mActivity.getResources();
                String alert = res.getString(R.string.alert);
                res = mActivity.getResources();
                String field = res.getString(R.string.field);
                res = mActivity.getResources();
                String message = res.getString(R.string.required);

                showmandatoryalert(mActivity, alert, mFormitem.get(x).getItemname() + " " + message, x);
                FormItemvalue itemvalue = new FormItemvalue();
                itemvalue.setItemvalue("*");
                itemvalue.setItemid(String.format("%s", mFormitem.get(x).getItemid()));
                mFormitemvalue.set(x, itemvalue);
                notifyDataSetChanged();
                return false;

            }
        }
        return true;
    }


    /**
     * The row count comes from the field list, so getItemvalue needs a value at every field
     * position.
     */
    @Override
    public int getCount() {
        return mFormitem.size();
    }

    public Object getItem(int position) {
        return mFormitem.get(position);
    }

    public Object getItemvalue(int position) {
        return mFormitemvalue.get(position);
    }


//Date picker override

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        mSettedtime = String.format("%04d", year) + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
        FormItemvalue itemvalue = new FormItemvalue();
        itemvalue.setItemid(String.format("%s", mItemid));
        itemvalue.setItemvalue(mSettedtime);

        // Writes to the row recorded when the picker opened, not the row shown in the dialog.
        mFormitemvalue.set(mPickerposition, itemvalue);
        buildjson(mFormitemvalue, mFormitem);
        notifyDataSetChanged();
        listner.jsonOnUpdate((buildjsonstr(mFormitemvalue, mFormitem)),
                (buildjson(mFormitemvalue, mFormitem)));
    }

// TimePicker Override
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Stores hours and minutes padded to two digits (hour 7, minute 5 gives "07:05") followed
        // by the zone text from tools.getTZ; the seconds argument is not stored. getView later
        // shows only the first five characters.
        mSettedtime = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute)+tools.getTZ(System.currentTimeMillis());
        FormItemvalue itemvalue = new FormItemvalue();
        itemvalue.setItemid(String.format("%s", mItemid));
        itemvalue.setItemvalue(mSettedtime);

        mFormitemvalue.set(mPickerposition, itemvalue);
        notifyDataSetChanged();
        buildjson(mFormitemvalue, mFormitem);
        listner.jsonOnUpdate((buildjsonstr(mFormitemvalue, mFormitem)),
                (buildjson(mFormitemvalue, mFormitem)));
    }

    /**
     * A new row layout is inflated on every call, so each call attaches new listeners to new
     * views. The callback also fires each time a row is drawn, not only on edits.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final FormItemDisplay frm = (FormItemDisplay) getItem(position);
        final FormItemvalue itemvalue = (FormItemvalue) getItemvalue(position);
        listner.jsonOnUpdate((buildjsonstr(mFormitemvalue, mFormitem)),
                (buildjson(mFormitemvalue, mFormitem)));
        View convView = convertView;

        mDateortime = itemvalue.getItemvalue();
        // Dates are stored as year-month-day and shown as day-month-year. The length check keeps
        // substring(8, 10) in range, and a shorter value, such as an empty one, is shown as
        // stored.
        if (frm.getItemtypeid() == 4 && mDateortime.length() > 9) {
            String year = mDateortime.substring(0, 4);
            String month = mDateortime.substring(5, 7);
            String day = mDateortime.substring(8, 10);

            mDateortime = day + "-" + month + "-" + year;
        } else if (frm.getItemtypeid() == 5 && mDateortime.length() > 4) {

            // Cuts the stored time down to "HH:mm", dropping the zone text that onTimeSet
            // appended.
            mDateortime = mDateortime.substring(0, 5);
        }


        convView = LayoutInflater.from(mContext).inflate(R.layout.form_adapt, null);

        final ViewHolder holder = new ViewHolder();

        holder.rlay_content = (RelativeLayout) convView.findViewById(R.id.list_form);
        holder.rlay_content1 = (RelativeLayout) convView.findViewById(R.id.rl_form_content);

        // Inactive rows stay in the list but are hidden, so positions still match the value list.
        if (!frm.isActive()) {
            holder.rlay_content.setVisibility(View.GONE);
            holder.rlay_content1.setVisibility(View.GONE);
        } else {
            holder.rlay_content.setVisibility(View.VISIBLE);
            holder.rlay_content1.setVisibility(View.VISIBLE);
        }

        holder.cb_formitemtrue = (CheckBox) convView.findViewById(R.id.check_formitemtrue);


        holder.itemname = (TextView) convView.findViewById(R.id.txt_itemname);
        holder.inputitem = (EditText) convView.findViewById(R.id.txt_iteminput);
        holder.datetime = (TextView) convView.findViewById(R.id.txt_itemdatetime);

        // Each editor is tagged with its row position; the listeners read this tag back to know
        // which value index to replace.
        holder.inputitem.setTag(position);
        holder.cb_formitemtrue.setTag(position);
        holder.datetime.setTag(position);


        if (frm.getItemtypeid() == 3) {

            mChecked = false;
            // Only the exact text "true" checks the box; "null", an empty string and any other
            // value leave it unchecked.
            if (!itemvalue.getItemvalue().equals("null")) {
                if (itemvalue.getItemvalue().equals("true")) {
                    mChecked = true;
                } else {
                    mChecked = false;
                }
            }

            // Set before the listener is attached, so restoring the saved state does not write a
            // value back.
            holder.cb_formitemtrue.setChecked(mChecked);


            holder.cb_formitemtrue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mChecked = isChecked;

                    String valu = Boolean.toString(mChecked);
                    FormItemvalue itemvalue = new FormItemvalue();
                    itemvalue.setItemid(String.format("%s", frm.getItemid()));
                    itemvalue.setItemvalue(valu);

                    // Uses the tag, not the captured position, to pick the value slot.
                    mFormitemvalue.set((Integer) buttonView.getTag(), itemvalue);
                    buildjson(mFormitemvalue, mFormitem);
                    listner.jsonOnUpdate((buildjsonstr(mFormitemvalue, mFormitem)),
                            (buildjson(mFormitemvalue, mFormitem)));

                }
            });

            holder.cb_formitemtrue.setVisibility(View.VISIBLE);
            holder.inputitem.setVisibility(View.GONE);

        } else if (frm.getItemtypeid() == 4) {

            holder.inputitem.setVisibility(View.GONE);
            holder.datetime.setVisibility(View.VISIBLE);

        } else if (frm.getItemtypeid() == 5) {

            holder.inputitem.setVisibility(View.GONE);
            holder.datetime.setVisibility(View.VISIBLE);
        } else {
            holder.cb_formitemtrue.setVisibility(View.GONE);
            holder.inputitem.setVisibility(View.VISIBLE);
            // Filled before the TextWatcher is attached, so loading the saved text does not run
            // the watcher.
            holder.inputitem.setText(itemvalue.getItemvalue());
            // Type 2 takes whole numbers unless the field allows decimals, in which case the
            // decimal flag is added to the input type.
            if (frm.getItemtypeid() == 2 && frm.isDecimals() == false) {
                holder.inputitem.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (frm.getItemtypeid() == 2) {
                holder.inputitem.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        }
        holder.measurement = (TextView) convView.findViewById(R.id.txt_itemmeasurement);

        // Reassigned to the content layout, so the click below covers the visible row content. The
        // parent must be a ListView, or the cast in the click handler fails.
        holder.rlay_content = (RelativeLayout) convView.findViewById(R.id.rl_form_content);
        holder.rlay_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);

            }
        });


        convView.setTag(holder);

        int tag = (int) holder.inputitem.getTag();

        // The row position becomes the EditText's view id, which the watcher reads back as the
        // value index.
        holder.inputitem.setId(tag);

        holder.inputitem.addTextChangedListener(new TextWatcher() {
            private int mStart;
            private int mCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mStart = start;
                mCount = count;
                int id1 = holder.inputitem.getId();
                final EditText edt1 = holder.inputitem;
                int maxchar = frm.getMaxcharacters();
                if (frm.isDecimals() && maxchar > 0) {
                    maxchar = maxchar + 1;
                }
                String sMaxchar = holder.inputitem.getText().toString();

                int lenMaxchar = holder.inputitem.getText().toString().length();

                if (holder.inputitem.getText().toString().length() > maxchar && frm.getMaxcharacters() != 0) {
                    Resources res = mContext.getResources();
                    String msg1 = res.getString(R.string.formitemmaxchar);
                    res = mActivity.getResources();
                    String alert = res.getString(R.string.alert);
                    msg1 = msg1.concat(" " + frm.getMaxcharacters());
                    showmaxcharalert(mContext, alert, msg1);
                } else {
                    FormItemvalue itemvalue1 = new FormItemvalue();
                    itemvalue1.setItemvalue(edt1.getText().toString());
                    itemvalue1.setItemid(String.format("%s", frm.getItemid()));

                    mFormitemvalue.set(id1, itemvalue1);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int maxchar = frm.getMaxcharacters();
                if (frm.isDecimals() && maxchar > 0) {
                    maxchar = maxchar + 1;
                }
                if (frm.getMaxcharacters() > 0) {
                    if (s.length() > maxchar) {
                        // Removes the excess characters from the newly entered text. setText
                        // re-enters this watcher, and that nested pass stores the shortened text.
                        int end = mStart + mCount;
                        int cut = Math.max(mStart, end - (s.length() - maxchar));
                        limitedstr = s.toString().substring(0, cut) + s.toString().substring(end);
                        holder.inputitem.setText(limitedstr);
                    } else {
                        limitedstr = s.toString();
                    }
                } else {
                    limitedstr = s.toString();
                }

                buildjson(mFormitemvalue, mFormitem);
                listner.jsonOnUpdate((buildjsonstr(mFormitemvalue, mFormitem)),
                        (buildjson(mFormitemvalue, mFormitem)));


            }
        });


        // The position and item id go into shared fields before the dialog opens, because the
        // picker callbacks have no row argument. The picker starts at the current date or time
        // read by tools.
        holder.datetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int id2 = (int) holder.datetime.getTag();

                holder.datetime.setId(id2);
                mPickerposition = holder.datetime.getId();
                mItemid = frm.getItemid();

                long millis = System.currentTimeMillis();
                final int year = tools.getIntYearFromUnixTime(millis);
                final int monthOfYear = tools.getIntMonthOfYearFromUnixTime(millis);
                final int dayOfMonth = tools.getIntDayOfMonthFromUnixTime(millis);
                int hourInt = tools.getIntHoursFromUnixTimeL(millis);
                int minuteInt = tools.getIntMinutesFromUnixTimeL(millis);

                // Type 4 opens a date picker; any other type that reaches here, which in practice
                // is type 5, opens a time picker.
                if (frm.getItemtypeid() == 4) {
                    DatePickerDialog dpd = DatePickerDialog.newInstance(FormAdapter.this::onDateSet, year, monthOfYear, dayOfMonth);

                    dpd.setThemeDark(mIsmodeDarkTime);
                    dpd.vibrate(mIsvibrateTime);
                    dpd.dismissOnPause(mIsdismissTime);
                    // Applies a fixed accent color only when the custom accent option is on, which
                    // it is not by default.
                    if (mIsmodeCustomAccentTime) {
                        dpd.setAccentColor(Color.parseColor("#9C27B0"));
                    }
                    if (mIstitleTime) {
                        dpd.setTitle("DatePicker Title");
                    }

                    dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            Log.d("DatePicker", "Dialog was cancelled");
                        }
                    });
                    // The dialog needs the support fragment manager, so the Activity passed to the
                    // constructor must be a FragmentActivity.
                    dpd.show(((FragmentActivity) mActivity).getSupportFragmentManager(), "Datepickerdialog");
                } else {
                    TimePickerDialog tpd = TimePickerDialog.newInstance(FormAdapter.this::onTimeSet, hourInt, minuteInt, mIsmode24Hours);

                    tpd.setThemeDark(mIsmodeDarkTime);
                    tpd.vibrate(mIsvibrateTime);
                    tpd.dismissOnPause(mIsdismissTime);
                    tpd.enableSeconds(mIsenableSeconds);
                    tpd.setVersion(mIsshowVersion2 ? TimePickerDialog.Version.VERSION_2 :
                            TimePickerDialog.Version.VERSION_1);
                    if (mIsmodeCustomAccentTime) {
                        tpd.setAccentColor(Color.parseColor("#9C27B0"));
                    }
                    if (mIstitleTime) {
                        tpd.setTitle("TimePicker Title");
                    }
                    if (mIslimitSelectableTimes) {
                        // Applies the library's hour, minute and second step intervals only when
                        // the limit option is on.
                        tpd.setTimeInterval(3, 5, 10);
                    }
                    tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            Log.d("TimePicker", "Dialog was cancelled");
                        }
                    });
                    tpd.show(((FragmentActivity) mActivity).getSupportFragmentManager(), "Timepickerdialog");
                }


            }

        });
        // Any exception while setting these texts is caught and ignored, and the row is returned
        // with whatever text was set before it.
        try {
            holder.itemname.setText(frm.getItemname());

            holder.datetime.setText(mDateortime);
            String measurement = frm.getMeasurement();
            holder.measurement.setText(measurement);


        } catch (Exception ex) {

        }

        return convView;
    }


    /**
     * Keys are 1-based row positions as strings, and only active rows are included. For example,
     * values "a", "" and "c" with the second row inactive give {"1":"a","3":"c"}. A null value
     * removes that key in org.json. On a JSONException it returns the text "null".
     */
    public String buildjson(ArrayList<FormItemvalue> mFormitemvalue1, List<FormItemDisplay> mFormitem1) {
        JSONObject jsonObject = new JSONObject();
        int last = mFormitemvalue1.size() - 1;
        try {
            for (int x = 0; x <= last; x++) {
                String itemvalue = mFormitemvalue1.get(x).getItemvalue();

                if (mFormitem1.get(x).isActive()) {
                    jsonObject.put(String.format("%d", x + 1), itemvalue);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return "null";
        }
        String json = jsonObject.toString();
        return json;
    }

    /**
     * Same keys as buildjson, but every row is included whether active or not. On a JSONException
     * it returns the entries added so far.
     */
    public String buildjsonstr(ArrayList<FormItemvalue> mFormitemvalue1, List<FormItemDisplay> mFormitem1) {
        JSONObject jsonObject = new JSONObject();
        int last = mFormitemvalue1.size() - 1;
        try {
            for (int x = 0; x <= last; x++) {
                String itemvalue = mFormitemvalue1.get(x).getItemvalue();

                jsonObject.put(String.format("%d", x + 1), itemvalue);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        return json;
    }

    /**
     * Each call in this adapter passes all rows' values first and then only the active rows'
     * values.
     */
    public interface UpdateInterface {
        public void jsonOnUpdate(String jsondata, String jsondata1);
    }


    /**
     * Holds one row's views; it is stored as the row's tag, and rlay_content ends up pointing at
     * the same content layout as rlay_content1.
     */
    private class ViewHolder {
        TextView itemname;
        TextView measurement;
        EditText inputitem;
        TextView datetime;
        CheckBox cb_formitemtrue;
        RelativeLayout rlay_content;
        RelativeLayout rlay_content1;
    }

    /**
     * The dialog is built on mActivity; its single button only dismisses it, and the value stored
     * for that row is left as it was.
     */
    public void showmaxcharalert(Context con, String header, String message) {

        final Dialog d = new Dialog(mActivity);
        d.setContentView(R.layout.customdlg_genericonebutton);
        Button b1 = (Button) d.findViewById(R.id.setBtn);
        TextView dlghead = (TextView) d.findViewById(R.id.dialog_title1);
        TextView dlgbody = (TextView) d.findViewById(R.id.dlg_messagetext);

        dlghead.setText(header);
        dlgbody.setText(message);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                d.dismiss();
            }
        });
        d.show();

    }

    /**
     * The dialog cannot be cancelled, so only its button closes it. That button resets the flagged
     * value at x from "*" to "", so the next check judges the row by the mandatory rule again.
     */
    public void showmandatoryalert(Context con, String header, String message, final int x) {

        final Dialog d = new Dialog(mActivity);
        d.setContentView(R.layout.customdlg_genericonebutton);
        Button b1 = (Button) d.findViewById(R.id.setBtn);
        TextView dlghead = (TextView) d.findViewById(R.id.dialog_title1);
        TextView dlgbody = (TextView) d.findViewById(R.id.dlg_messagetext);

        dlghead.setText(header);
        dlgbody.setText(message);
        d.setCancelable(false);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormItemvalue itemvalue1 = new FormItemvalue();
                itemvalue1.setItemvalue("");
                itemvalue1.setItemid(String.format("%s", mFormitem.get(x).getItemid()));
                mFormitemvalue.set(x, itemvalue1);
                notifyDataSetChanged();
                d.dismiss();
            }
        });
        d.show();
    }


}
