// Stand-in for the Firebase Realtime Database client and its server, which no registry serves:
// the app's whole database lives here as one in-memory tree of maps, strings and numbers.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new TreeMap<>();
    private final List<Query.Registration> value_listeners = new ArrayList<>();
    private long last_push_time;
    private int push_counter;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Drops all data and listeners, as a fresh server and client would start; for tests. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return Values.copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (String segment : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object next = node.get(segment);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                node.put(segment, next);
            }
            node = (Map<String, Object>) next;
        }
        parents.add(node);
        String last = path.get(path.size() - 1);
        if (value instanceof ServerValue) {
            Object stored = node.get(last);
            // The sum is cast to int here, while the real server keeps larger sums.
            value = (int) ((stored instanceof Integer ? (Integer) stored : 0) + ((ServerValue) value).delta);
        }
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, value);
        }
        // like the real database, a node left with no children no longer exists
        for (int i = parents.size() - 1; i > 0 && parents.get(i).isEmpty(); i--) {
            parents.get(i - 1).remove(path.get(i - 1));
        }
        for (Query.Registration registration : new ArrayList<>(value_listeners)) {
            if (registration.watches(path)) {
                deliver(registration);
            }
        }
    }

    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now > last_push_time) {
            last_push_time = now;
            push_counter = 0;
        } else {
            push_counter++;
        }
        // Keys here are the time's digits plus a counter, unlike the real 20-character keys. Later
        // keys still sort after earlier ones.
        return String.format("-%013d%05d", last_push_time, push_counter);
    }

    synchronized void addValueListener(Query.Registration registration) {
        value_listeners.add(registration);
        deliver(registration);
    }

    synchronized void removeValueListener(ValueEventListener listener) {
        value_listeners.removeIf(registration -> registration.listener == listener);
    }

    void deliver(Query.Registration registration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (instance == this) {
                registration.deliver();
            }
        });
    }
}
