/*
 * Stand-in for Firebase Realtime Database's OnDisconnect. The writes it is given are kept for the
 * moment this client disconnects from the database, which the in-process FirebaseDatabase of this
 * folder never does while the app runs.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnDisconnect {
    static final List<Runnable> PENDING = new ArrayList<>();
    private final DatabaseReference reference;

    OnDisconnect(DatabaseReference reference) {
        this.reference = reference;
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> copy = new HashMap<>(update);
        synchronized (PENDING) {
            PENDING.add(() -> reference.updateChildren(copy));
        }
        return Tasks.forResult(null);
    }
}
