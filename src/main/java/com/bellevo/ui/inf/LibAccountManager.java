/*
 * Fetches the account list for a package name from the singleton AccountManagerClient and returns
 * that array unchanged.
 */
package com.bellevo.ui.inf;

import android.accounts.Account;

import com.pelvorix.vbox.client.activity.AccountManagerClient;

public class LibAccountManager {
    public static Account[] getAccounts(String pkgName) {
        AccountManagerClient client = AccountManagerClient.getInstance();
        return client.getAccounts(pkgName);
    }
}
