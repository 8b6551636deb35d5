package com.fentadex.nutrifi.sugar365.utils;

/**
 * Thrown when AppCrypto cannot make a key, encrypt or decrypt.
 */
public class FentadexException extends Exception {

    /**
     * Wraps the cause, so callers catch one checked type for every crypto failure.
     */
    public FentadexException(Throwable cause) {
        super(cause);
    }
}
