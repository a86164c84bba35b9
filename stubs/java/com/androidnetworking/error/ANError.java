// Stands in for Fast Android Networking's error: a failed connection, an HTTP error or a body that is not JSON.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
