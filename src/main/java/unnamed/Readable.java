/*
 * Declares one boolean query by which an implementing object reports readiness.
 */
package unnamed;

public interface Readable
{
	public abstract boolean isReady();
}
