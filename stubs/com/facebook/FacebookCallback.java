/*
 * Stand-in for the Facebook SDK's FacebookCallback: the real SDK is not served. The outcome of a
 * login or dialog; the stand-ins answer with onCancel or onError.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
