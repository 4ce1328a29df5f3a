// Stand-in for Firebase Performance's network instrumentation (com.google.firebase:firebase-perf): returns the connection as it is.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
