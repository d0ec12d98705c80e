/* Stand-in for the HERE SDK class com.here.android.mpa.mapping.MapState, written from the app's callers
 * (it is handed to Map.OnTransformListener.onMapTransformEnd; the app reads nothing from it). */
package com.here.android.mpa.mapping;

public final class MapState {
    MapState() {
    }
}
