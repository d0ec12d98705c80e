/* Stand-in for the HERE SDK enum com.here.android.mpa.search.ReverseGeocodeMode, written from the app's callers. */
package com.here.android.mpa.search;

public enum ReverseGeocodeMode {
    RETRIEVE_ADDRESSES
}
