// Stand-in for Google Play services' OnSuccessListener (com.google.android.gms:play-services-tasks):
// only the members this app calls.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
