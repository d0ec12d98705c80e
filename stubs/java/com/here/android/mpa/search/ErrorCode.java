/* Stand-in for the HERE SDK enum com.here.android.mpa.search.ErrorCode, written from the app's callers. */
package com.here.android.mpa.search;

public enum ErrorCode {
    NONE,
    /** no place to answer a reverse geocode with */
    NOT_FOUND
}
