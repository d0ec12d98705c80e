/* Stand-in for the HERE SDK class com.here.android.mpa.common.ApplicationContext, written from the app's callers. */
package com.here.android.mpa.common;

import android.content.Context;

public class ApplicationContext {
    final Context context;

    public ApplicationContext(Context context) {
        this.context = context;
    }
}
