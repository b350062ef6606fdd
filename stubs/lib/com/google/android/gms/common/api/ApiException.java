// Stand-in for Play services' ApiException (com.google.android.gms.common.api, not served here): a failure carrying a status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode) {
        super(statusCode + ": ");
    }
}
