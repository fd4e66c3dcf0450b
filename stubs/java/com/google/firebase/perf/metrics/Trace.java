// Stand-in for Firebase Performance's Trace (see FirebasePerformance): start and stop record nothing.
package com.google.firebase.perf.metrics;

public class Trace {
    public void start() {
    }

    public void stop() {
    }
}
