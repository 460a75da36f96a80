/*
 * Stand-in for Google Play services' Task (not a copy of it): a result that is already known,
 * handed to success listeners on the main thread. See README, "stubs/".
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        activity.runOnUiThread(() -> listener.onSuccess(result));
        return this;
    }
}
