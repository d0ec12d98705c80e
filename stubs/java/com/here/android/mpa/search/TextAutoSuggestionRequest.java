/* Stand-in for the HERE SDK class com.here.android.mpa.search.TextAutoSuggestionRequest, written from the app's
 * callers. Suggests the places whose title, address or category contains the text, nearest to the search
 * centre first. */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextAutoSuggestionRequest extends Request<List<AutoSuggest>> {
    private final String text;
    private GeoCoordinate searchCenter;

    public TextAutoSuggestionRequest(String text) {
        this.text = text;
    }

    public TextAutoSuggestionRequest setSearchCenter(GeoCoordinate center) {
        searchCenter = center;
        return this;
    }

    @Override
    List<AutoSuggest> answer() {
        List<Places.Place> places = Places.matching(text);
        Places.sortByDistance(places, searchCenter);
        List<AutoSuggest> suggestions = new ArrayList<>();
        for (Places.Place p : places.subList(0, Math.min(places.size(), collectionSize))) {
            int at = p.title.toLowerCase(Locale.ROOT).indexOf(text.trim().toLowerCase(Locale.ROOT));
            String highlighted = at < 0 || text.trim().isEmpty() ? p.title : p.title.substring(0, at) + "<b>"
                    + p.title.substring(at, at + text.trim().length()) + "</b>" + p.title.substring(at + text.trim().length());
            suggestions.add(new AutoSuggestPlace(p.title, highlighted, p.address(), p.location.getCoordinate()));
        }
        return suggestions;
    }
}
