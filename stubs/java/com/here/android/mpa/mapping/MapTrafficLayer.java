/* Stand-in for the HERE SDK class com.here.android.mpa.mapping.MapTrafficLayer, written from the app's callers. */
package com.here.android.mpa.mapping;

import java.util.EnumSet;

public class MapTrafficLayer {
    public enum RenderLayer { FLOW, INCIDENT, ONROUTE }

    private final EnumSet<RenderLayer> enabled = EnumSet.noneOf(RenderLayer.class);

    public boolean setEnabled(RenderLayer layer, boolean enable) {
        if (enable) {
            enabled.add(layer);
        } else {
            enabled.remove(layer);
        }
        return true;
    }
}
