// Stand-in for google-api-client-android's UserRecoverableAuthIOException (the user must grant access in a Play services screen).
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

/** Thrown when the user has to grant the app access; {@link #getIntent()} opens that screen. */
public class UserRecoverableAuthIOException extends IOException {
    private final Intent intent;

    public UserRecoverableAuthIOException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public final Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
