// Stand-in for Firebase Performance's Trace (com.google.firebase:firebase-perf): measures its own duration, reports nothing.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

public class Trace {

    private final String name;
    private long startMs = -1;
    private long stopMs = -1;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void start() {
        startMs = SystemClock.elapsedRealtime();
        stopMs = -1;
    }

    public void stop() {
        if (startMs >= 0 && stopMs < 0) {
            stopMs = SystemClock.elapsedRealtime();
        }
    }

    /** Milliseconds between start and stop, or -1 while not both happened (for tests). */
    public long getDurationMs() {
        return startMs >= 0 && stopMs >= 0 ? stopMs - startMs : -1;
    }
}
