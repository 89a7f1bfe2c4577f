package unnamed;

/**
 * Something that AWT events can be routed to (the super-interface of EventFilter).
 */
public interface EventSource {
}
