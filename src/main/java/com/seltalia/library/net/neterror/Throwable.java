/*
 * Shadows java.lang.Throwable inside this package, which is why every reference to the standard
 * class here is fully qualified. Both constructors guarantee a non-null message.
 */
package com.seltalia.library.net.neterror;

/**
 * A failed backend call as presenters see it: wraps what went wrong (no connection, timeout,
 * HTTP error, unreadable answer) with a message that is never null.
 */
public class Throwable extends Exception {

    public Throwable(java.lang.Throwable cause) {
        super(messageOf(cause), cause);
    }

    public Throwable(String message) {
        super(message == null ? "" : message);
    }

    private static String messageOf(java.lang.Throwable cause) {
        if (cause == null) return "";
        String message = cause.getMessage();
        // For example, a SocketTimeoutException with a null message yields
        // "SocketTimeoutException"; a null cause yields "".
        return message != null ? message : cause.getClass().getSimpleName();
    }
}
