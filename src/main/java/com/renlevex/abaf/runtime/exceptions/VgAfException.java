package com.renlevex.abaf.runtime.exceptions;

/**
 * Error of the abaf runtime
 */
public class VgAfException extends Exception {

    public VgAfException() {
        super();
    }

    public VgAfException(String message) {
        super(message);
    }
}
