package unnamed;

/**
 * A listener on the event bus; returning true consumes the event.
 */
public interface BusListener
{
	boolean handle(BusEvent event);
}
