/*
 * Builds a settings screen whose switches, pickers and sections read and write the app's shared
 * preferences. onCreate binds the views, hides or disables options based on project flags and on
 * whether other apps' packages are installed, and fills the controls from LoadPreferences before
 * any listener is attached, so that the initial fill writes nothing back. Eight navigation
 * switches act as a radio group: their listeners keep at most one on, store its index 0 to 7 under
 * PREF_NAVI, and fall back to the first switch when none is left on. The alarm sound comes from
 * the system ringtone picker through onActivityResult, and the map radius comes from a
 * NumberPicker dialog built by show and saved by doPositiveClick. The mSoundName and mMapradius
 * fields carry those choices into onResume, which copies them back into the screen.
 */
package com.belbelor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.belbelor.R;
import com.belbelor.utils.tools;

import java.util.Arrays;
import java.util.List;

public class FragmentPreferenceActivity extends AppCompatActivity {

    private static final String LOG_TAG = "FragmentPrefActivity";
    private static final boolean DEBUG = false;
    /**
     * Seventeen radius choices, 200 to 1000 in steps of 50, indexed 0 to 16; show is called with
     * exactly that index range, so the list and the bounds must change together.
     */
    String[] pickerRadiusVals;
    TextView et_mapradius;
    /**
     * Current radius text, kept in step with et_mapradius by its TextWatcher and written back into
     * the view on every onResume.
     */
    String mMapradius;
    RelativeLayout relativeHereMapSectclic;
    RelativeLayout relativeMapSectclic;
    TextView tv_herenavi;

    View divunderdayselectView;
    TextView tv_lblautorepeat;
    RelativeLayout relativeSoundAlarmSectclic;

    TextView tv_AlarmSound;
    Uri mRingtoneUri;
    /**
     * URI string of the selected alert sound; it is passed to the ringtone picker as the
     * preselected entry and replaced after each successful pick.
     */
    String mDefaultRingtoneUri;
    /**
     * Title of the selected sound, set by LoadPreferences and onActivityResult and shown in
     * tv_AlarmSound by onResume.
     */
    String mSoundName;

    SharedPreferences mPrefs;
    Switch swPreviousDay, swNextDay, swAutorepeat;
    /**
     * Navigation choice switches; swr1 through swr8 map to PREF_NAVI values 0 through 7 in both
     * LoadPreferences and the listeners below.
     */
    Switch swr1, swr2, swr3, swr4, swr5, swr6, swr7, swr8;
    TextView tv_googlenavi, tv_tomtom, tv_sygic, tv_yandex, tv_waze, tv_truckmeister, tv_copilot;
    boolean mIsstartwith = false;
    Context mContext;
    View focusView;
    View.OnClickListener checkBoxListener;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for preferences, colors and toasts; the Dialog in show
        // takes the activity itself, because a dialog needs an activity window.
        mContext = getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        setContentView(R.layout.pref_activity);

        pickerRadiusVals = new String[]{"200", "250", "300", "350", "400", "450", "500", "550", "600", "650", "700", "750", "800", "850", "900", "950", "1000"};
        divunderdayselectView = (View) findViewById(R.id.div_under_day_select);
        tv_lblautorepeat = (TextView) findViewById(R.id.lbl_autorepeat);

        swPreviousDay = (Switch) findViewById(R.id.switch_show_previous_day);
        swNextDay = (Switch) findViewById(R.id.switch_show_next_day);
        swAutorepeat = (Switch) findViewById(R.id.switch_autorepeat);

        swr1 = (Switch) findViewById(R.id.switch_googlenavi);
        swr2 = (Switch) findViewById(R.id.switch_sygic);
        swr3 = (Switch) findViewById(R.id.switch_yandex);
        swr4 = (Switch) findViewById(R.id.switch_tomtom);
        swr5 = (Switch) findViewById(R.id.switch_herenavi);
        swr6 = (Switch) findViewById(R.id.switch_waze);
        swr7 = (Switch) findViewById(R.id.switch_truckmeister);
        swr8 = (Switch) findViewById(R.id.switch_copilot);

        relativeMapSectclic = (RelativeLayout) findViewById(R.id.map_section);
        relativeSoundAlarmSectclic = (RelativeLayout) findViewById(R.id.sound_alarm_Section);

