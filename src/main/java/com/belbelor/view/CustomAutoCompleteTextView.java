/*
 * Debounces autocomplete filtering so the inherited filter runs only after typing pauses. Each
 * text change shows the optional loading indicator and reschedules one delayed message; the
 * handler then runs the real filtering, and onFilterComplete hides the indicator again.
 */
package com.belbelor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 200;

    // Runs the actual filtering once the debounce delay has passed
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Calls the superclass filtering directly, because calling the override below would
            // only reschedule another message.
            CustomAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    private ProgressBar mLoadingIndicator;

    /**
     * Delay in milliseconds, since it is passed to sendMessageDelayed.
     */
    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    public CustomAutoCompleteTextView(final Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(final ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    public void setAutoCompleteDelay(final int autoCompleteDelay) {
        this.mAutoCompleteDelay = autoCompleteDelay;
    }

    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        // Dropping any pending message restarts the wait, so only the last text gets filtered. For
        // example, keystrokes 150 ms apart with the 200 ms default trigger one filter, 200 ms
        // after the final key.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), mAutoCompleteDelay);
    }

    @Override
    public void onFilterComplete(final int count) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

}
