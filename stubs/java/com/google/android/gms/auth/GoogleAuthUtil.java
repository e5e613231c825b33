/*
 * Stand-in for Play services' GoogleAuthUtil (the sign-in service is not rebuilt). getToken
 * answers a bearer token made from the account name, so the YouTube Data API stand-in
 * (stubs/youtube_api.py) can tell accounts apart; it refuses an account the device does not hold.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws GoogleAuthException {
        // The scope is ignored here; Play services issues a real OAuth token for it.
        for (Account account : AccountManager.get(context).getAccountsByType("com.google"))
            if (account.name.equals(accountName))
                return "standin." + accountName;
        throw new GoogleAuthException("BadUsername");
    }

    /**
     * Empty here; Play services drops the token from its cache.
     */
    public static void invalidateToken(Context context, String token) {
    }
}
