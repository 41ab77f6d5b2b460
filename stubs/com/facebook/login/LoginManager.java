/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager. Sign-in uses no network. It
 * signs in the one account named by the Java system property "facebook.standin.account"
 * (ACCOUNT_PROPERTY), written "id|name|email", e.g. "1000123|Ann Lee|ann@example.com".
 *
 * logInWithReadPermissions(activity, permissions) starts the stand-in sign-in screen
 * com.facebook.FacebookActivity for a result, as the SDK does. Its answer comes back to the
 * activity's onActivityResult, which hands it to CallbackManager.onActivityResult, which
 * reports to the FacebookCallback registered through
 * LoginButton.registerCallback: onSuccess with that account, or onCancel when the property is
 * unset or not three fields.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;

import java.util.Collection;

public class LoginManager {
    public static final String ACCOUNT_PROPERTY = "facebook.standin.account";
    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_ID = "com.facebook.id";
    public static final String EXTRA_NAME = "com.facebook.name";
    public static final String EXTRA_EMAIL = "com.facebook.email";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /** Signs in with read permissions; the stand-in account has public_profile and email. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        String account = System.getProperty(ACCOUNT_PROPERTY);
        String[] fields = account == null ? new String[0] : account.split("\\|", -1);
        if (fields.length == 3) {
            intent.putExtra(EXTRA_ID, fields[0]).putExtra(EXTRA_NAME, fields[1]).putExtra(EXTRA_EMAIL, fields[2]);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
