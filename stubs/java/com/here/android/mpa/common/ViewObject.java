/* Stand-in for the HERE SDK class com.here.android.mpa.common.ViewObject, written from the app's callers. */
package com.here.android.mpa.common;

public abstract class ViewObject {
    public enum Type { USER_OBJECT, PROXY_OBJECT }

    public abstract Type getBaseType();
}
