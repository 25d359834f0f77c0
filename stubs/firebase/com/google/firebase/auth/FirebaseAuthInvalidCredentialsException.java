/*
 * Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException (see FirebaseAuth in this folder).
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
