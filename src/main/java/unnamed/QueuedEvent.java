package unnamed;

/**
 * A bus event carrying a payload for the server, dispatched under Marker.SECOND.
 */
public class QueuedEvent implements BusEvent {
    public final Object payload;

    public QueuedEvent(Object payload) {
        this.payload = payload;
    }

    public Object getValue() {
        return Marker.SECOND;
    }
}
