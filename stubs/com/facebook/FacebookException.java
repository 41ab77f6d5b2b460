/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookException. The stand-in never raises it.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
