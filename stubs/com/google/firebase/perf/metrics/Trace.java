// Stand-in for Firebase Performance's Trace (com.google.firebase:firebase-perf): measures and reports nothing.
package com.google.firebase.perf.metrics;

public class Trace {

    public Trace(String name) {
    }

    public void start() {
    }

    public void stop() {
    }
}
