// Stand-in for play-services-auth's GoogleAuthUtil: bearer tokens for the device's Google accounts.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {}

    // Gives an opaque bearer token when the AccountManager holds a "com.google" account of that
    // name; the scope is not checked (the Gmail stand-in server accepts any bearer token).
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return "standin." + UUID.randomUUID();
            }
        }
        throw new GoogleAuthException("UNKNOWN_ACCOUNT");
    }
}
