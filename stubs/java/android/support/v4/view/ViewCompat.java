/* Stand-in for the support-v4 class android.support.v4.view.ViewCompat (the support-v4 library
 * is not served here), with only the member graphview 4.2.2 calls: it hands on to the platform. */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
