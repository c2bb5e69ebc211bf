package com.renlevex.abaf.runtime.exceptions;

/**
 * Error of the abaf runtime
 */
public class VgAfException extends Exception {
}
