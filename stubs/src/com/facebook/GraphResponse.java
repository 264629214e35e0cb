/*
 * Stand-in for the Facebook sign-in SDK (not served).
 */
package com.facebook;

public class GraphResponse {
}
