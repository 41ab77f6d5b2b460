/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager. As in the SDK, the sign-in result
 * comes back to the activity's onActivityResult, which hands it here; this reports it to the
 * callback registered through LoginButton.registerCallback. See com.facebook.login.LoginManager.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Returns true when the result was the sign-in's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(LoginManager.EXTRA_ID)) {
            AccessToken token = new AccessToken(data.getStringExtra(LoginManager.EXTRA_ID),
                    data.getStringExtra(LoginManager.EXTRA_NAME), data.getStringExtra(LoginManager.EXTRA_EMAIL));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult());
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
