/*
 * Stand-in for the Facebook SDK's com.facebook.GraphResponse. Nothing of it is read.
 */
package com.facebook;

public class GraphResponse {
}
