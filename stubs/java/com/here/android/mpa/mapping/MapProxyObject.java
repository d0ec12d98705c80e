/* Stand-in for the HERE SDK class com.here.android.mpa.mapping.MapProxyObject, written from the app's callers. */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

public abstract class MapProxyObject extends ViewObject {
    public enum Type { TRAFFIC_EVENT }

    public abstract Type getType();

    @Override
    public ViewObject.Type getBaseType() {
        return ViewObject.Type.PROXY_OBJECT;
    }
}
