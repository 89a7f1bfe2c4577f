package unnamed;

/**
 * An event on the bus; getValue() is the key the WeakListenerRegistry dispatches it by.
 */
public interface BusEvent
{
	Object getValue();
}
