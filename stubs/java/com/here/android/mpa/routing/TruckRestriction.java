/* Stand-in for the HERE SDK class com.here.android.mpa.routing.TruckRestriction, written from the app's callers
 * (a value handed to NavigationManager.TruckRestrictionListener; the stand-in creates none). */
package com.here.android.mpa.routing;

public class TruckRestriction {
}
