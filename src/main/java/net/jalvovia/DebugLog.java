/*
 * Three static no-op hooks that take no arguments and return at once.
 */
package net.jalvovia;

/**
 * Log points of HttpExecutor; they carry no text, so nothing is written.
 */
public class DebugLog {
    public static void debug() {
    }

    public static void info() {
    }

    public static void warn() {
    }
}
