// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): a task that is already complete.
package com.google.android.gms.tasks;

/**
 * The result of an asynchronous call. Tasks here have succeeded when handed out, so a completion
 * listener runs at once, on the calling thread, and a failure listener never runs.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
