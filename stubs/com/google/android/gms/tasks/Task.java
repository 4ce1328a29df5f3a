// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): a task that is already complete.
package com.google.android.gms.tasks;

/**
 * The result of an asynchronous call. Tasks here are complete when handed out, so every listener
 * added runs at once, on the calling thread.
 */
public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
