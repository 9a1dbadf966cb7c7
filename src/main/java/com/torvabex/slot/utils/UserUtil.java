/*
 * Derives a user id string: the lowercase hex MD5 digest of the first Google account's name, or of
 * the device's ANDROID_ID when there is no Google account. The chosen string is hashed as UTF-8,
 * so the result is always 32 hex characters.
 */
package com.torvabex.slot.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;

import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.nio.charset.Charset;

public class UserUtil {

    public static String getUserIdHash(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        String userId;
        HashFunction md5HashFunction = Hashing.md5();
        if (accounts.length > 0) {
            userId = accounts[0].name;
        } else {
            userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        HashCode hashed = md5HashFunction.hashString(userId, Charset.forName("UTF-8"));
        return hashed.toString();
    }

}
