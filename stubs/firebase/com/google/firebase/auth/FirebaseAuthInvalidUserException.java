/*
 * Stand-in for Firebase Authentication's FirebaseAuthInvalidUserException (see FirebaseAuth in this folder).
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