        relativeHereMapSectclic = (RelativeLayout) findViewById(R.id.here_map_section);
        tv_herenavi = (TextView) findViewById(R.id.lbl_here_navi);

        // The fifth navigation option is offered only when TOTAL_CHANNELS is above zero and
        // CHANNEL_TYPE equals 2. Otherwise its section is hidden, its label is greyed, and its
        // switch is forced off and disabled.
        if (tools.LoadIntProjectPreferences(mContext, "TOTAL_CHANNELS") > 0 && tools.LoadIntProjectPreferences(mContext, "CHANNEL_TYPE") == 2) {
            relativeHereMapSectclic.setVisibility(View.VISIBLE);
            swr5.setEnabled(true);
        } else {
            relativeHereMapSectclic.setVisibility(View.GONE);
            tv_herenavi.setTextColor(ContextCompat.getColor(mContext, R.color.md_grey_400));
            swr5.setChecked(false);
            swr5.setEnabled(false);
        }

        tv_googlenavi = (TextView) findViewById(R.id.lbl_google_navi);
        tv_tomtom = (TextView) findViewById(R.id.lbl_tomtom_navi);
        tv_sygic = (TextView) findViewById(R.id.lbl_sygic_navi);
        tv_yandex = (TextView) findViewById(R.id.lbl_yandex_navi);
        tv_waze = (TextView) findViewById(R.id.lbl_waze_navi);
        tv_truckmeister = (TextView) findViewById(R.id.lbl_truckmeister_navi);
        tv_copilot = (TextView) findViewById(R.id.lbl_copilot_navi);

        tv_AlarmSound = (TextView) findViewById(R.id.txt_alarm_sound);
        et_mapradius = (TextView) findViewById(R.id.et_mapradius);

        // LoadPreferences must run before the switch listeners are attached further down.
        // Otherwise its setChecked calls would fire those listeners and rewrite PREF_NAVI while
        // the screen is still being filled.
        LoadPreferences();
        checkButtonClick();


        // Each block greys out the label and turns off and disables the switch for a navigation
        // app whose package does not resolve. No listeners are attached yet, so unchecking here
        // leaves the stored PREF_NAVI value unchanged.
        try {
            if (!checkIfpackageInstalled("com.sygic.truck")) {
                tv_sygic.setTextColor(ContextCompat.getColor(mContext, R.color.md_grey_400));
                swr2.setChecked(false);
                swr2.setEnabled(false);
            }

            if (!checkIfpackageInstalled("ru.yandex.yandexnavi")) {
                tv_yandex.setTextColor(ContextCompat.getColor(mContext, R.color.md_grey_400));
                swr3.setChecked(false);
                swr3.setEnabled(false);
            }

            if (!checkIfpackageInstalled("com.tomtom.gplay.navapp")) {
                tv_tomtom.setTextColor(ContextCompat.getColor(mContext, R.color.md_grey_400));
                swr4.setChecked(false);
                swr4.setEnabled(false);
            }
            if (!checkIfpackageInstalled("com.waze")) {
                tv_waze.setTextColor(ContextCompat.getColor(mContext, R.color.md_grey_400));
                swr6.setChecked(false);
                swr6.setEnabled(false);
            }
            if (!checkIfpackageInstalled("nl.flitsmeister.flux")) {
                tv_truckmeister.setTextColor(ContextCompat.getColor(mContext, R.color.md_grey_400));
                swr7.setChecked(false);
                swr7.setEnabled(false);
            }

            if (!checkIfpackageInstalled("com.alk.copilot.mapviewer")) {
                tv_copilot.setTextColor(ContextCompat.getColor(mContext, R.color.md_grey_400));
                swr8.setChecked(false);
                swr8.setEnabled(false);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // Shared by both day switches. Each click stores both flags, not only the one clicked, and
        // then calls getCounterTaskTodo with 0.
        checkBoxListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tools.SaveBooleanPreferences(mContext, "PREF_TASK_YESTERDAY", swPreviousDay.isChecked());
                tools.SaveBooleanPreferences(mContext, "PREF_TASK_TOMORROW", swNextDay.isChecked());
                new GetCounterTaskMsg().getCounterTaskTodo(mContext, 0);

            }
        };

