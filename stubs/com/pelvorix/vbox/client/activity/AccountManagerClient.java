package com.pelvorix.vbox.client.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;

import com.pelvorix.vbox.client.install.VirtualCore;

/**
 * Engine stand-in: the accounts that clones keep inside the engine. No clone's code runs here, so
 * none has added an account. A clone signs in through the account types of the device's
 * authenticators.
 */
public class AccountManagerClient {
    private static final AccountManagerClient sClient = new AccountManagerClient();

    public static AccountManagerClient getInstance() {
        return sClient;
    }

    public Account[] getAccounts(String packageName) {
        return new Account[0];
    }

    public AuthenticatorDescription[] getAuthenticatorTypes() {
        return AccountManager.get(VirtualCore.get().getContext()).getAuthenticatorTypes();
    }
}
