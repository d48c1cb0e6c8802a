// Stand-in for Firebase Authentication's signed-in user type; the stand-in never has one.
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
