// Stand-in for Firebase Realtime Database's DatabaseError (the listener's parameter type). The
// stand-in never cancels a read: a missing value is reported as a snapshot that does not exist.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
