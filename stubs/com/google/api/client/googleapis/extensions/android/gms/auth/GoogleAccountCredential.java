// Stand-in for google-api-client-android's GoogleAccountCredential (Play services sign-in): no OAuth token; an account exists only if a test adds it to the AccountManager.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * OAuth 2.0 credential of a Google account on the device. Here: accounts are the "com.google"
 * accounts of the AccountManager (none unless a test adds one); no token is fetched, so requests
 * carry no Authorization header.
 */
public class GoogleAccountCredential implements HttpRequestInitializer {
    public static final String ACCOUNT_TYPE = "com.google";

    private final Context context;
    private final String scope;
    private final List<String> scopes;
    private String accountName;
    private Account selectedAccount;
    private BackOff backOff;

    public GoogleAccountCredential(Context context, String scope) {
        this(context, scope, Collections.emptyList());
    }

    private GoogleAccountCredential(Context context, String scope, Collection<String> scopes) {
        this.context = context;
        this.scope = scope;
        this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context, "oauth2: " + String.join(" ", scopes), scopes);
    }

    public final Context getContext() {
        return context;
    }

    public final String getScope() {
        return scope;
    }

    public final List<String> getScopes() {
        return scopes;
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

    public final GoogleAccountCredential setSelectedAccount(Account account) {
        return setSelectedAccountName(account == null ? null : account.name);
    }

    /** The system's account chooser for Google accounts. */
    public final android.content.Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(selectedAccount, null, new String[]{ACCOUNT_TYPE}, null, null, null, null);
    }

    public GoogleAccountCredential setBackOff(BackOff backOff) {
        this.backOff = backOff;
        return this;
    }

    public BackOff getBackOff() {
        return backOff;
    }

    /** No token can be had here: requests go out without an Authorization header. */
    @Override
    public void initialize(HttpRequest request) throws IOException {
        HttpExecuteInterceptor previous = request.getInterceptor();
        request.setInterceptor(r -> {
            if (previous != null) {
                previous.intercept(r);
            }
        });
    }
}
