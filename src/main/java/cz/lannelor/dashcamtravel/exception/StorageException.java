/*
 * Checked exception that can carry a string resource id instead of text; the id becomes a message
 * only when a Context is supplied to resolveMessage.
 */
package cz.lannelor.dashcamtravel.exception;

import android.content.Context;

import androidx.annotation.NonNull;

public final class StorageException extends Exception {

    public Integer messageRes;

    public StorageException() {
    }

    public StorageException(Integer messageRes) {
        this.messageRes = messageRes;
    }

    public final String resolveMessage(@NonNull Context context) {
        Integer res = this.messageRes;
        // With no resource id, as after the no-argument constructor, the result is an empty
        // string, not null.
        if (res != null) {
            return context.getString(res);
        }
        return "";
    }
}
