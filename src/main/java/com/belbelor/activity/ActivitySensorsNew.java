/*
 * Shows four temperature gauges, each with a status dot and a text value, plus rows of input and
 * output LEDs, and opens a graph screen for a tapped gauge. Temperatures come from the stored
 * preferences SENSOR_1_VALUE to SENSOR_4_VALUE, and LED colours come from the row types in
 * StatDef.sensorvalueList. onResume asks GetMomentSensors for today's values and repaints
 * everything from the stored values. The local broadcast receiver repaints again whenever a
 * "com.belbelor.SENSORS_REFRESH" broadcast arrives, and onStop and onResume unregister and
 * re-register it through the deregExpexted flag. A gauge tap stores an ActivityGraph intent in
 * mNewActivity, starts an async web request, and the request's callback starts that intent.
 */
package com.belbelor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.object.GetMomentSensors;
import com.belbelor.utils.SensorValuesAsync;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.view.CustomThermometer;
import com.belbelor.webservices.QueryBuilder;

/**
 * Shows four temperature gauges and the input and output LED rows using stored sensor values and
 * StatDef.sensorvalueList. It redraws them on every "com.belbelor.SENSORS_REFRESH" local
 * broadcast, and opens ActivityGraph for a tapped gauge once that gauge's values have been
 * fetched.
 */
