/* Stand-in for the CustomGauge library's view pl.pawelkleczkowski.customgauge.CustomGauge, written
 * from the app's callers (fragment/TwoFragment sets its value): an arc gauge. The full arc is drawn
 * in the stroke colour from the start angle over the sweep angle, and the value, between the start
 * and end values, as an arc in a colour between the point start and end colours (or, with a point
 * size, as a mark that many degrees wide). With a value per divider set, divider marks stand every
 * divider-step percent of the sweep. It reads the R.styleable.CustomGauge attributes of
 * stubs/res/pl.pawelkleczkowski.customgauge, with the defaults view/CustomThermometer uses. */
package pl.pawelkleczkowski.customgauge;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class CustomGauge extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float strokeWidth;
    private final int strokeColor;
    private final int startAngle;
    private final int sweepAngle;
    private final int startValue;
    private final int endValue;
    private final int pointSize;
    private final int pointStartColor;
    private final int pointEndColor;
    private final int dividerColor;
    private final int valuePerDivider;
    private final int dividerStep;
    private final boolean dividerDrawFirst;
    private final boolean dividerDrawLast;
    private int value;

    public CustomGauge(Context context) {
        this(context, null);
    }

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomGauge, 0, 0);
        strokeWidth = a.getDimension(R.styleable.CustomGauge_gaugeStrokeWidth, 10);
        strokeColor = a.getColor(R.styleable.CustomGauge_gaugeStrokeColor, ContextCompat.getColor(context, android.R.color.darker_gray));
        String strokeCap = a.getString(R.styleable.CustomGauge_gaugeStrokeCap);
        startAngle = a.getInt(R.styleable.CustomGauge_gaugeStartAngle, 0);
        sweepAngle = a.getInt(R.styleable.CustomGauge_gaugeSweepAngle, 360);
        startValue = a.getInt(R.styleable.CustomGauge_gaugeStartValue, 0);
        endValue = a.getInt(R.styleable.CustomGauge_gaugeEndValue, 1000);
        pointSize = a.getInt(R.styleable.CustomGauge_gaugePointSize, 0);
        pointStartColor = a.getColor(R.styleable.CustomGauge_gaugePointStartColor, ContextCompat.getColor(context, android.R.color.white));
        pointEndColor = a.getColor(R.styleable.CustomGauge_gaugePointEndColor, ContextCompat.getColor(context, android.R.color.white));
        dividerColor = a.getColor(R.styleable.CustomGauge_gaugeDividerColor, ContextCompat.getColor(context, android.R.color.white));
        valuePerDivider = a.getInt(R.styleable.CustomGauge_gaugeDividerSize, 0);
        dividerStep = a.getInt(R.styleable.CustomGauge_gaugeDividerStep, 0);
        dividerDrawFirst = a.getBoolean(R.styleable.CustomGauge_gaugeDividerDrawFirst, true);
        dividerDrawLast = a.getBoolean(R.styleable.CustomGauge_gaugeDividerDrawLast, true);
        a.recycle();
        value = startValue;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap("ROUND".equals(strokeCap) ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = strokeWidth / 2;
        rect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        paint.setColor(strokeColor);
        canvas.drawArc(rect, startAngle, sweepAngle, false, paint);

        float range = endValue - startValue;
        float fraction = range == 0 ? 0 : Math.max(0f, Math.min(1f, (value - startValue) / range));
        float pointAngle = sweepAngle * fraction;
        paint.setColor((Integer) new ArgbEvaluator().evaluate(fraction, pointStartColor, pointEndColor));
        if (pointSize > 0) {
            canvas.drawArc(rect, startAngle + pointAngle - pointSize / 2f, pointSize, false, paint);
        } else if (pointAngle != 0) {
            canvas.drawArc(rect, startAngle, pointAngle, false, paint);
        }

        if (valuePerDivider > 0 && dividerStep > 0 && dividerStep <= 100) {
            int count = 100 / dividerStep;
            float stepAngle = sweepAngle / (float) count;
            paint.setColor(dividerColor);
            for (int i = dividerDrawFirst ? 0 : 1; i <= (dividerDrawLast ? count : count - 1); i++) {
                canvas.drawArc(rect, startAngle + i * stepAngle, 1, false, paint);
            }
        }
    }
}
