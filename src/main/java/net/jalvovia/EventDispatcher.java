/*
 * Holds one shared instance, made when the class loads. post accepts any message, null included,
 * and drops it.
 */
package net.jalvovia;

/**
 * Takes the request records of HttpExecutor; nothing listens to them here.
 */
public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void post(RecordMessage message) {
    }
}
