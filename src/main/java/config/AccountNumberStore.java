package config;

import android.content.Context;

import storage.PreferenceStore;

/** Keeps the account number that the user registered or reset with (preference "accountNumber"). */
public class AccountNumberStore {

    public static void saveAccountNumber(String accountNumber, Context context) {
        new PreferenceStore(context).putString("accountNumber", accountNumber);
    }
}
