/* Stand-in for the HERE SDK class com.here.android.mpa.guidance.NavigationManager, written from the app's callers.
 * startNavigation walks the route: a main-looper task moves the position along the legs at the route's
 * speed every second and calls the registered listeners (position, road view, maneuver and instruction,
 * lane information before each turn, end on arrival or stop()). There is no rerouting, GPS loss,
 * traffic or truck restriction to report. */
package com.here.android.mpa.guidance;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.common.StandIn;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteTta;
import com.here.android.mpa.routing.RoutingError;
import com.here.android.mpa.routing.TruckRestriction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public class NavigationManager {
    public enum Error { NONE, INVALID_PARAMETERS }

    public enum MapUpdateMode { NONE, POSITION, ROADVIEW }

    public enum NavigationMode { NONE, NAVIGATION }

    public enum NavigationState { IDLE, RUNNING }

    public enum LaneAssistanceMode { NONE, DECISION_POINT_VIEW }

    public enum AudioEvent { MANEUVER, ROUTE, GPS }

    public abstract static class PositionListener {
        public void onPositionUpdated(GeoPosition position) {
        }
    }

    public abstract static class ManeuverEventListener {
        public void onManeuverEvent() {
        }
    }

    public abstract static class NewInstructionEventListener {
        public void onNewInstructionEvent() {
        }
    }

    public abstract static class GpsSignalListener {
        public void onGpsLost() {
        }

        public void onGpsRestored() {
        }
    }

    public abstract static class RerouteListener {
        public void onRerouteBegin() {
        }

        public void onRerouteEnd(RouteResult routeResult, RoutingError routingError) {
        }
    }

    public abstract static class LaneInformationListener {
        public void onLaneInformation(List<LaneInformation> lanes, RoadElement roadElement) {
        }
    }

    public abstract static class TruckRestrictionListener {
        public void onTruckRestrictionAhead(TruckRestrictionNotification notification) {
        }

        public void onTruckRestrictionUpdated(List<TruckRestriction> restrictions) {
        }
    }

    public abstract static class TrafficRerouteListener {
        public void onTrafficRerouted(RouteResult routeResult) {
        }

        public void onTrafficRerouteBegin(TrafficNotification notification) {
        }
    }

    public abstract static class NavigationManagerEventListener {
        public void onRunningStateChanged() {
        }

        public void onNavigationModeChanged() {
        }

        public void onEnded(NavigationMode navigationMode) {
        }

        public void onMapUpdateModeChanged(MapUpdateMode mapUpdateMode) {
        }

        public void onRouteUpdated(Route route) {
        }

        public void onCountryInfo(String from, String to) {
        }
    }

    public static class RoadView {
        public abstract static class Listener {
            public void onPositionChanged(GeoCoordinate geoCoordinate) {
            }
        }

        private final StandIn.Listeners<Listener> listeners = new StandIn.Listeners<>();

        public void addListener(WeakReference<Listener> listener) {
            listeners.add(listener);
        }

        public void removeListener(Listener listener) {
            listeners.remove(listener);
        }
    }

    /** Distance to the next turn at which its lane information is given, in metres. */
    private static final int LANE_INFO_DISTANCE = 300;
    private static final NavigationManager INSTANCE = new NavigationManager();
    private final StandIn.Listeners<PositionListener> positionListeners = new StandIn.Listeners<>();
    private final StandIn.Listeners<ManeuverEventListener> maneuverListeners = new StandIn.Listeners<>();
    private final StandIn.Listeners<NewInstructionEventListener> instructionListeners = new StandIn.Listeners<>();
    private final StandIn.Listeners<GpsSignalListener> gpsListeners = new StandIn.Listeners<>();
    private final StandIn.Listeners<RerouteListener> rerouteListeners = new StandIn.Listeners<>();
    private final StandIn.Listeners<LaneInformationListener> laneListeners = new StandIn.Listeners<>();
    private final StandIn.Listeners<TruckRestrictionListener> truckListeners = new StandIn.Listeners<>();
    private final StandIn.Listeners<TrafficRerouteListener> trafficRerouteListeners = new StandIn.Listeners<>();
    private final StandIn.Listeners<NavigationManagerEventListener> eventListeners = new StandIn.Listeners<>();
    private final RoadView roadView = new RoadView();
    private final TrafficWarner trafficWarner = new TrafficWarner();
    private final AudioPlayer audioPlayer = new AudioPlayer();
    private final VoiceGuidanceOptions voiceGuidanceOptions = new VoiceGuidanceOptions();
    private EnumSet<AudioEvent> audioEvents = EnumSet.allOf(AudioEvent.class);
    private boolean speedWarning;
    private LaneAssistanceMode laneAssistanceMode = LaneAssistanceMode.NONE;
    private MapUpdateMode mapUpdateMode = MapUpdateMode.NONE;
    private NavigationState state = NavigationState.IDLE;
    private Map map;
    private Runnable walk;
    private List<Maneuver> maneuvers;
    private int length;
    private double speed;
    private double travelled;
    private int next;
    private boolean laneGiven;

    public static NavigationManager getInstance() {
        return INSTANCE;
    }

    public void setMap(Map map) {
        this.map = map;
    }

    /** Starts walking the route from its start; a walk already running is replaced. */
    public Error startNavigation(Route route) {
        if (route == null || route.getManeuvers().size() < 2) {
            return Error.INVALID_PARAMETERS;
        }
        maneuvers = route.getManeuvers();
        length = route.getLength();
        int seconds = route.getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration();
        // Unlike the HERE SDK, where startNavigation follows the device's own position and
        // simulate replays a route, this stub moves along the route itself at its length over its
        // traffic-free duration: 6000 m in 600 s gives 10 m per one-second step.
        speed = seconds > 0 ? length / (double) seconds : length;
        travelled = 0;
        next = -1;
        laneGiven = false;
        state = NavigationState.RUNNING;
        walk = new Runnable() {
            @Override
            public void run() {
                step(this);
            }
        };
        StandIn.post(walk, 0);
        for (NavigationManagerEventListener l : eventListeners.get()) {
            l.onRunningStateChanged();
            l.onNavigationModeChanged();
        }
        return Error.NONE;
    }

    /** Ends navigation; when it was running, the end event follows. */
    public void stop() {
        if (state != NavigationState.RUNNING) {
            return;
        }
        walk = null;
        state = NavigationState.IDLE;
        PositioningManager.getInstance().setWalkedPosition(null, null);
        for (NavigationManagerEventListener l : eventListeners.get()) {
            l.onRunningStateChanged();
        }
        for (NavigationManagerEventListener l : eventListeners.get()) {
            l.onEnded(NavigationMode.NAVIGATION);
        }
    }

    private void step(Runnable self) {
        if (walk != self) {
            return;
        }
        int leg = 0;
        while (leg < maneuvers.size() - 2 && maneuvers.get(leg + 1).getDistanceFromStart() <= travelled) {
            leg++;
        }
        Maneuver a = maneuvers.get(leg), b = maneuvers.get(leg + 1);
        double legLength = b.getDistanceFromStart() - a.getDistanceFromStart();
        double f = legLength > 0 ? Math.min(1, (travelled - a.getDistanceFromStart()) / legLength) : 1;
        GeoCoordinate from = a.getCoordinate(), to = b.getCoordinate();
        GeoCoordinate here = new GeoCoordinate(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * f,
                from.getLongitude() + (to.getLongitude() - from.getLongitude()) * f);
        GeoPosition position = new GeoPosition(here, travelled < length ? speed : 0);
        RoadElement road = new RoadElement(b.getRoadName(), (float) speed, 1, Arrays.asList(from, to));

        PositioningManager.getInstance().setWalkedPosition(position, road);
        if (map != null && mapUpdateMode != MapUpdateMode.NONE) {
            map.setCenter(here, Map.Animation.NONE, -1, StandIn.bearing(from, to), -1);
        }
        if (mapUpdateMode == MapUpdateMode.ROADVIEW) {
            for (RoadView.Listener l : roadView.listeners.get()) {
                l.onPositionChanged(here);
            }
        }
        for (PositionListener l : positionListeners.get()) {
            l.onPositionUpdated(position);
        }
        if (walk != self) {
            return;
        }
        int upcoming = 1;
        while (upcoming < maneuvers.size() - 1 && maneuvers.get(upcoming).getDistanceFromStart() <= travelled) {
            upcoming++;
        }
        if (upcoming != next) {
            next = upcoming;
            laneGiven = false;
            for (ManeuverEventListener l : maneuverListeners.get()) {
                l.onManeuverEvent();
            }
            for (NewInstructionEventListener l : instructionListeners.get()) {
                l.onNewInstructionEvent();
            }
            if (walk != self) {
                return;
            }
        }
        Maneuver turn = maneuvers.get(next);
        if (!laneGiven && laneAssistanceMode != LaneAssistanceMode.NONE
                && turn.getAction() == Maneuver.Action.JUNCTION && getNextManeuverDistance() <= LANE_INFO_DISTANCE) {
            laneGiven = true;
            List<LaneInformation> lanes = new ArrayList<>();
            lanes.add(new LaneInformation(EnumSet.of(direction(turn.getIcon())),
                    LaneInformation.RecommendationState.HIGHLY_RECOMMENDED));
            for (LaneInformationListener l : laneListeners.get()) {
                l.onLaneInformation(lanes, road);
            }
            if (walk != self) {
                return;
            }
        }
        if (travelled >= length) {
            stop();
            return;
        }
        travelled = Math.min(length, travelled + speed);
        StandIn.post(self, 1000);
    }

    private static LaneInformation.Direction direction(Maneuver.Icon icon) {
        switch (icon) {
            case LIGHT_RIGHT:
                return LaneInformation.Direction.SLIGHTLY_RIGHT;
            case QUITE_RIGHT:
                return LaneInformation.Direction.RIGHT;
            case HEAVY_RIGHT:
                return LaneInformation.Direction.SHARP_RIGHT;
            case UTURN:
                return LaneInformation.Direction.U_TURN;
            case HEAVY_LEFT:
                return LaneInformation.Direction.SHARP_LEFT;
            case QUITE_LEFT:
                return LaneInformation.Direction.LEFT;
            case LIGHT_LEFT:
                return LaneInformation.Direction.SLIGHTLY_LEFT;
            default:
                return LaneInformation.Direction.STRAIGHT;
        }
    }

    public NavigationState getRunningState() {
        return state;
    }

    /** The maneuver ahead while navigation runs, otherwise null. */
    public Maneuver getNextManeuver() {
        return state == NavigationState.RUNNING && next >= 0 ? maneuvers.get(next) : null;
    }

    /** Metres to the next maneuver; Integer.MAX_VALUE (no value) while not navigating. */
    public long getNextManeuverDistance() {
        Maneuver m = getNextManeuver();
        return m == null ? Integer.MAX_VALUE : Math.max(0, Math.round(m.getDistanceFromStart() - travelled));
    }

    /** Metres to the destination; Integer.MAX_VALUE (no value) while not navigating. */
    public long getDestinationDistance() {
        return state == NavigationState.RUNNING ? Math.round(length - travelled) : Integer.MAX_VALUE;
    }

    /** Arrival time at the walk's speed; the epoch while not navigating. */
    public Date getEta(boolean wholeRoute, Route.TrafficPenaltyMode mode) {
        return state == NavigationState.RUNNING ? new Date(System.currentTimeMillis() + remainingSeconds() * 1000L) : new Date(0);
    }

    /** Time left at the walk's speed; the stand-in has no traffic, so every mode gives the same. */
    public RouteTta getTta(Route.TrafficPenaltyMode mode, boolean wholeRoute) {
        return new RouteTta(state == NavigationState.RUNNING ? remainingSeconds() : 0, mode != Route.TrafficPenaltyMode.DISABLED);
    }

    private int remainingSeconds() {
        return speed > 0 ? (int) Math.round((length - travelled) / speed) : 0;
    }

    public MapUpdateMode getMapUpdateMode() {
        return mapUpdateMode;
    }

    public void setMapUpdateMode(MapUpdateMode mode) {
        if (mode != mapUpdateMode) {
            mapUpdateMode = mode;
            for (NavigationManagerEventListener l : eventListeners.get()) {
                l.onMapUpdateModeChanged(mode);
            }
        }
    }

    public RoadView getRoadView() {
        return roadView;
    }

    public void setLaneAssistanceMode(LaneAssistanceMode mode) {
        laneAssistanceMode = mode;
    }

    public TrafficWarner getTrafficWarner() {
        return trafficWarner;
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    public VoiceGuidanceOptions getVoiceGuidanceOptions() {
        return voiceGuidanceOptions;
    }

    public void setEnabledAudioEvents(EnumSet<AudioEvent> events) {
        // The set is kept but nothing here reads it and no guidance is voiced, whereas the HERE
        // SDK plays guidance only for the enabled audio events.
        audioEvents = EnumSet.copyOf(events);
    }

    public void stopSpeedWarning() {
        speedWarning = false;
    }

    public void addPositionListener(WeakReference<PositionListener> listener) {
        positionListeners.add(listener);
    }

    public void removePositionListener(PositionListener listener) {
        positionListeners.remove(listener);
    }

    public void addManeuverEventListener(WeakReference<ManeuverEventListener> listener) {
        maneuverListeners.add(listener);
    }

    public void addNewInstructionEventListener(WeakReference<NewInstructionEventListener> listener) {
        instructionListeners.add(listener);
    }

    public void addGpsSignalListener(WeakReference<GpsSignalListener> listener) {
        gpsListeners.add(listener);
    }

    public void addRerouteListener(WeakReference<RerouteListener> listener) {
        rerouteListeners.add(listener);
    }

    public void removeRerouteListener(RerouteListener listener) {
        rerouteListeners.remove(listener);
    }

    public void addLaneInformationListener(WeakReference<LaneInformationListener> listener) {
        laneListeners.add(listener);
    }

    public void removeLaneInformationListener(LaneInformationListener listener) {
        laneListeners.remove(listener);
    }

    public void addTruckRestrictionListener(WeakReference<TruckRestrictionListener> listener) {
        truckListeners.add(listener);
    }

    public void removeTruckRestrictionListener(TruckRestrictionListener listener) {
        truckListeners.remove(listener);
    }

    public void removeTrafficRerouteListener(TrafficRerouteListener listener) {
        trafficRerouteListeners.remove(listener);
    }

    public void addNavigationManagerEventListener(WeakReference<NavigationManagerEventListener> listener) {
        eventListeners.add(listener);
    }
}
