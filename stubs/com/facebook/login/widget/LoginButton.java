/*
 * Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton: a plain button. The app
 * sets its own click listener, which starts the sign-in through LoginManager; registerCallback
 * names the callback that hears the outcome (see com.facebook.login.LoginManager).
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }
}
