/*
 * Wraps one record in a final field set by the constructor.
 */
package net.jalvovia;

/**
 * A request record handed to the EventDispatcher.
 */
public class RecordMessage {
    public final RequestRecord record;

    public RecordMessage(RequestRecord record) {
        this.record = record;
    }
}
