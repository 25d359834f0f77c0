/*
 * Stand-in for Firebase Authentication's FirebaseAuthUserCollisionException (see FirebaseAuth in this folder).
 */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
