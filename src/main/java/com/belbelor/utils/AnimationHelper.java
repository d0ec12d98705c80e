/*
 * Animates a view to a uniform scale over the platform's short animation duration, and skips the
 * animation when both axes already have that scale.
 */
package com.belbelor.utils;

import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

public class AnimationHelper {

    public static void scaleView(@NonNull View view, @FloatRange(from = 0f, to = 1f) float scale) {
        if (view.getScaleX() == scale && view.getScaleY() == scale) {
            return;
        }

        int duration = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
    }
}
