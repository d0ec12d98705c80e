/*
 * Draws a line graph of today's readings for one of four sensor columns of the current unit.
 * onCreate styles the graph, reads the sensor number from the SENSORNUM extra and queries history
 * rows directly through getSensorDisplays. It sets the X range from the first reading to ten
 * minutes past the last, then adds a series built by generateDataForGraph. Tapping a point shows
 * its time and value in a toast. A CursorLoader on the sensor table is also started, but its
 * callbacks leave the graph untouched, so the plot reflects only the query made in onCreate.
 */
package com.belbelor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.belbelor.R;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.utils.tools;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActivityGraph extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String LOG_TAG = "ActivityGraph";
    /**
     * Used only by the loader query; getSensorDisplays builds its own projection, which adds the
     * unit id and sensordata columns.
     */
    private static final String[] PROJECTION = {
            "sensor_history_time_indicator",
            "sensor_history_sensor1",
            "sensor_history_sensor2",
            "sensor_history_sensor3",
            "sensor_history_sensor4",
    };
    private static final int LOADER_ID = 100;
    private static final String EXTRA_DATASENSORNUM = "SENSORNUM";
    SharedPreferences mPrefs;
    Context mContext;
    LineGraphSeries<DataPoint> mSeries;
    GraphView mGraph;
    /**
     * Rows from getSensorDisplays in ascending time order; both the X bounds and the data points
     * come from this list.
     */
    ArrayList<SensorDisplay> mSensorsglobal = new ArrayList<>();
    /**
     * Carries the parsed sensor value from the switch to the DataPoint in generateDataForGraph.
     */
    private float mTempvalue;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    LoaderManager lm;
    private int mSensornum;
    private String mLabeltemperature;
    private String mLabeltime;
    private String mLabelSensornotavailable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        mGraph = (GraphView) findViewById(R.id.graph);

        mContext = getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        mCallbacks = this;
        lm = getSupportLoaderManager();
        lm.initLoader(LOADER_ID, null, mCallbacks);
        // The pattern "HH.mm" renders X values, read as epoch milliseconds, as hour and minute
        // labels such as 14.05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH.mm");
        mGraph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(mGraph.getContext(), sdf));
        mGraph.getGridLabelRenderer().setTextSize(30);
        mGraph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        mGraph.getGridLabelRenderer().setHorizontalLabelsAngle(120);
        mGraph.getGridLabelRenderer().setNumHorizontalLabels(10); // only 10
        mGraph.getGridLabelRenderer().reloadStyles();
        // The Y range is fixed at -30 to 30 and locked by the manual bounds below, so readings
        // outside it are drawn beyond the visible area.
        mGraph.getViewport().setMinY(-30);
        mGraph.getViewport().setMaxY(30);


        mGraph.getViewport().setYAxisBoundsManual(true);
        mGraph.getViewport().setXAxisBoundsManual(true);
        // enable scaling and scrolling
        mGraph.getViewport().setScalable(true); // enables horizontal zooming and scrolling
        mGraph.getViewport().setScrollable(true); // enables horizontal scrolling
        mGraph.getGridLabelRenderer().setHumanRounding(false);

        // mSensornum is set only when the extra is present. It picks the column
        // generateDataForGraph reads and appears in the title, so 3 gives "Sensor 3".
        if (getIntent().hasExtra(EXTRA_DATASENSORNUM)) {
            mSensornum = this.getIntent().getIntExtra(EXTRA_DATASENSORNUM, 1);
        }

        String title = String.format("Sensor %d", mSensornum);
        mLabeltemperature = getResources().getString(R.string.labeltempgraph);
        mLabeltime = getResources().getString(R.string.labeltimegraph);
        mLabelSensornotavailable = getResources().getString(R.string.labelnodatagraph);

        mGraph.setTitle(title);
        mGraph.getGridLabelRenderer().setVerticalAxisTitle(mLabeltemperature);
        mGraph.getGridLabelRenderer().setHorizontalAxisTitle(mLabeltime);
        mGraph.getGridLabelRenderer().setHighlightZeroLines(false);

        mGraph.getViewport().setOnXAxisBoundsChangedListener(new Viewport.OnXAxisBoundsChangedListener() {
            @Override
            public void onXAxisBoundsChanged(double minX, double maxX, Viewport.OnXAxisBoundsChangedListener.Reason reason) {
            }
        });

        // The data comes from a direct query here, not from the loader's cursor.
        mSensorsglobal = getSensorDisplays(mContext);

        try {
            Calendar cal = Calendar.getInstance();
            // Relies on ascending order: index 0 is the earliest reading and becomes minX.
            cal.setTimeInMillis(Long.parseLong(mSensorsglobal.get(0).getTimestamp()));
            Date d1 = cal.getTime();
            mGraph.getViewport().setMinX(d1.getTime());
            // Adding 600000 ms extends the range ten minutes past the last reading; readings from
            // T to T+3600000 give an X range ending at T+4200000.
            cal.setTimeInMillis( (Long.parseLong(mSensorsglobal.get(mSensorsglobal.size()-1).getTimestamp()) + 600000) );
            Date d2 = cal.getTime();
            mGraph.getViewport().setMaxX(d2.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            mSensorsglobal = new ArrayList<>();
            mGraph.getGridLabelRenderer().setNumHorizontalLabels(0);
            mGraph.getGridLabelRenderer().setHorizontalAxisTitle(mLabelSensornotavailable);
        }

        try {
            // A sensor value that Float.parseFloat cannot read throws out of generateDataForGraph;
            // this catch then leaves the graph with no series and no tap listener.
            mSeries = new LineGraphSeries<>(generateDataForGraph(mSensorsglobal));
            mGraph.addSeries(mSeries);
            mSeries.setOnDataPointTapListener(new OnDataPointTapListener() {
                @Override
                public void onTap(Series series, DataPointInterface dataPoint) {
                    // The X value is cast back to epoch milliseconds for tools.getHHMM. Y is shown
                    // with one decimal and a degree sign, so 21.46 appears as "21.5 °" in a locale
                    // using a decimal point.
                    long hhmm = ((long) (dataPoint.getX()));
                    String temp = tools.getHHMM((long) hhmm);
                    String temp1 = String.format("%.1f " + "\u00b0", (float) dataPoint.getY());
                    Toast.makeText(mGraph.getContext(), temp + "  " + temp1, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one DataPoint per row in list order, pairing the parsed timestamp with the column
     * chosen by mSensornum. With mSensornum 2 and "18.3" in sensor value 2, the point has y 18.3;
     * an empty list gives an empty array.
     */
    private DataPoint[] generateDataForGraph(ArrayList<SensorDisplay> sensors) {

        int count = sensors.size();

        DataPoint[] values = new DataPoint[count]; // generate Data for Graph
        for (int i = 0; i < count; i++) {
            long x = Long.parseLong(sensors.get(i).getTimestamp());

            switch (mSensornum) {
                case 1:
                    mTempvalue = Float.parseFloat(sensors.get(i).getSensorvalue1());
                break;
                case 2:
                    mTempvalue = Float.parseFloat(sensors.get(i).getSensorvalue2());
                    break;
            case 3:
                mTempvalue = Float.parseFloat(sensors.get(i).getSensorvalue3());
                break;
            case 4:
                mTempvalue = Float.parseFloat(sensors.get(i).getSensorvalue4());
                break;
            }
            float y = mTempvalue;
            DataPoint v = new DataPoint(x, y);
            values[i] = v;
        }
        return values;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle in) {
        return new CursorLoader(this,
                BelbeLorContentProviderSecond.CONTENT_URI_SENSOR, PROJECTION,
                null,
                null,
                null);
    }

    /**
     * The cursor is neither read nor kept, so a finished load leaves the graph as drawn in
     * onCreate.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    /**
     * Returns the current unit's rows whose time indicator is greater than the
     * tools.getMidnightTime cutoff, sorted by that column ascending. The unit id comes from the
     * unitid preference. The cutoff is multiplied by 1000 so it compares in milliseconds, the unit
     * the graph uses for timestamps.
     */
    public ArrayList<SensorDisplay> getSensorDisplays(Context context) {

        ArrayList<SensorDisplay> sensors = new ArrayList<>();
        String unitid = tools.LoadProjectPreferences(context, "unitid");
        String timeindicator = Long.toString((tools.getMidnightTime() * 1000L));
        String[] projection = {
                "sensor_history_unit_id",
                "sensor_history_sensordata",
                "sensor_history_time_indicator",
                "sensor_history_sensor1",
                "sensor_history_sensor2",
                "sensor_history_sensor3",
                "sensor_history_sensor4",
        };
        String where = "sensor_history_time_indicator" + " >? AND " +
                "sensor_history_unit_id" + " =? ";
        String[] selectionArgs = {timeindicator, unitid};
        Cursor cursor = context.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_SENSOR, projection, where, selectionArgs, "sensor_history_time_indicator");

        if (cursor.getCount() > 0) {
            // Each row becomes one SensorDisplay holding the timestamp and the four sensor columns
            // as strings.
            while (cursor.moveToNext()) {
                String timestamp = cursor.getString(cursor.getColumnIndex("sensor_history_time_indicator"));
                String sensorvalue1 = cursor.getString(cursor.getColumnIndex("sensor_history_sensor1"));
                String sensorvalue2 = cursor.getString(cursor.getColumnIndex("sensor_history_sensor2"));
                String sensorvalue3 = cursor.getString(cursor.getColumnIndex("sensor_history_sensor3"));
                String sensorvalue4 = cursor.getString(cursor.getColumnIndex("sensor_history_sensor4"));
                SensorDisplay sensor = new SensorDisplay();
                sensor.setTimestamp(timestamp);
                sensor.setSensorvalue1(sensorvalue1);
                sensor.setSensorvalue2(sensorvalue2);
                sensor.setSensorvalue3(sensorvalue3);
                sensor.setSensorvalue4(sensorvalue4);
                sensors.add(sensor);
            }
        }

        // The cursor is closed once every row is copied, so the returned list no longer depends on
        // it.
        cursor.close();

        return sensors;
    }
}
