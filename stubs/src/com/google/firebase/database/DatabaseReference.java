// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the stand-in's store
// (see FirebaseDatabase). Listeners are called on the main thread, as the library does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        synchronized (database.values) {
            // Only paths already in the store can be written, while Firebase writes and creates
            // any path its security rules permit.
            if (!database.values.containsKey(path)) {
                return Tasks.forException(new Exception("Permission denied: " + path));
            }
            database.values.put(path, value);
        }
        return Tasks.forResult(null);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Object value;
        synchronized (database.values) {
            value = database.values.get(path);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }
}