        swPreviousDay.setOnClickListener(checkBoxListener);
        swNextDay.setOnClickListener(checkBoxListener);

        // The isChecked argument is ignored and the switch state is read again. The auto-repeat
        // switch, its label and its divider are hidden right after, yet the switch still gets its
        // loaded value.
        swAutorepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tools.SaveBooleanPreferences(mContext, "PREF_AUTOREPEAT", swAutorepeat.isChecked());
            }
        });
        swAutorepeat.setVisibility(View.GONE);
        divunderdayselectView.setVisibility(View.GONE);
        tv_lblautorepeat.setVisibility(View.GONE);

        // Radio-group logic, repeated for each switch. Turning one on unchecks the other seven,
        // which fires their listeners; they take the else branch, and checkEnabledSetDefault finds
        // this switch still on and changes nothing. Then this switch's index is saved. Example:
        // turning on swr3 clears the rest and saves 2. Turning swr3 off again leaves none on, so
        // checkEnabledSetDefault checks swr1, whose listener saves 0.
        swr1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (swr1.isChecked()) {
                    swr2.setChecked(false);
                    swr3.setChecked(false);
                    swr4.setChecked(false);
                    swr5.setChecked(false);
                    swr6.setChecked(false);
                    swr7.setChecked(false);
                    swr8.setChecked(false);
                    tools.SaveIntPreferences(mContext, "PREF_NAVI", 0);
                } else {
                    checkEnabledSetDefault();
                }
            }
        });

        // Same pattern as swr1, but for index 1.
        swr2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (swr2.isChecked()) {
                    swr1.setChecked(false);
                    swr3.setChecked(false);
                    swr4.setChecked(false);
                    swr5.setChecked(false);
                    swr6.setChecked(false);
                    swr7.setChecked(false);
                    swr8.setChecked(false);
                    tools.SaveIntPreferences(mContext, "PREF_NAVI", 1);
                } else {
                    checkEnabledSetDefault();
                }
            }
        });

        // Same pattern as swr1, but for index 2.
        swr3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (swr3.isChecked()) {
                    swr1.setChecked(false);
                    swr2.setChecked(false);
                    swr4.setChecked(false);
                    swr5.setChecked(false);
                    swr6.setChecked(false);
                    swr7.setChecked(false);
                    swr8.setChecked(false);
                    tools.SaveIntPreferences(mContext, "PREF_NAVI", 2);
                } else {
                    checkEnabledSetDefault();
                }
            }
        });
        // Same pattern as swr1, but for index 3.
        swr4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (swr4.isChecked()) {
                    swr1.setChecked(false);
                    swr2.setChecked(false);
                    swr3.setChecked(false);
                    swr5.setChecked(false);
                    swr6.setChecked(false);
                    swr7.setChecked(false);
                    swr8.setChecked(false);
                    tools.SaveIntPreferences(mContext, "PREF_NAVI", 3);
                } else {
                    checkEnabledSetDefault();
                }
            }
        });
        // Same pattern as swr1, but for index 4. This switch can only be turned on when the
        // channel condition in onCreate enabled it.
        swr5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (swr5.isChecked()) {
                    swr1.setChecked(false);
                    swr2.setChecked(false);
                    swr3.setChecked(false);
                    swr4.setChecked(false);
                    swr6.setChecked(false);
                    swr7.setChecked(false);
                    swr8.setChecked(false);
                    tools.SaveIntPreferences(mContext, "PREF_NAVI", 4);
                } else {
                    checkEnabledSetDefault();
                }
            }
        });
        // Same pattern as swr1, but for index 5.
        swr6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (swr6.isChecked()) {
                    swr1.setChecked(false);
                    swr2.setChecked(false);
                    swr3.setChecked(false);
                    swr4.setChecked(false);
                    swr5.setChecked(false);
                    swr7.setChecked(false);
                    swr8.setChecked(false);
                    tools.SaveIntPreferences(mContext, "PREF_NAVI", 5);
                } else {
                    checkEnabledSetDefault();
                }
            }
        });

        // Same pattern as swr1, but for index 6.
        swr7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (swr7.isChecked()) {
                    swr1.setChecked(false);
                    swr2.setChecked(false);
                    swr3.setChecked(false);
                    swr4.setChecked(false);
                    swr5.setChecked(false);
                    swr6.setChecked(false);
                    swr8.setChecked(false);
                    tools.SaveIntPreferences(mContext, "PREF_NAVI", 6);
                } else {
                    checkEnabledSetDefault();
                }
            }
        });

        // Same pattern as swr1, but for index 7.
        swr8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (swr8.isChecked()) {
                    swr1.setChecked(false);
                    swr2.setChecked(false);
                    swr3.setChecked(false);
                    swr4.setChecked(false);
                    swr5.setChecked(false);
                    swr6.setChecked(false);
                    swr7.setChecked(false);
                    tools.SaveIntPreferences(mContext, "PREF_NAVI", 7);
                } else {
                    checkEnabledSetDefault();
                }
            }
        });

        // Opens the system notification-sound picker with the current sound preselected, the
        // default entry shown and silent hidden. Request code 1 must match the case handled in
        // onActivityResult.
        relativeSoundAlarmSectclic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.selectalarmsoundtitle).toString());
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(mDefaultRingtoneUri));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                startActivityForResult(intent, 1);
            }
        });

        // This settings screen opens only when tools.IsInternet reports a connection; otherwise a
        // long toast with the no-connection message is shown.
        relativeHereMapSectclic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tools.IsInternet(mContext)) {
                    Intent intent = new Intent(mContext, ActivityHereSetting.class);
                    startActivity(intent);
                } else {
                    String toastStringDownload = FragmentPreferenceActivity.this.getResources().getString(R.string.internet_noconn);
                    Toast.makeText(mContext, toastStringDownload, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The toolbar becomes the action bar with an up arrow and no title. Tapping the arrow
        // finishes the activity rather than navigating to a parent.
        Toolbar mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setDisplayShowCustomEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the picker with task code 6, which doPositiveClick recognizes, and preselects the
        // value that matches the current text.
        et_mapradius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(6, R.string.title_map_radius, et_mapradius.getText().toString(), pickerRadiusVals, 0, 16);
            }
        });
        // Keeps mMapradius equal to whatever the view shows, including text set by
        // doPositiveClick, so onResume restores the latest choice.
        et_mapradius.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                mMapradius = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onActivityResult runs before onResume when returning from the picker, so a newly picked
        // sound name is already in mSoundName here.
        tv_AlarmSound.setText(mSoundName);
        boolean assetsEna = tools.LoadBooleanProjectPreferences(mContext, "ASSETSENABLED");
        boolean packageEna = tools.LoadBooleanProjectPreferences(mContext, "PACKAGINGENABLED");

        // The radius text is reset from mMapradius. When either project flag is set, the map
        // radius section is hidden.
        et_mapradius.setText(mMapradius);
        // Once either project flag is set, the map radius section is hidden. Nothing in this class
        // makes it visible again while the activity lives.
        if (assetsEna || packageEna) {
            relativeMapSectclic.setVisibility(View.GONE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1 is handled, and only on RESULT_OK, so a cancelled picker keeps the
        // previous sound. The picked URI is saved as PREF_ALERT_SOUND, becomes the next
        // preselection, and its title is stored for onResume to display.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    mRingtoneUri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    tools.SavePreferences(mContext, "PREF_ALERT_SOUND", mRingtoneUri.toString());
                    mDefaultRingtoneUri = mRingtoneUri.toString();
                    Ringtone ringtone = RingtoneManager.getRingtone(mContext, mRingtoneUri);
                    mSoundName = ringtone.getTitle(mContext);
                    break;
            }
        }
    }

    private void LoadPreferences() {
        // PREF_NAVI defaults to 0, the first switch; the alert sound falls back to the system
        // default notification URI, and the radius to "1000", the last picker entry.
        int car_navi = mPrefs.getInt("PREF_NAVI", 0);
        mDefaultRingtoneUri = mPrefs.getString("PREF_ALERT_SOUND", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, Uri.parse(mDefaultRingtoneUri));
        mSoundName = ringtone.getTitle(mContext);
        mMapradius = mPrefs.getString("PREF_MAPRADIUS", "1000");

        // Clearing all eight first means the switch below is the only one on. A stored value
        // outside 0 to 7 matches no case and leaves every switch off.
        swr1.setChecked(false);
        swr2.setChecked(false);
        swr3.setChecked(false);
        swr4.setChecked(false);
        swr5.setChecked(false);
        swr6.setChecked(false);
        swr7.setChecked(false);
        swr8.setChecked(false);

        switch (car_navi) {
            case 0:
                swr1.setChecked(true);
                break;
            case 1:
                swr2.setChecked(true);
                break;
            case 2:
                swr3.setChecked(true);
                break;
            case 3:
                swr4.setChecked(true);
                break;
            case 4:
                swr5.setChecked(true);
                break;
            case 5:
                swr6.setChecked(true);
                break;
            case 6:
                swr7.setChecked(true);
                break;
            case 7:
                swr8.setChecked(true);
                break;
        }
        swPreviousDay.setChecked(mPrefs.getBoolean("PREF_TASK_YESTERDAY", false));
        swNextDay.setChecked(mPrefs.getBoolean("PREF_TASK_TOMORROW", false));
        swAutorepeat.setChecked(mPrefs.getBoolean("PREF_AUTOREPEAT", false));

    }


    private void checkButtonClick() {

    }

    /**
     * Builds an intent limited to the given package and asks the package manager for matching
     * activities. The package counts as installed only when that list is non-null and non-empty.
     */
    public boolean checkIfpackageInstalled(final String packagename) {
        final Intent intent = new Intent();
        intent.setPackage(packagename);
        final List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        return null != list && list.size() != 0;
    }

    private boolean keyboardShown(View rootView) {

        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }


    /**
     * Keeps one navigation option always selected. When all eight switches are off, swr1 is turned
     * on and PREF_NAVI is set to 0. swr1's own listener, triggered by setChecked, has already
     * saved 0 by then.
     */
    public void checkEnabledSetDefault() {
        if (!swr1.isChecked() && !swr2.isChecked() && !swr3.isChecked() && !swr4.isChecked() && !swr5.isChecked() && !swr6.isChecked() && !swr7.isChecked() && !swr8.isChecked()) {
            swr1.setChecked(true);
            tools.SaveIntPreferences(mContext, "PREF_NAVI", 0);
        }
    }

    /**
     * Only task code 6, the map radius, is handled: the chosen string is saved as PREF_MAPRADIUS
     * and shown in et_mapradius. Other codes do nothing.
     */
    public void doPositiveClick(String str, int taskId) {
        switch (taskId) {
            case 6:
                tools.SavePreferences(mContext, "PREF_MAPRADIUS", str);
                et_mapradius.setText(str);
                break;
        }
    }

    /**
     * sharedprefref is a string resource id for the dialog title, and sharedpreftext is the value
     * to preselect. mmin and mmax must be valid indexes into pickerValues, because the chosen
     * index is used to look up the result.
     */
    public void show(final int taskcode, final int sharedprefref, String sharedpreftext, final String[] pickerValues, int mmin, int mmax) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.numberpickerdialog);
        Button b1 = (Button) dialog.findViewById(R.id.setBtn);
        Button b2 = (Button) dialog.findViewById(R.id.CancelButton);
        TextView diatext = (TextView) dialog.findViewById(R.id.dialog_title1);
        diatext.setText(sharedprefref);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        np.setDisplayedValues(pickerValues);
        np.setMinValue(mmin);
        np.setMaxValue(mmax);
        // indexOf gives the position of the current text in the list. For example, "450" gives 5.
        // A value not in the list gives -1, which lies below the range, and NumberPicker brings it
        // back within min and max.
        np.setValue(Arrays.asList(pickerValues).indexOf(sharedpreftext));
        np.setDescendantFocusability(393216);
        np.setMaxValue(mmax);
        np.setMinValue(mmin);
        // With wrapping off, scrolling stops at the first and last entries instead of cycling
        // around.
        np.setWrapSelectorWheel(false);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker value is an index because displayed values were set. For example,
                // index 5 gives "450", which goes to doPositiveClick with the task code before the
                // dialog closes.
                int selval = np.getValue();
                String newsharedprefref = pickerValues[selval];
                doPositiveClick(newsharedprefref, taskcode);
                dialog.dismiss();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
