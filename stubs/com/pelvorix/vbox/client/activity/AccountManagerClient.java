package com.pelvorix.vbox.client.activity;

import android.accounts.Account;

/**
 * Engine stand-in: the accounts that clones keep inside the engine. No clone's code runs here, so
 * none has added an account.
 */
public class AccountManagerClient {
    private static final AccountManagerClient sClient = new AccountManagerClient();

    public static AccountManagerClient getInstance() {
        return sClient;
    }

    public Account[] getAccounts(String packageName) {
        return new Account[0];
    }
}
