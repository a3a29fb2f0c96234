/*
 * Unchecked SDK error carrying only a message, used for failed HTTP statuses.
 */
package com.quanora.kepler.exception;

public class KeplerException extends RuntimeException {
    public KeplerException(String message) {
        super(message);
    }
}
