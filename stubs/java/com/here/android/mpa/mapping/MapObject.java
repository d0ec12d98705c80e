/* Stand-in for the HERE SDK class com.here.android.mpa.mapping.MapObject, written from the app's callers. */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

public abstract class MapObject extends ViewObject {
    private boolean visible = true;

    public MapObject setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public Type getBaseType() {
        return Type.USER_OBJECT;
    }
}
