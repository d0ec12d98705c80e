/*
 * Draws a thermometer: a filled bulb at the bottom, a tube line above it, a mercury line whose
 * height follows the value, and three tick marks labelled -30, 0 and +30. The constructor reads
 * gauge attributes and init builds the paint, then onDraw rebuilds all geometry from the current
 * size and padding on every draw. setValue shifts the value by +30 so that -30..+30 maps onto 60
 * units of tube height, then invalidates to trigger a redraw.
 */
package com.belbelor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import pl.pawelkleczkowski.customgauge.R;

public class CustomThermometer extends View {
    private Paint mPaint;
    private int mStrokeColor;
    private float mStrokeWidth;
    private String mStrokeCap;

    private int mStartAngel;

    private int mSweepAngel;

    private int mValue, mPoint, mStartValue, mEndValue;
    private float x, y;
    private int mPointSize;

    private int mPointStartColor;
    private int mPointEndColor;

    private int mDividersCount;
    private int mDividerSize;
    private int mDividerSizeInner;
    private int mDividerStepAngel;
    private int mDividerColor;

    private float constantMeasure;
    private boolean mDividerDrawFirst;
    private boolean mDividerDrawLast;

    private RectF mRect;
    private float mRectLeft;
    private float mRectTop;
    private float mRectRight;
    private float mRectBottom;

    private double mPointAngel;
    private static final int DEFAULT_LONG_POINTER_SIZE = 1;
    private Paint needlePaint;
    private float mainCircleScale = 3;
    private int colorPointerLine = Color.parseColor("#434854");
    private Paint backgroundPaint;
    private float strokePointerLineWidth = 4.5f;
    private float rotateDegree = 0;

    public CustomThermometer(Context context) {
        super(context);
        init();
    }

    public CustomThermometer(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomGauge, 0, 0);

        // Attributes are read by positional index into the CustomGauge styleable array, so each
        // index must match that array's attribute order.
        mStrokeWidth = a.getDimension(13, 10);
        mStrokeColor = a.getColor(12, ContextCompat.getColor(context, android.R.color.darker_gray));
        mStrokeCap = a.getString(11);
        mStartAngel = a.getInt(9, 0);
        mSweepAngel = a.getInt(14, 360);

        mStartValue = a.getInt(10, 0);
        mEndValue = a.getInt(5, 1000);

        mPointSize = a.getInt(7, 0);
        mPointStartColor = a.getColor(8, ContextCompat.getColor(context, android.R.color.white));
        mPointEndColor = a.getColor(6, ContextCompat.getColor(context, android.R.color.white));

        int mValuePerDivider = a.getInt(3, 0);
        mDividerColor = a.getColor(0, ContextCompat.getColor(context, android.R.color.white));
        int mDividersPercentage = a.getInt(4, 0);
        mDividerDrawFirst = a.getBoolean(1, true);
        mDividerDrawLast = a.getBoolean(2, true);

        // Degrees of sweep per value unit; a 360 sweep over 0..1000 gives 0.36.
        mPointAngel = (double) Math.abs(mSweepAngel) / (double) (mEndValue - mStartValue);

        if (mValuePerDivider > 0) {
            // With range 1000 and 100 per divider there are 10 dividers, so each gets 360 / 10 =
            // 36.
            mDividerSize = mSweepAngel / (Math.abs(mEndValue - mStartValue) / mValuePerDivider);
            mDividerSizeInner = 2;
            // A percentage of 10 gives 10 dividers, each 360 / 10 = 36 degrees apart.
            mDividersCount = (100 / mDividersPercentage);
            mDividerStepAngel = mSweepAngel / mDividersCount;
        }

