/*
 * Stand-in for the Facebook SDK's sign-in screen com.facebook.FacebookActivity. It shows nothing:
 * it answers at once with the account LoginManager put in its intent (RESULT_OK) or, when the
 * intent has none, RESULT_CANCELED. The manifest must declare it.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.login.LoginManager;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean signedIn = getIntent().hasExtra(LoginManager.EXTRA_ID);
        setResult(signedIn ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }
}
