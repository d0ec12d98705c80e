/* Stand-in for the HERE SDK class com.here.android.mpa.routing.Maneuver, written from the app's callers.
 * One per waypoint of a route: the departure, a turn at each intermediate waypoint, the arrival (END).
 * The stand-in has no road data: a road is named after the street of the place nearest to where it
 * leads (see the search stand-in's place list); road numbers are empty and there is no signpost. */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

public class Maneuver {
    /** Icon numbers index the app's maneuver images; 44 is the arrival. */
    public enum Icon {
        UNDEFINED(0), GO_STRAIGHT(1), LIGHT_RIGHT(2), QUITE_RIGHT(3), HEAVY_RIGHT(4), UTURN(5),
        HEAVY_LEFT(6), QUITE_LEFT(7), LIGHT_LEFT(8), END(44);

        private final int value;

        Icon(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum Action { NO_ACTION, JUNCTION, END }

    private final GeoCoordinate coordinate;
    private final int distanceFromStart;
    private final Icon icon;
    private final Action action;
    private final String roadName;
    private final String nextRoadName;

    Maneuver(GeoCoordinate coordinate, int distanceFromStart, Icon icon, Action action, String roadName, String nextRoadName) {
        this.coordinate = coordinate;
        this.distanceFromStart = distanceFromStart;
        this.icon = icon;
        this.action = action;
        this.roadName = roadName;
        this.nextRoadName = nextRoadName;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    /** metres along the route */
    public int getDistanceFromStart() {
        return distanceFromStart;
    }

    public Icon getIcon() {
        return icon;
    }

    public Action getAction() {
        return action;
    }

    /** The road that leads to the maneuver. */
    public String getRoadName() {
        return roadName;
    }

    public String getRoadNumber() {
        return "";
    }

    /** The road taken after the maneuver; "" at the arrival. */
    public String getNextRoadName() {
        return nextRoadName;
    }

    public String getNextRoadNumber() {
        return "";
    }

    public Signpost getSignpost() {
        return null;
    }

    /** The icon for a turn from one heading to another, in degrees. */
    static Icon turn(float headingIn, float headingOut) {
        double a = ((headingOut - headingIn) % 360 + 540) % 360 - 180;
        double abs = Math.abs(a);
        if (abs < 20) {
            return Icon.GO_STRAIGHT;
        } else if (abs >= 170) {
            return Icon.UTURN;
        } else if (abs < 45) {
            return a > 0 ? Icon.LIGHT_RIGHT : Icon.LIGHT_LEFT;
        } else if (abs < 120) {
            return a > 0 ? Icon.QUITE_RIGHT : Icon.QUITE_LEFT;
        }
        return a > 0 ? Icon.HEAVY_RIGHT : Icon.HEAVY_LEFT;
    }
}
