/* Stand-in for the HERE SDK class com.here.android.mpa.search.AutoSuggestPlace, written from the app's callers. */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class AutoSuggestPlace extends AutoSuggest {
    private final String vicinity;
    private final GeoCoordinate position;

    AutoSuggestPlace(String title, String highlightedTitle, String vicinity, GeoCoordinate position) {
        super(title, highlightedTitle);
        this.vicinity = vicinity;
        this.position = position;
    }

    public String getVicinity() {
        return vicinity;
    }

    public GeoCoordinate getPosition() {
        return position;
    }
}
