/*
 * TextView that applies the OpenSans semibold font from the app assets in each of its three
 * constructors, and skips it in the layout editor, where isInEditMode is true.
 */
package com.belbelor.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomFontSemiboldView extends AppCompatTextView {

    public CustomFontSemiboldView(Context context) {
        super(context);
        if (!isInEditMode()) {
            setFont();
        }
    }

    public CustomFontSemiboldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setFont();
        }
    }

    public CustomFontSemiboldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setFont();
        }
    }

    /**
     * The font file is loaded anew for every view created, and NORMAL style is applied on top of
     * the semibold face.
     */
    private void setFont() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Semibold.ttf");
        setTypeface(font, Typeface.NORMAL);
    }
}