        // Recycled only after every attribute has been read, since the array cannot be used
        // afterwards.
        a.recycle();
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(mStrokeColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
        // Only "BUTT" and "ROUND" are recognised; any other non-empty string leaves the Paint's
        // default cap.
        if (!TextUtils.isEmpty(mStrokeCap)) {
            if (mStrokeCap.equals("BUTT")) {
                mPaint.setStrokeCap(Paint.Cap.BUTT);
            }
            if (mStrokeCap.equals("ROUND")) {
                mPaint.setStrokeCap(Paint.Cap.ROUND);
            }
        } else {
            mPaint.setStrokeCap(Paint.Cap.BUTT);
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mRect = new RectF();
        mValue = mStartValue;
        mPoint = mStartAngel;

        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setStrokeWidth(5);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setColor(Color.rgb(127,127,127));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(colorPointerLine);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        float width = getWidth();

        int paddingStart = getPaddingLeft();
        int paddingEnd = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        float contentWidth = width - (paddingStart + paddingEnd);
        float contentHeight = getHeight() - (paddingTop + paddingBottom);

        float diff;

        // The bulb size is a third of the larger content dimension; content of 300x900 gives diff
        // = 300.
        diff = contentWidth > contentHeight ?
                contentWidth / mainCircleScale : contentHeight / mainCircleScale;

        x = contentWidth;
        y = contentHeight;

        // This full-content rectangle is used only to find the horizontal centre.
        mRect = new RectF(0, 0, contentWidth, contentHeight);

        mPaint.setColor(mPointStartColor);
        mPaint.setShader(null);

        // bulb rectangle at the bottom of the view
        mRectLeft = 0;
        // The bulb takes the bottom diff pixels of the content height.
        mRectTop = contentHeight - diff;
        mRectRight = contentWidth;
        mRectBottom = contentHeight;

        float startScaleX = mRect.centerX();

        // Centres the bulb horizontally, so it is diff wide and diff tall.
        mRectLeft = startScaleX - (diff / 2);

        mRectRight = startScaleX + (diff / 2);

        mRect = new RectF(mRectLeft
                , mRectTop
                , mRectRight
                , mRectBottom);

        mPaint.setColor(mPointStartColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(null);

        // mValue holds the shifted value, so this end colour applies only to values set below -45.
        if(mValue < -15){
            mPaint.setColor(mPointEndColor);
        }

        // With the FILL style and the default 0 start and 360 sweep, this fills the whole circle
        // inside the square bulb rectangle.
        canvas.drawArc(mRect, mStartAngel, mSweepAngel, false, mPaint);

        mPaint.setColor(mPointEndColor);
        mPaint.setStrokeWidth(diff / 4);
        // Draws the tube from the bulb top up to the top of the view.
        canvas.drawLine(startScaleX, mRectTop + 1, startScaleX, 0, mPaint);

        mPaint.setColor(mPointStartColor);
        if(mValue < -15){
            mPaint.setColor(mPointEndColor);
        }

        //calculate position

        mPaint.setStrokeWidth(diff / 4);

        // Splits the tube height into 60 units, one per degree. With mRectTop = 600, scale is 10,
        // so setValue(0) stores 30, pos is 300 and finishPos is 300, halfway up.
        float scale = mRectTop / 60;
        float pos = mValue * scale;
        float finishPos = mRectTop - pos;

        canvas.drawLine(startScaleX, mRectTop - diff / 8, startScaleX, finishPos, mPaint);
        // Bridges the short gap between the bulb top and the start of the mercury line.
        canvas.drawLine(startScaleX, mRectTop  + 2 , startScaleX, mRectTop - diff / 8 , mPaint);

        mPaint.setStrokeWidth(5);
        mPaint.setColor(Color.DKGRAY);

        // Tick marks sit right of the tube at 0, 30 and 58 units above the bulb top.
        canvas.drawLine(startScaleX + diff / 6, mRectTop - diff / 8, startScaleX + diff / 3, mRectTop - diff / 8, mPaint);
        canvas.drawLine(startScaleX + diff / 6, mRectTop - scale * 30, startScaleX + diff / 3, mRectTop - scale * 30, mPaint);
        canvas.drawLine(startScaleX + diff / 6, mRectTop - scale * 58, startScaleX + diff / 3, mRectTop - scale * 58, mPaint);

        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(diff / 4.5f);

        // Negative x offsets place the labels left of the tube; y offsets of 1, 27 and 54 units
        // line them up with the ticks.
        canvas.drawText("-30", startScaleX - diff / 2.1f, mRectTop - scale * 1, mPaint);
        canvas.drawText("0",startScaleX - diff / 3.1f , mRectTop - scale * 27, mPaint);
        canvas.drawText("+30",startScaleX - diff / 1.8f, mRectTop - scale * 54, mPaint);
    }

    /**
     * Only stores the content size and a full-content rectangle in fields; it draws nothing, and
     * onDraw overwrites these fields on its next run.
     */
    public void drawCircleBottom(){
        float width = getWidth();

        int paddingStart = getPaddingLeft();
        int paddingEnd = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        float contentWidth = width - (paddingStart + paddingEnd);
        float contentHeight = getHeight() - (paddingTop + paddingBottom);

        x = contentWidth;
        y = contentHeight;

        mRectLeft = 0;
        mRectTop = 0;
        mRectRight = contentWidth;
        mRectBottom = contentHeight;
    }

    public void setValue(int value) {
        mValue = value;
        // Stores the value shifted by +30, so -30 becomes 0 and +30 becomes 60 on the tube scale.
        mValue += 30;
        // With start value 0, mPointAngel 0.36 and start angle 0, setValue(-10) stores 20 and
        // gives mPoint = 7.
        mPoint = (int) (mStartAngel + ((mValue - mStartValue) * mPointAngel));
        invalidate();
    }

    /**
     * Returns the shifted value; after setValue(5) this gives 35.
     */
    public int getValue() {
        return mValue;
    }
}
