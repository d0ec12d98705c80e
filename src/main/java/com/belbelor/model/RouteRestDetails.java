/*
 * Mirrors a routing JSON response as nested public classes that Gson fills by field name: Response
 * holds routes, each route holds legs, and each leg holds maneuvers with positions and notes. The
 * no-argument constructors seed strings with empty text and positions with 0.0, so a field missing
 * from the JSON keeps that default instead of null. List fields have no initializer and stay null
 * when absent. The top class also declares response, route, metaInfo and language at its own
 * level, next to the wrapped Response.
 */
package com.belbelor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteRestDetails {

    public static class NoteInfo {
        public String type;
        public String code;
        public String text;

        public NoteInfo() {
            type = "";
            code = "";
            text = "";
        }
    }

    public static class EndInfo {
        public String mappedRoadName;
        public String label;

        public EndInfo() {
            mappedRoadName = "";
            label = "";
        }
    }

    public static class WaypointInfo {
        public String linkId;

        public WaypointInfo() {
            linkId = "";
        }
    }

    public static class PositionInfo {
        public Double longitude;
        public Double latitude;
        public PositionInfo() {
            // Both coordinates start at 0.0, so an absent coordinate reads as 0.0 rather than
            // null.
            longitude = latitude = 0.0;
        }
    }

    public static class ManeuverInfo {
        public PositionInfo position;
        public List<NoteInfo> note;
    }

    public static class LegInfo {
        public EndInfo end;
        public List<ManeuverInfo> maneuver;
    }

    public static class RouteInfo {
        public List<LegInfo> leg;
        public List<NoteInfo> note;
        public List<WaypointInfo> waypoint;
    }

    /**
     * Inside this file, MetaInfo means this nested class, not com.belbelor.model.MetaInfo.
     */
    public static class MetaInfo {
        public String timestamp;
        public String mapVersion;
        public String moduleVersion;
        public String interfaceVersion;

        public MetaInfo() {
            timestamp = "";
            mapVersion = "";
            moduleVersion = "";
            interfaceVersion = "";
        }
    }

    public static class Response {
        public List<RouteInfo> route;
        public MetaInfo metaInfo;
        public String language;
        public Response() {
            // Building metaInfo here means a response without a metaInfo object still yields one
            // whose four strings are empty.
            metaInfo = new MetaInfo();
            language = "";
        }
    }

    // top objects
    public List<ManeuverInfo> maneuver;
    public List<WaypointInfo> waypoint;
    public List<NoteInfo> note;

    public PositionInfo position;
    public List<LegInfo> leg;

    @SerializedName("language")
    public String language;
    @SerializedName("metaInfo")
    public MetaInfo metaInfo;

    @SerializedName("route")
    public List<RouteInfo> route;

    @SerializedName("response")
    public Response response;

}
