/* Stand-in for the HERE SDK interface com.here.android.mpa.search.ResultListener, written from the app's callers. */
package com.here.android.mpa.search;

public interface ResultListener<T> {
    void onCompleted(T data, ErrorCode error);
}
