package unnamed;

import java.util.Set;

/**
 * Collect items into a set provided by the caller.
 */
public interface SetCollector
{
	/**
	 * Add the matching items to the given set.
	 */
	void collect(Set set);
}
