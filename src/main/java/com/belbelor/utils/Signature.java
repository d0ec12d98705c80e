package com.belbelor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad: a finger draws a black line. Every touch event is kept as a copy in
 * StatDef.eventList, so a pad built again for the same signing redraws the strokes, and the send
 * check can tell that something was drawn.
 */
public class Signature extends View {

    private static final float STROKE_WIDTH = 5f;
    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    private boolean touchyes = false;
    private boolean ignoretouch = false;

    public Signature(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        for (MotionEvent event : StatDef.eventList) {
            addToPath(event);
        }
    }

    /**
     * True once the pad has been drawn on, or when the caller set it.
     */
    public boolean isTouchyes() {
        return touchyes;
    }

    public void setTouchyes(boolean touchyes) {
        this.touchyes = touchyes;
    }

    /**
     * While true, touches are not drawn.
     */
    public void setIgnoretouch(boolean ignoretouch) {
        this.ignoretouch = ignoretouch;
    }

    /**
     * Empties the pad and the kept strokes.
     */
    public void clear() {
        StatDef.eventList.clear();
        mPath.reset();
        invalidate();
    }

    /**
     * The user's erase: empties the pad and the kept strokes and lets the pad take touches again.
     */
    public void clearFromButton() {
        clear();
        ignoretouch = false;
    }

    /**
     * Renders v (the view holding the pad) to a PNG, keeps a copy as TASKDIR/taskid.png on the
     * external storage and returns its bytes. A failed file write still returns the bytes.
     */
    public byte[] save(View v, String taskid) {
        if (StatDef.Bitmap == null || StatDef.Bitmap.getWidth() != v.getWidth() || StatDef.Bitmap.getHeight() != v.getHeight()) {
            StatDef.Bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
            StatDef.canvas = new Canvas(StatDef.Bitmap);
        }
        v.draw(StatDef.canvas);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StatDef.Bitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes);
        byte[] png = bytes.toByteArray();

        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + StatDef.TASKDIR);
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, taskid + ".png"));
            try {
                out.write(png);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return png;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ignoretouch) {
            return false;
        }
        touchyes = true;
        // The framework reuses its events, so a copy is kept.
        StatDef.eventList.add(MotionEvent.obtain(event));
        addToPath(event);
        invalidate();
        return true;
    }

    private void addToPath(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                mPath.lineTo(event.getX(), event.getY());
                break;
        }
    }
}
