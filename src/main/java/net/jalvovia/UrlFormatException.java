/*
 * A checked exception, so callers must catch or declare it; it carries only a message.
 */
package net.jalvovia;

/**
 * An address HttpExecutor cannot parse.
 */
public class UrlFormatException extends Exception {
    public UrlFormatException(String message) {
        super(message);
    }
}
