// Stand-in for Firebase Realtime Database's DataSnapshot: the value read at a path, if any.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public <T> T getValue(Class<T> valueType) {
        // Casts only, while Firebase would convert the stored data.
        return valueType.cast(value);
    }
}
