/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginResult: a successful sign-in.
 */
package com.facebook.login;

public class LoginResult {
}
