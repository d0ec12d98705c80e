/* Stand-in for the HERE SDK class com.here.android.mpa.mapping.TrafficEvent, written from the app's callers.
 * A plain value; the stand-in's Map gives those of the run's traffic file. */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.List;

public class TrafficEvent {
    private final GeoCoordinate position;
    private final String eventText;
    private final List<String> affectedStreets;
    private final List<String> fromStreets;
    private final List<String> toStreets;

    public TrafficEvent(GeoCoordinate position, String eventText, List<String> affectedStreets,
                        List<String> fromStreets, List<String> toStreets) {
        this.position = position;
        this.eventText = eventText;
        this.affectedStreets = affectedStreets;
        this.fromStreets = fromStreets;
        this.toStreets = toStreets;
    }

    GeoCoordinate getPosition() {
        return position;
    }

    /** Distance in metres from the given coordinate to the event. */
    public int getDistanceTo(GeoCoordinate coordinate) {
        return (int) Math.round(position.distanceTo(coordinate));
    }

    public List<String> getAffectedStreets() {
        return affectedStreets;
    }

    public List<String> getFromStreets() {
        return fromStreets;
    }

    public List<String> getToStreets() {
        return toStreets;
    }

    public String getEventText() {
        return eventText;
    }
}
