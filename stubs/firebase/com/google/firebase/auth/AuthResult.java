/*
 * Stand-in for com.google.firebase.auth.AuthResult (firebase-auth is not served here): the result
 * of FirebaseAuth.signInWithCustomToken.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
