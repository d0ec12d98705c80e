/* Stand-in for the HERE SDK class com.here.android.mpa.mapping.MapGesture, written from the app's callers.
 * Turns drags and taps on the map fragment's plain view into pan, tap and object-selection events. */
package com.here.android.mpa.mapping;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows one pointer: a move beyond the touch slop starts a pan that moves the map, and a release
 * without a pan is a tap.
 */
public class MapGesture {
    public interface OnGestureListener {
        void onPanStart();

        void onPanEnd();

        void onMultiFingerManipulationStart();

        void onMultiFingerManipulationEnd();

        boolean onMapObjectsSelected(List<ViewObject> objects);

        boolean onTapEvent(PointF point);

        boolean onDoubleTapEvent(PointF point);

        void onPinchLocked();

        boolean onPinchZoomEvent(float scaleFactor, PointF point);

        void onRotateLocked();

        boolean onRotateEvent(float rotateAngle);

        boolean onTiltEvent(float angle);

        boolean onLongPressEvent(PointF point);

        void onLongPressRelease();

        boolean onTwoFingerTapEvent(PointF point);
    }

    private final List<OnGestureListener> listeners = new ArrayList<>();
    private float lastX, lastY, downX, downY;
    private boolean panning;

    /**
     * Priority and allowMapObjectHandling are ignored, and every listener gets every event
     * whatever it returns, unlike the HERE SDK, which orders listeners by priority; pinch, rotate
     * and long-press callbacks never fire.
     */
    public void addOnGestureListener(OnGestureListener listener, int priority, boolean allowMapObjectHandling) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnGestureListener(OnGestureListener listener) {
        listeners.remove(listener);
    }

    boolean onTouch(Map map, View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!panning && Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    panning = true;
                    for (OnGestureListener l : new ArrayList<>(listeners)) {
                        l.onPanStart();
                    }
                }
                if (panning) {
                    map.pan(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    for (OnGestureListener l : new ArrayList<>(listeners)) {
                        l.onPanEnd();
                    }
                } else {
                    PointF point = new PointF(event.getX(), event.getY());
                    List<ViewObject> selected = map.objectsAt(point);
                    for (OnGestureListener l : new ArrayList<>(listeners)) {
                        if (!selected.isEmpty()) {
                            l.onMapObjectsSelected(selected);
                        }
                        l.onTapEvent(point);
                    }
                }
                return true;
            default:
                return false;
        }
    }
}
