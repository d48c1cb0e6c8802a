// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database). The app keeps
// only promo codes there, so it answers like a licence server that grants nothing: reads find no
// value and writes are refused, except at paths a test put a value with setValueForTest.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final Map<String, Object> values = new HashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        // Returns one shared instance with no setup, whereas the library's getInstance needs a
        // default FirebaseApp to be initialized first.
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path.replaceAll("^/+|/+$", ""));
    }

    /**
     * Test-only entry point, not part of the library: stores {@code value} at {@code path}
     * (null removes it), as if the store held that promo code. Reads there then find the value and
     * a write there is accepted. Nothing in the app calls this.
     */
    public static void setValueForTest(String path, Object value) {
        synchronized (INSTANCE.values) {
            String key = path.replaceAll("^/+|/+$", "");
            if (value == null) INSTANCE.values.remove(key);
            else INSTANCE.values.put(key, value);
        }
    }
}
