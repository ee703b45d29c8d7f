// Stand-in for the Firebase Realtime Database client: a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String child_path) {
        List<String> child = new ArrayList<>(path);
        for (String segment : child_path.split("/")) {
            if (!segment.isEmpty()) {
                child.add(segment);
            }
        }
        return new DatabaseReference(database, child);
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /** Stores the value here (null removes it) and tells the listeners that watch this place. */
    public Task<Void> setValue(Object value) {
        // This completes at once, while the real task waits for the server.
        database.write(path, value instanceof ServerValue ? value : Values.store(value));
        return Tasks.forResult(null);
    }
}
