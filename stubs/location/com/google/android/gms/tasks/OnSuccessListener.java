/*
 * Stand-in for Google Play services' OnSuccessListener (not a copy of it). See README, "stubs/".
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
