/* Stand-in for the support-v4 class android.support.v4.widget.EdgeEffectCompat (the support-v4
 * library is not served here), with only the members graphview 4.2.2 calls, in the signatures its
 * bytecode names: it hands on to the platform's android.widget.EdgeEffect. */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

public class EdgeEffectCompat {
    private final EdgeEffect edgeEffect;

    public EdgeEffectCompat(Context context) {
        edgeEffect = new EdgeEffect(context);
    }

    public void setSize(int width, int height) {
        edgeEffect.setSize(width, height);
    }

    public boolean isFinished() {
        return edgeEffect.isFinished();
    }

    /** True: the platform effect takes every pull and asks for a redraw. */
    public boolean onPull(float deltaDistance) {
        edgeEffect.onPull(deltaDistance);
        return true;
    }

    /** True when the release leaves an animation to draw. */
    public boolean onRelease() {
        edgeEffect.onRelease();
        return !edgeEffect.isFinished();
    }

    public boolean draw(Canvas canvas) {
        return edgeEffect.draw(canvas);
    }
}
