/* Stand-in for the HERE SDK class com.here.android.mpa.mapping.PositionIndicator, written from the app's callers. */
package com.here.android.mpa.mapping;

public class PositionIndicator {
    private boolean visible;
    private boolean accuracyIndicatorVisible;

    public PositionIndicator setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PositionIndicator setAccuracyIndicatorVisible(boolean visible) {
        accuracyIndicatorVisible = visible;
        return this;
    }
}
