/*
 * Stand-in for the Play services sign-in class of the same name, which no reachable registry
 * serves: only what GoogleAccountCredential calls.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
