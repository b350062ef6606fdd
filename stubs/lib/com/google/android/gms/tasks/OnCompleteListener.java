// Stand-in for Play services' OnCompleteListener (com.google.android.gms.tasks, not served here): told when a task is complete.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
