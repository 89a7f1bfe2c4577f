package unnamed;

/**
 * A listener on the event bus; returning true consumes the event.
 */
public interface EventHandler3
{
	boolean handle(BusEvent event);
}
