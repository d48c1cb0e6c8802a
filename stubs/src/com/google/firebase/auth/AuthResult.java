// Stand-in for Firebase Authentication's sign-in result type (the Task's result type only).
package com.google.firebase.auth;

public interface AuthResult {
}
