// Stand-in for google-api-client-android's GoogleAccountCredential (Play services sign-in): no OAuth token; an account exists only if a test adds it to the AccountManager.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.util.Collection;

/**
 * OAuth 2.0 credential of a Google account on the device. Here: accounts are the "com.google"
 * accounts of the AccountManager (none unless a test adds one); no token is fetched, so requests
 * carry no Authorization header.
 */
public class GoogleAccountCredential implements HttpRequestInitializer {
    public static final String ACCOUNT_TYPE = "com.google";

    private final Context context;
    private String accountName;
    private Account selectedAccount;

    public GoogleAccountCredential(Context context, String scope) {
        this.context = context;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context, "oauth2: " + String.join(" ", scopes));
    }

    public final Account[] getAllAccounts() {
        return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
    }

    /** Selects the device account with this name; the selected account is null when there is none. */
    public final GoogleAccountCredential setSelectedAccountName(String name) {
        this.accountName = name;
        this.selectedAccount = null;
        if (name != null) {
            for (Account account : getAllAccounts()) {
                if (name.equals(account.name)) {
                    this.selectedAccount = account;
                    break;
                }
            }
        }
        if (selectedAccount == null) {
            this.accountName = null;
        }
        return this;
    }

    public final String getSelectedAccountName() {
        return accountName;
    }

    public final Account getSelectedAccount() {
        return selectedAccount;
    }

    /** The system's account chooser for Google accounts. */
    public final android.content.Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(selectedAccount, null, new String[]{ACCOUNT_TYPE}, null, null, null, null);
    }

    public GoogleAccountCredential setBackOff(BackOff backOff) {
        return this;
    }

    /** No token can be had here: requests go out without an Authorization header. */
    @Override
    public void initialize(HttpRequest request) {
    }
}
