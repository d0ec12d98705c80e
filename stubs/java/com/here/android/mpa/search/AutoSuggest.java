/* Stand-in for the HERE SDK class com.here.android.mpa.search.AutoSuggest, written from the app's callers. */
package com.here.android.mpa.search;

public class AutoSuggest {
    private final String title;
    private final String highlightedTitle;

    AutoSuggest(String title, String highlightedTitle) {
        this.title = title;
        this.highlightedTitle = highlightedTitle;
    }

    public String getTitle() {
        return title;
    }

    /** The title with the matched text in <b>...</b>. */
    public String getHighlightedTitle() {
        return highlightedTitle;
    }
}
