package com.belbelor.utils;

import android.content.Context;

/**
 * This {@code interface} simply defines a method {@link #doSomething(Context, int)} that
 * could be implemented by any class that would need to do something with the
 * result(Event) of a foreground service callback.
 *
 */
public interface HandleForegroundService {

    /**
     * Implementations receive the caller's Context and a notification count.
     */
    void doSomething(Context sentContext, int notificationcount);

}
