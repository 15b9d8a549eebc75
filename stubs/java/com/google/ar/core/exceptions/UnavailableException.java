// Stand-in for ARCore (com.google.ar.core.exceptions): ARCore can't be used on this device.
package com.google.ar.core.exceptions;

public class UnavailableException extends Exception {
    public UnavailableException() {
    }

    public UnavailableException(String message) {
        super(message);
    }
}
