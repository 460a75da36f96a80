/*
 * Debounces autocomplete filtering. Each performFiltering call cancels any pending filter message
 * and posts a new one, so the parent's filtering runs only after input has been idle for DELAY
 * milliseconds. The posted message carries the text in obj and the key code in arg1.
 */
package com.tortevik.salescall.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 0;
    private static int DELAY = 500;

    // Runs the actual filtering once the delay has passed without new input
    private final Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Removing first keeps at most one request pending. For example, five keystrokes 100 ms
        // apart filter once, 500 ms after the last one.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), DELAY);
    }

}
