/*
 * Stand-in for Firebase Authentication's EmailAuthProvider (see FirebaseAuth in this folder).
 */
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
