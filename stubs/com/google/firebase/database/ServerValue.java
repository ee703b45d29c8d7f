// Stand-in for the Firebase Realtime Database client: a value that the server works out itself when
// it applies the write, from what is stored there at that moment.
package com.google.firebase.database;

public final class ServerValue {

    final long delta;

    private ServerValue(long delta) {
        this.delta = delta;
    }

    /** Adds delta to the number stored at the written place, in the same step as the write. */
    public static Object increment(long delta) {
        return new ServerValue(delta);
    }
}
