/*
 * Spinner that reports a reselection of the current item as well as a change. Both setSelection
 * overloads compare the requested position with the current one before delegating. When they
 * match, they call the OnItemSelectedListener directly, so picking the same entry twice still
 * reaches the listener.
 */
package com.tortevik.salescall.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class NDSpinner extends Spinner {

    public NDSpinner(Context context) {
        super(context);
    }

    public NDSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NDSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Notifies the listener even when the already selected item is chosen again
    @Override
    public void setSelection(int position, boolean animate) {
        // Captured before super.setSelection moves the selection, because a check made afterwards
        // would always match.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        // Before an OnItemSelectedListener is set there is no one to tell.
        if (sameSelected && getOnItemSelectedListener() != null) {
            // Runs only on a repeat pick. A changed position is still reported through the base
            // class as usual.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        // Same rule as the animated overload, so callers get the reselection callback whichever
        // form they use.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
