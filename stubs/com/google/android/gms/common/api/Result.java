/*
 * Stand-in for Google Play services' Result: Play services is not served. The result of an API
 * call, with its status.
 */
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
