/* Stand-in for the HERE SDK class com.here.android.mpa.search.Request, written from the app's callers.
 * Requests answer from the stand-in's place list (see Places), never from a network. */
package com.here.android.mpa.search;

import com.here.android.mpa.common.StandIn;

public abstract class Request<T> {
    public enum Connectivity { DEFAULT, ONLINE, OFFLINE }

    private Connectivity connectivity = Connectivity.DEFAULT;
    int collectionSize = Integer.MAX_VALUE;

    public Request<T> setConnectivity(Connectivity connectivity) {
        this.connectivity = connectivity;
        return this;
    }

    public Request<T> setCollectionSize(int size) {
        collectionSize = size;
        return this;
    }

    /** Answers on the main looper; returns NONE as the request was accepted. */
    public ErrorCode execute(ResultListener<T> listener) {
        final ResultListener<T> target = listener;
        final T data = answer();
        final ErrorCode error = data == null ? ErrorCode.NOT_FOUND : ErrorCode.NONE;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                target.onCompleted(data, error);
            }
        }, 0);
        return ErrorCode.NONE;
    }

    /** The result, or null when there is none to give. */
    abstract T answer();
}
