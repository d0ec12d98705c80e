/* Stand-in for the HERE SDK class com.here.android.mpa.guidance.TrafficNotification, written from the app's callers
 * (a value handed to NavigationManager.TrafficRerouteListener; the stand-in creates none). */
package com.here.android.mpa.guidance;

public class TrafficNotification {
}
