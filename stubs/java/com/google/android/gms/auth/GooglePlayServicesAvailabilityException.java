/*
 * Stand-in for the Play services sign-in class of the same name: Play services missing or out
 * of date, with its connection status code.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int statusCode;

    public GooglePlayServicesAvailabilityException(int statusCode, String message, Intent intent) {
        super(message, intent);
        this.statusCode = statusCode;
    }

    public int getConnectionStatusCode() {
        return statusCode;
    }
}
