/* Stand-in for the HERE SDK class com.here.android.mpa.routing.Signpost, written from the app's callers.
 * A plain value; the stand-in's maneuvers carry none (no road signs). */
package com.here.android.mpa.routing;

import java.util.List;

public class Signpost {
    public static class LocalizedLabel {
        private final String text;

        public LocalizedLabel(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private final String exitNumber;
    private final List<LocalizedLabel> exitDirections;

    public Signpost(String exitNumber, List<LocalizedLabel> exitDirections) {
        this.exitNumber = exitNumber;
        this.exitDirections = exitDirections;
    }

    public String getExitNumber() {
        return exitNumber;
    }

    public List<LocalizedLabel> getExitDirections() {
        return exitDirections;
    }
}