public class ActivitySensorsNew extends AppCompatActivity {
    private static final String LOG_TAG = "ActivitySensorsNew";
    private SharedPreferences mPrefs;
    Context mContext;
    ProgressBar mProgressBar;
    private CustomThermometer gauge1;
    private CustomThermometer gauge2;
    private CustomThermometer gauge3;
    private CustomThermometer gauge4;
    private TextView tv_temperaturevalue1;
    private TextView tv_temperaturevalue2;
    private TextView tv_temperaturevalue3;
    private TextView tv_temperaturevalue4;
    TextView tv_intitle1;
    TextView tv_intitle2;
    TextView tv_intitle3;
    TextView tv_intitle4;
    TextView tv_intitle5;
    TextView tv_intitle6;
    TextView tv_intitle7;
    TextView tv_intitle8;
    TextView tv_outtitle1;
    TextView tv_outtitle2;
    TextView tv_outtitle3;
    TextView tv_outtitle4;
    /**
     * Formatted SENSORS_TIMESTAMP text shown in tv_lastvalueupdate, set in onCreate and again by
     * each refresh broadcast.
     */
    String mLastsensorsvaluedate;
    /**
     * Each input row layout has a matching v_ledin view, and the pair is passed together to
     * tools.MisureAndSetHeightFactor.
     */
    RelativeLayout rl_in1,rl_in2, rl_in3, rl_in4, rl_in5, rl_in6, rl_in7,rl_in8;
    RelativeLayout rl_out1, rl_out2, rl_out3, rl_out4, rl_out5, rl_out6, rl_out7, rl_out8,rl_temperature;
   View v_ledin1, v_ledin2, v_ledin3, v_ledin4, v_ledin5, v_ledin6, v_ledin7, v_ledin8;
   View v_ledout1, v_ledout2, v_ledout3, v_ledout4, v_ledout5, v_ledout6, v_ledout7, v_ledout8;
    TextView tv_lastvalueupdate;
    /**
     * Status dots beside the four gauges, painted red or green from the stored sensor value.
     */
    private View vLed1, vLed2, vLed3, vLed4;
    /**
     * Reset to false before each repaint and set true by any sensor whose stored value is not
     * "9999"; it decides whether rl_temperature is shown at all.
     */
    boolean mIsdisplaytemp = false;
    /**
     * Intent built by the latest gauge tap and started later by TaskIsDone, so it must be set
     * before getSensorValues is called.
     */
    Intent mNewActivity;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Positions 0 to 7 are the input LEDs and 8 to 15 the output LEDs; setInputOutputLed uses the
     * same index into StatDef.sensorvalueList and this array.
     */
    int [] mIdarrayinled = {R.id.in_led1, R.id.in_led2, R.id.in_led3, R.id.in_led4, R.id.in_led5, R.id.in_led6,
                             R.id.in_led7, R.id.in_led8, R.id.out_led1, R.id.out_led2, R.id.out_led3, R.id.out_led4, R.id.out_led5, R.id.out_led6,
                             R.id.out_led7, R.id.out_led8, };
    String mSensorstimestamp;
    /**
     * True while uiSensorUpdated is registered, so onStop unregisters only once and onResume
     * re-registers only after an onStop.
     */
    private boolean deregExpexted;
    /**
     * Intent extra key carrying the tapped gauge number, 1 to 4.
     */
    private static final String EXTRA_DATASENSORNUM = "SENSORNUM";
    /**
     * Binds the views, sets placeholder gauge values, sizes the LED rows, registers the refresh
     * receiver and wires each gauge to the graph flow; onResume then overwrites the placeholders
     * with stored values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensors_scalf);
         // The application context is kept in mContext and used for preferences, drawables and the
         // intents built by the gauge taps.
         mContext = getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        deregExpexted = true;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The toolbar's navigation button closes this screen with finish() instead of going to a
        // parent screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_sensors);
        gauge1 = (CustomThermometer) findViewById(R.id.gauge31);
        gauge2 = (CustomThermometer) findViewById(R.id.gauge32);
        gauge3 = (CustomThermometer) findViewById(R.id.gauge33);
        gauge4 = (CustomThermometer) findViewById(R.id.gauge34);
        vLed1 = (View) findViewById(R.id.view_circle1);
        vLed2 = (View) findViewById(R.id.view_circle2);
        vLed3 = (View) findViewById(R.id.view_circle3);
        vLed4 = (View) findViewById(R.id.view_circle4);
        tv_temperaturevalue1 = (TextView) findViewById(R.id.lbl_value1);
        tv_temperaturevalue2 = (TextView) findViewById(R.id.lbl_value2);
        tv_temperaturevalue3 = (TextView) findViewById(R.id.lbl_value3);
        tv_temperaturevalue4 = (TextView) findViewById(R.id.lbl_value4);
        tv_intitle1 = (TextView) findViewById(R.id.txt_in1title);
        tv_intitle2 = (TextView) findViewById(R.id.txt_in2title);
        tv_intitle3 = (TextView) findViewById(R.id.txt_in3title);
        tv_intitle4 = (TextView) findViewById(R.id.txt_in4title);
        tv_intitle5 = (TextView) findViewById(R.id.txt_in5title);
        tv_intitle6 = (TextView) findViewById(R.id.txt_in6title);
        tv_intitle7 = (TextView) findViewById(R.id.txt_in7title);
        tv_intitle8 = (TextView) findViewById(R.id.txt_in8title);
        tv_outtitle1 = (TextView) findViewById(R.id.txt_out1title);
        tv_outtitle2 = (TextView) findViewById(R.id.txt_out2title);
        tv_outtitle3 = (TextView) findViewById(R.id.txt_out3title);
        tv_outtitle4 = (TextView) findViewById(R.id.txt_out4title);
        rl_temperature = (RelativeLayout) findViewById(R.id.temperature_section);
        tv_lastvalueupdate = (TextView) findViewById(R.id.txt_lastsensors_upd);
        // The stored raw timestamp is read and then reformatted as day, month name, year and time
        // for the label.
        mSensorstimestamp = tools.LoadProjectPreferences(mContext, "SENSORS_TIMESTAMP");
        mSensorstimestamp = tools.getStringDate(mSensorstimestamp,  "dd MMMM yyyy - HH:mm:ss ");
        mLastsensorsvaluedate = mSensorstimestamp;
        // Placeholder readings only; every gauge is overwritten in onResume, either by its stored
        // value or by -46 when that value is "9999".
        gauge1.setValue(-10);
        gauge2.setValue(10);
        gauge3.setValue(0);
        gauge4.setValue(-46);
        tv_lastvalueupdate.setText(mLastsensorsvaluedate);
        //INPUT AND OUTPUT LAYOUT
        rl_in1 = (RelativeLayout) findViewById(R.id.rlay_in1);
        v_ledin1= (View) findViewById(R.id.in_led1);
        rl_in2 = (RelativeLayout) findViewById(R.id.rlay_in2);
        v_ledin2= (View) findViewById(R.id.in_led2);
        rl_in3 = (RelativeLayout) findViewById(R.id.rlay_in3);
        v_ledin3= (View) findViewById(R.id.in_led3);
        rl_in4 = (RelativeLayout) findViewById(R.id.rlay_in4);
        v_ledin4= (View) findViewById(R.id.in_led4);
        rl_in5 = (RelativeLayout) findViewById(R.id.rlay_in5);
        v_ledin5= (View) findViewById(R.id.in_led5);
        rl_in6 = (RelativeLayout) findViewById(R.id.rlay_in6);
        v_ledin6= (View) findViewById(R.id.in_led6);
        rl_in7 = (RelativeLayout) findViewById(R.id.rlay_in7);
        v_ledin7= (View) findViewById(R.id.in_led7);
        rl_in8 = (RelativeLayout) findViewById(R.id.rlay_in8);
        v_ledin8= (View) findViewById(R.id.in_led8);
        rl_out1 = (RelativeLayout) findViewById(R.id.rlay_out1);
        v_ledout1= (View) findViewById(R.id.out_led1);
        rl_out2 = (RelativeLayout) findViewById(R.id.rlay_out2);
        v_ledout2= (View) findViewById(R.id.out_led2);
        rl_out3 = (RelativeLayout) findViewById(R.id.rlay_out3);
        v_ledout3= (View) findViewById(R.id.out_led3);
        rl_out4 = (RelativeLayout) findViewById(R.id.rlay_out4);
        v_ledout4= (View) findViewById(R.id.out_led4);
        rl_out5 = (RelativeLayout) findViewById(R.id.rlay_out5);
        v_ledout5= (View) findViewById(R.id.out_led5);
        rl_out6 = (RelativeLayout) findViewById(R.id.rlay_out6);
        v_ledout6= (View) findViewById(R.id.out_led6);
        rl_out7 = (RelativeLayout) findViewById(R.id.rlay_out7);
        v_ledout7= (View) findViewById(R.id.out_led7);
        rl_out8 = (RelativeLayout) findViewById(R.id.rlay_out8);
        v_ledout8= (View) findViewById(R.id.out_led8);
        // All sixteen rows are measured with the same factor 2.0, including outputs 5 to 8, which
        // are hidden just below.
        tools.MisureAndSetHeightFactor(mContext, rl_in1, v_ledin1, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in2, v_ledin2, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in3, v_ledin3, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in4, v_ledin4, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in5, v_ledin5, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in6, v_ledin6, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in7, v_ledin7, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in8, v_ledin8, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out1, v_ledout1, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out2, v_ledout2, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out3, v_ledout3, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out4, v_ledout4, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out5, v_ledout5, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out6, v_ledout6, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out7, v_ledout7, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out8, v_ledout8, 2.0F);
        // Paints the LEDs from whatever is already in StatDef.sensorvalueList, before any refresh
        // broadcast has arrived.
        setInputOutputLed();
        // Outputs 5 to 8 stay hidden for the life of the screen, because onResume only applies the
        // show preferences to outputs 1 to 4.
        rl_out5.setVisibility(View.GONE);
        rl_out6.setVisibility(View.GONE);
        rl_out7.setVisibility(View.GONE);
        rl_out8.setVisibility(View.GONE);

 //**NOTIFICA x AGGIORNARE UI DOPO REFRESH SENSORI
        localBroadcastManager = LocalBroadcastManager.getInstance( this) ;
        // Registered here so broadcasts arrive from the start; deregExpexted is already true, so
        // the first onResume does not register it a second time.
        localBroadcastManager.registerReceiver(uiSensorUpdated, new IntentFilter("com.belbelor.SENSORS_REFRESH"));
 // **SENSORS
        gauge1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A short fade from 30 percent to full opacity over 250 ms gives feedback on the
                // tapped gauge while the request runs.
                Animation animation1 = new AlphaAnimation(0.3F, 1.0F);
                animation1.setDuration(250L);
                v.startAnimation(animation1);
                mProgressBar.setVisibility(View.VISIBLE);
                // The intent is only prepared here; TaskIsDone starts it after the sensor request
                // finishes, with the progress bar visible until then.
                mNewActivity = new Intent(mContext, ActivityGraph.class);
                mNewActivity.putExtra(EXTRA_DATASENSORNUM, 1);
                getSensorValues(mContext);

            }
        });
        // Same flow as gauge1, passing 2 as the sensor number.
        gauge2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation1 = new AlphaAnimation(0.3F, 1.0F);
                animation1.setDuration(250L);
                v.startAnimation(animation1);
                mProgressBar.setVisibility(View.VISIBLE);
                mNewActivity = new Intent( mContext, ActivityGraph.class);
                mNewActivity.putExtra(EXTRA_DATASENSORNUM, 2);
                getSensorValues(mContext);
            }
        });
        // Same flow as gauge1, passing 3 as the sensor number.
        gauge3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation1 = new AlphaAnimation(0.3F, 1.0F);
                animation1.setDuration(250L);
                v.startAnimation(animation1);
                mProgressBar.setVisibility(View.VISIBLE);
                mNewActivity= new Intent( mContext, ActivityGraph.class);
                mNewActivity.putExtra(EXTRA_DATASENSORNUM, 3);
                getSensorValues(mContext);
            }
        });
        // Same flow as gauge1, passing 4 as the sensor number.
        gauge4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation1 = new AlphaAnimation(0.3F, 1.0F);
                animation1.setDuration(250L);
                v.startAnimation(animation1);
                mProgressBar.setVisibility(View.VISIBLE);
                mNewActivity= new Intent( mContext, ActivityGraph.class);
                mNewActivity.putExtra(EXTRA_DATASENSORNUM, 4);
                getSensorValues(mContext);
            }
        });

    }
    /**
     * Inflates menu_sensors, and returning true makes the menu show in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sensors, menu);
        return true;
    }
    /**
     * Requests today's sensor values, restores the refresh receiver after an onStop, then repaints
     * gauges, LEDs, row titles and row visibility from stored preferences.
     */
    @Override
    public void onResume() {
        super.onResume();
//GET SENSOR VALUES FROM MIDNIGHT TO NOW
        GetMomentSensors caller = new GetMomentSensors();
        // Midnight is multiplied by 1000 and, like the current System.currentTimeMillis value,
        // turned into a string and passed through tools.timeStampTZ to bound the request from
        // midnight to now.
        long start_timestamp= tools.getMidnightTime()*1000L;
        String mstartdate = Long.toString(start_timestamp);
        String mcurrentdate = Long.toString(System.currentTimeMillis());
        caller.GetDayMoment( mContext, tools.timeStampTZ(mstartdate), tools.timeStampTZ(mcurrentdate), "");
//RISTABILISCO PROCEDURA IN CASO E' OCCORSA UNA INTERRUZIONE
        if (!deregExpexted) {
            localBroadcastManager.registerReceiver(uiSensorUpdated, new IntentFilter("com.belbelor.SENSORS_REFRESH"));
            deregExpexted = true;
        }
        // Cleared first so the temperature section hides when all four sensors hold "9999".
        mIsdisplaytemp = false;
        setInputOutputLed();
        // A stored "9999" paints the dot red, parks the gauge at -46 and blanks the text; any
        // other value is parsed and shown.
        if(tools.LoadProjectPreferences(mContext, "SENSOR_1_VALUE").equals("9999")){
            vLed1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_red));
            gauge1.setValue(-46);
            tv_temperaturevalue1.setText("");
        }
        else{
            vLed1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_green));
            String mtesttemp = tools.LoadProjectPreferences(mContext, "SENSOR_1_VALUE");
            // A stored value that is not a number makes Float.parseFloat throw here, and the value
            // is not checked before this call.
            float mvaluetemp = Float.parseFloat(mtesttemp);
            // The gauge takes a whole number: "21.6" gives 22, and "-3.5" gives -3 because
            // Math.round rounds halves upward.
            gauge1.setValue(Math.round(mvaluetemp));
            // Only positive readings get a "+" prefix, so "21.6" shows as "+21.6°", "0" as "0°"
            // and "-4.2" as "-4.2°".
            if(mvaluetemp > 0){
                mtesttemp = "+" + mtesttemp + "°";
            }
            else{

                mtesttemp =  mtesttemp + "°";
            }
            tv_temperaturevalue1.setText(mtesttemp);
            mIsdisplaytemp = true;
        }
        // Same handling as sensor 1, for SENSOR_2_VALUE, vLed2, gauge2 and its label.
        if(tools.LoadProjectPreferences(mContext, "SENSOR_2_VALUE").equals("9999")){
            vLed2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_red));
            gauge2.setValue(-46);
            tv_temperaturevalue2.setText("");
        }
        else{
            vLed2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_green));
            String mtesttemp = tools.LoadProjectPreferences(mContext, "SENSOR_2_VALUE");
            float mvaluetemp = Float.parseFloat(mtesttemp);
            gauge2.setValue(Math.round(mvaluetemp));
            if(mvaluetemp > 0){
                mtesttemp = "+" + mtesttemp + "°";
            }
            else{
                mtesttemp =  mtesttemp + "°";
            }
            tv_temperaturevalue2.setText(mtesttemp);
            mIsdisplaytemp = true;
        }
        // Same handling as sensor 1, for SENSOR_3_VALUE, vLed3, gauge3 and its label.
        if(tools.LoadProjectPreferences(mContext, "SENSOR_3_VALUE").equals("9999")){
            vLed3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_red));
            gauge3.setValue(-46);
            tv_temperaturevalue3.setText("");
        }
        else{
            vLed3.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_green));
            String mtesttemp = tools.LoadProjectPreferences(mContext, "SENSOR_3_VALUE");
            float mvaluetemp = Float.parseFloat(mtesttemp);
            gauge3.setValue(Math.round(mvaluetemp));
            if(mvaluetemp > 0){
                mtesttemp = "+" + mtesttemp + "°";
            }
            else{

                mtesttemp =  mtesttemp + "°";
            }
            tv_temperaturevalue3.setText(mtesttemp);
            mIsdisplaytemp = true;
        }
        // Same handling as sensor 1, for SENSOR_4_VALUE, vLed4, gauge4 and its label.
        if(tools.LoadProjectPreferences(mContext, "SENSOR_4_VALUE").equals("9999")){
            vLed4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_red));
            gauge4.setValue(-46);
            tv_temperaturevalue4.setText("");
        }
        else{
            vLed4.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_green));
            String mtesttemp = tools.LoadProjectPreferences(mContext, "SENSOR_4_VALUE");
            float mvaluetemp = Float.parseFloat(mtesttemp);
            gauge4.setValue(Math.round(mvaluetemp));
            if(mvaluetemp > 0){
                mtesttemp = "+" + mtesttemp + "°";
            }
            else{
                mtesttemp =  mtesttemp + "°";
            }
            tv_temperaturevalue4.setText(mtesttemp);
            mIsdisplaytemp = true;
        }
        // The whole temperature section is shown if at least one of the four sensors had a value
        // other than "9999".
        if(mIsdisplaytemp){
            rl_temperature.setVisibility(View.VISIBLE);
        }
        else{
            rl_temperature.setVisibility(View.GONE);
        }
        // Writes the default name into any title preference that is empty, so the setText calls
        // below never show a blank title.
        initializeOrSetTextviewPreferences(mContext, tv_intitle1, "PREF_INPUTNAME1", "Input 1");
        initializeOrSetTextviewPreferences(mContext, tv_intitle2, "PREF_INPUTNAME2", "Input 2");
        initializeOrSetTextviewPreferences(mContext, tv_intitle3, "PREF_INPUTNAME3", "Input 3");
        initializeOrSetTextviewPreferences(mContext, tv_intitle4, "PREF_INPUTNAME4", "Input 4");
        initializeOrSetTextviewPreferences(mContext, tv_intitle5, "PREF_INPUTNAME5", "Input 5");
        initializeOrSetTextviewPreferences(mContext, tv_intitle6, "PREF_INPUTNAME6", "Input 6");
        initializeOrSetTextviewPreferences(mContext, tv_intitle7, "PREF_INPUTNAME7", "Input 7");
        initializeOrSetTextviewPreferences(mContext, tv_intitle8, "PREF_INPUTNAME8", "Input 8");
        initializeOrSetTextviewPreferences(mContext, tv_outtitle1, "PREF_OUTPUTNAME1", "Output 1");
        initializeOrSetTextviewPreferences(mContext, tv_outtitle2, "PREF_OUTPUTNAME2", "Output 2");
        initializeOrSetTextviewPreferences(mContext, tv_outtitle3, "PREF_OUTPUTNAME3", "Output 3");
        initializeOrSetTextviewPreferences(mContext, tv_outtitle4, "PREF_OUTPUTNAME4", "Output 4");

        // Titles are read back from preferences after the defaults were saved, so a user-set name
        // wins over the default.
        tv_intitle1.setText(tools.LoadProjectPreferences(mContext, "PREF_INPUTNAME1"));
        tv_intitle2.setText(tools.LoadProjectPreferences(mContext, "PREF_INPUTNAME2"));
        tv_intitle3.setText(tools.LoadProjectPreferences(mContext, "PREF_INPUTNAME3"));
        tv_intitle4.setText(tools.LoadProjectPreferences(mContext, "PREF_INPUTNAME4"));
        tv_intitle5.setText(tools.LoadProjectPreferences(mContext, "PREF_INPUTNAME5"));
        tv_intitle6.setText(tools.LoadProjectPreferences(mContext, "PREF_INPUTNAME6"));
        tv_intitle7.setText(tools.LoadProjectPreferences(mContext, "PREF_INPUTNAME7"));
        tv_intitle8.setText(tools.LoadProjectPreferences(mContext, "PREF_INPUTNAME8"));
        tv_outtitle1.setText(tools.LoadProjectPreferences(mContext, "PREF_OUTPUTNAME1"));
        tv_outtitle2.setText(tools.LoadProjectPreferences(mContext, "PREF_OUTPUTNAME2"));
        tv_outtitle3.setText(tools.LoadProjectPreferences(mContext, "PREF_OUTPUTNAME3"));
        tv_outtitle4.setText(tools.LoadProjectPreferences(mContext, "PREF_OUTPUTNAME4"));

        // Each input row is shown or hidden from its boolean preference, and a failed read stores
        // true and shows the row.
        initializeOrSetCheckBoxValue(mContext, rl_in1, "PREF_SHOW_INPUT1");
        initializeOrSetCheckBoxValue(mContext, rl_in2, "PREF_SHOW_INPUT2");
        initializeOrSetCheckBoxValue(mContext, rl_in3, "PREF_SHOW_INPUT3");
        initializeOrSetCheckBoxValue(mContext, rl_in4, "PREF_SHOW_INPUT4");
        initializeOrSetCheckBoxValue(mContext, rl_in5, "PREF_SHOW_INPUT5");
        initializeOrSetCheckBoxValue(mContext, rl_in6, "PREF_SHOW_INPUT6");
        initializeOrSetCheckBoxValue(mContext, rl_in7, "PREF_SHOW_INPUT7");
        initializeOrSetCheckBoxValue(mContext, rl_in8, "PREF_SHOW_INPUT8");

        // Only outputs 1 to 4 have show preferences; outputs 5 to 8 keep the GONE set in onCreate.
        initializeOrSetCheckBoxValue(mContext, rl_out1, "PREF_SHOW_OUTPUT1");
        initializeOrSetCheckBoxValue(mContext, rl_out2, "PREF_SHOW_OUTPUT2");
        initializeOrSetCheckBoxValue(mContext, rl_out3, "PREF_SHOW_OUTPUT3");
        initializeOrSetCheckBoxValue(mContext, rl_out4, "PREF_SHOW_OUTPUT4");

        // Rows are measured again after the visibility changes above, so rows that were hidden in
        // onCreate and are now visible get sized too.
        tools.MisureAndSetHeightFactor(mContext, rl_in1, v_ledin1, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in2, v_ledin2, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in3, v_ledin3, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in4, v_ledin4, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in5, v_ledin5, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in6, v_ledin6, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in7, v_ledin7, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_in8, v_ledin8, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out1, v_ledout1, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out2, v_ledout2, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out3, v_ledout3, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out4, v_ledout4, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out5, v_ledout5, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out6, v_ledout6, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out7, v_ledout7, 2.0F);
        tools.MisureAndSetHeightFactor(mContext, rl_out8, v_ledout8, 2.0F);
        // LEDs are repainted last so they reflect the current StatDef.sensorvalueList after layout
        // changes.
        setInputOutputLed();

    }
    /**
     * Paints each LED green or grey from the row type of the list entry with the same index as
     * mIdarrayinled.
     */
    public void setInputOutputLed(){
//AGGIORNO INPUT
        for (int i = 0; i < StatDef.sensorvalueList.size()/2; i++) {
            int rowtype = 0;
            rowtype = StatDef.sensorvalueList.get(i).getRowtype();
            // The LED is looked up by id on each pass, using the same index as the list entry.
            View vLEDsensors = (View)findViewById(mIdarrayinled[i]);
            // Inputs turn green only for rowtype 3.
            if (rowtype == 3)
                vLEDsensors.setBackgroundResource(R.drawable.circle_green);
            else
                vLEDsensors.setBackgroundResource(R.drawable.circle_grey);
        }
//AGGIORNO OUTPUT
        for (int i = 8; i < StatDef.sensorvalueList.size(); i++) {
            int rowtype = 0;
            rowtype = StatDef.sensorvalueList.get(i).getRowtype();
            View vLEDsensors = (View)findViewById(mIdarrayinled[i]);
            // Outputs turn green only for rowtype 5.
            if (rowtype == 5)
                vLEDsensors.setBackgroundResource(R.drawable.circle_green);
            else
                vLEDsensors.setBackgroundResource(R.drawable.circle_grey);
        }
    }
    /**
     * Fills a title preference with its default when it is empty and shows that default; a stored
     * non-empty name is left as it is and set by the caller.
     */
    public void initializeOrSetTextviewPreferences(Context context, TextView v_tv, String preference, String name ){
        try {
            String result = tools.LoadProjectPreferences(context, preference);
            // A null from LoadProjectPreferences throws on equals and is handled by the catch
            // below, which saves and shows the default as well.
            if (result.equals("") || result.isEmpty()){
                v_tv.setText(name);
                tools.SaveProjectPreferences(context, preference, name);
            }

        } catch(Exception ex){
            // Any failure while reading falls back to the default name and saves it, so the next
            // read finds a value.
            ex.printStackTrace();
            v_tv.setText(name);
            tools.SaveProjectPreferences(context, preference, name);

        }
    }
    /**
     * Applies a boolean show preference to a row, treating a failed read as "show" and storing
     * true for it.
     */
    public void initializeOrSetCheckBoxValue(Context context, RelativeLayout rl, String preference){
        try {
            boolean result = tools.LoadBooleanProjectPreferences(context, preference);
            if (result)
            rl.setVisibility(View.VISIBLE);
            else
            rl.setVisibility(View.GONE);
        } catch(Exception ex){
            ex.printStackTrace();
            // The fallback is written back, so later reads take the normal branch and keep showing
            // the row.
            tools.SaveBooleanProjectPreferences(context, preference, true);
            rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returning false for every item leaves all menu item handling to the default behavior;
     * nothing is handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return false;
    }

    /**
     * Stops refresh broadcasts while the screen is not visible; deregExpexted records that
     * onResume must register the receiver again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (deregExpexted){
            localBroadcastManager.unregisterReceiver(uiSensorUpdated);
            deregExpexted=false;
        }
    }
    /**
     * Repaints the LEDs, the four temperature gauges and the last-update label whenever a
     * "com.belbelor.SENSORS_REFRESH" broadcast arrives.
     */
    private BroadcastReceiver uiSensorUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LEDs are repainted first from StatDef.sensorvalueList, and the temperature logic
            // below mirrors onResume, using the receiver's context for preferences and drawables.
            setInputOutputLed();
            mIsdisplaytemp = false;
            // A stored "9999" paints the dot red, parks the gauge at -46 and blanks the label, as
            // in onResume.
            if(tools.LoadProjectPreferences(context, "SENSOR_1_VALUE" ).equals("9999")){
                vLed1.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_red));
                gauge1.setValue(-46);
                tv_temperaturevalue1.setText("");
            }
            else{
                vLed1.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_green));
                String mtesttemp = tools.LoadProjectPreferences(context, "SENSOR_1_VALUE");
                float mvaluetemp = Float.parseFloat(mtesttemp);
                gauge1.setValue(Math.round(mvaluetemp));
                // "12.5" becomes "+12.5°", while zero and negative values get only the degree
                // sign.
                if(mvaluetemp > 0){
                    mtesttemp = "+" + mtesttemp + "°";
                }
                else{

                    mtesttemp =  mtesttemp + "°";
                }
                tv_temperaturevalue1.setText(mtesttemp);
                mIsdisplaytemp = true;
            }
            // Same handling as sensor 1, for SENSOR_2_VALUE, vLed2, gauge2 and its label.
            if(tools.LoadProjectPreferences(context, "SENSOR_2_VALUE" ).equals("9999")){
                vLed2.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_red));
                gauge2.setValue(-46);
                tv_temperaturevalue2.setText("");
            }
            else{
                vLed2.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_green));
                String mtesttemp = tools.LoadProjectPreferences(context, "SENSOR_2_VALUE");
                float mvaluetemp = Float.parseFloat(mtesttemp);
                gauge2.setValue(Math.round(mvaluetemp));
                if(mvaluetemp > 0){
                    mtesttemp = "+" + mtesttemp + "°";
                }
                else{
                    mtesttemp =  mtesttemp + "°";
                }
                tv_temperaturevalue2.setText(mtesttemp);
                mIsdisplaytemp = true;
            }
            // Same handling as sensor 1, for SENSOR_3_VALUE, vLed3, gauge3 and its label.
            if(tools.LoadProjectPreferences(context, "SENSOR_3_VALUE" ).equals("9999")){
                vLed3.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_red));
                gauge3.setValue(-46);
                tv_temperaturevalue3.setText("");
            }
            else{
                vLed3.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_green));
                String mtesttemp = tools.LoadProjectPreferences(context, "SENSOR_3_VALUE");
                float mvaluetemp = Float.parseFloat(mtesttemp);
                gauge3.setValue(Math.round(mvaluetemp));
                if(mvaluetemp > 0){
                    mtesttemp = "+" + mtesttemp + "°";
                }
                else{

                    mtesttemp =  mtesttemp + "°";
                }
                tv_temperaturevalue3.setText(mtesttemp);
                mIsdisplaytemp = true;
            }
            // Same handling as sensor 1, for SENSOR_4_VALUE, vLed4, gauge4 and its label.
            if(tools.LoadProjectPreferences(context, "SENSOR_4_VALUE" ).equals("9999")){
                vLed4.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_red));
                gauge4.setValue(-46);
                tv_temperaturevalue4.setText("");
            }
            else{
                vLed4.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_green));
                String mtesttemp = tools.LoadProjectPreferences(context, "SENSOR_4_VALUE");
                float mvaluetemp = Float.parseFloat(mtesttemp);
                gauge4.setValue(Math.round(mvaluetemp));
                if(mvaluetemp > 0){
                    mtesttemp = "+" + mtesttemp + "°";
                }
                else{
                    mtesttemp =  mtesttemp + "°";
                }
                tv_temperaturevalue4.setText(mtesttemp);
                mIsdisplaytemp = true;
            }
            // The section is hidden only when none of the four sensors had a value other than
            // "9999".
            if(mIsdisplaytemp){
                rl_temperature.setVisibility(View.VISIBLE);
            }
            else{
                rl_temperature.setVisibility(View.GONE);
            }
            // Unlike onResume, the refresh also re-reads and reformats SENSORS_TIMESTAMP so the
            // label shows the time of the new values.
            mSensorstimestamp = tools.LoadProjectPreferences(mContext, "SENSORS_TIMESTAMP");
            mSensorstimestamp = tools.getStringDate(mSensorstimestamp,  "dd MMMM yyyy - HH:mm:ss ");
            mLastsensorsvaluedate = mSensorstimestamp;
            tv_lastvalueupdate.setText(mLastsensorsvaluedate);
        }

    };
