/* Stand-in for the HERE SDK class com.here.android.mpa.common.Image, written from the app's callers. */
package com.here.android.mpa.common;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;

public class Image {
    private int resourceId;

    /** Takes the drawable; a resource the app does not have fails with IOException. */
    public void setImageResource(int id) throws IOException {
        Context context = MapEngine.context();
        if (context != null) {
            try {
                context.getResources().getResourceName(id);
            } catch (Resources.NotFoundException e) {
                throw new IOException("No image resource " + id, e);
            }
        }
        resourceId = id;
    }
}
