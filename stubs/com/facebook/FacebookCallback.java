/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookCallback: the outcome of a sign-in.
 * See com.facebook.login.LoginManager for how the stand-in signs in.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