//******************************* GET RAW SENSOR VALUES **********************************************
    public interface SensorValueCallback {
        /**
         * Implemented inline in getSensorValues, where onTaskDone forwards to TaskIsDone.
         */
        public void onTaskDone();
    }
    /**
     * Ends a gauge tap by hiding the progress bar and opening the graph screen with the intent
     * stored by that tap.
     */
    public void TaskIsDone() {
        mProgressBar.setVisibility(View.GONE);

            // mNewActivity is read when the callback runs, so if two gauges are tapped before a
            // request finishes, both callbacks start the intent of the latest tap.
            startActivity(mNewActivity);
    }
    /**
     * Builds a routine request for the stored unit from midnight onward, wraps it with
     * QueryBuilder and runs it on SensorValuesAsync, whose callback calls TaskIsDone.
     */
    public void getSensorValues(Context context){

        // The stored token and unit id are read on each call, so changes to them apply to the next
        // tap.
        String tokenstring =  tools.LoadProjectPreferences(context, "token");
        String unitid =  tools.LoadProjectPreferences(context, "unitid");
        // The start time is built the same way as in onResume: midnight multiplied by 1000, turned
        // into a string and passed through tools.timeStampTZ.
        long start_date= tools.getMidnightTime()*1000L;
        String mstartdate = Long.toString(start_date);
        String startdate = tools.timeStampTZ(mstartdate);
        String requestUrlScript;
        String xmlStringRequest;
        QueryBuilder requestParser = new QueryBuilder();

        // The routine name comes from entry 44 of StatDef.pgFunction and fills the first %s of the
        // template.
        String function = StatDef.pgFunction[44];
        // The three %s slots are filled in order with the routine name, the unit id and the start
        // date, and the compression element is fixed at 2.
        String _request=     String.format("<_routines>" +
                "<_routine>" +
                "<_name>%s</_name>" +
                "<_arguments>" +
                "<p_unitid>%s</p_unitid>" +
                "<p_timeindicator>%s</p_timeindicator>" +
                "</_arguments>" +
                "</_routine>" +
                "<_compression>2</_compression>"+
                "</_routines>",
                function, unitid, startdate);

        // The URL prefix from tools.getUrlbyosversion gets "ExecuteReturnSet?value=" appended
        // before the request is built.
        requestUrlScript = tools.getUrlbyosversion(context) + "ExecuteReturnSet?value=";
        // The prefix, the routine XML, the value 1 and the token are combined by CreateWSRequest
        // into the single string the task runs.
        xmlStringRequest = requestParser.CreateWSRequest(requestUrlScript, _request, 1, tokenstring );
        // The anonymous callback ties the async task back to this activity, so TaskIsDone runs
        // when it calls onTaskDone.
        SensorValuesAsync task = new SensorValuesAsync(new SensorValueCallback() {
            public void onTaskDone() {
                TaskIsDone();
            }
        }, context );
        // The request string is the task's only argument; the progress bar set visible by the
        // gauge tap stays up until TaskIsDone hides it.
        task.execute(xmlStringRequest);
    }

}
