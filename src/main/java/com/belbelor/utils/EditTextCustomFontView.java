/*
 * Edit text that replaces its typeface with OpenSans regular, loaded from the app's assets, in
 * each of its three constructors.
 */
package com.belbelor.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextCustomFontView extends AppCompatEditText {

    public EditTextCustomFontView(Context context) {
        super(context);
        // Skipped in the layout editor preview, so the preview keeps the default typeface.
        if (!isInEditMode()) {
            setFont();
        }
    }

    public EditTextCustomFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setFont();
        }
    }

    public EditTextCustomFontView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        if (!isInEditMode()) {
            setFont();
        }
    }

    private void setFont() {
        // createFromAsset throws if the font file is missing from assets, which fails construction
        // of the field.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        setTypeface(typeface, Typeface.NORMAL);
    }
}
