/*
 * Stand-in for Google Play services' tasks OnSuccessListener (not runnable on these machines).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
