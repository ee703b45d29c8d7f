// Stand-in for the Firebase Realtime Database client: a read of one node, optionally filtered to
// the children whose given child equals a value.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String order_by_child;
    private final Object equal_to;

    Query(FirebaseDatabase database, List<String> path, String order_by_child, Object equal_to) {
        this.database = database;
        this.path = path;
        this.order_by_child = order_by_child;
        this.equal_to = equal_to;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, null);
    }

    /**
     * This takes only a String here, while the real equalTo also takes numbers and booleans.
     */
    public Query equalTo(String value) {
        return new Query(database, path, order_by_child, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(new Registration(listener));
    }

    public void addValueEventListener(ValueEventListener listener) {
        database.addValueListener(new Registration(listener));
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeValueListener(listener);
    }

    DataSnapshot snapshot() {
        Object value = database.read(path);
        // orderByChild alone is ignored here, while the real client sorts children by it.
        if (order_by_child != null && equal_to != null) {
            Map<String, Object> matches = new TreeMap<>();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    Object child = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get(order_by_child) : null;
                    if (equal_to.equals(child)) {
                        matches.put((String) entry.getKey(), entry.getValue());
                    }
                }
            }
            value = matches.isEmpty() ? null : matches;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
    }

    class Registration {
        final ValueEventListener listener;
        private boolean delivered;
        private Object last_value;

        Registration(ValueEventListener listener) {
            this.listener = listener;
        }

        boolean watches(List<String> changed) {
            int common = Math.min(changed.size(), path.size());
            return changed.subList(0, common).equals(path.subList(0, common));
        }

        void deliver() {
            DataSnapshot snapshot = snapshot();
            if (delivered && Objects.equals(last_value, snapshot.value)) {
                return;
            }
            delivered = true;
            last_value = snapshot.value;
            listener.onDataChange(snapshot);
        }
    }
}
