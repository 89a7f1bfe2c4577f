package unnamed;

/**
 * Decides at play time whether a gated clip may sound.
 */
public interface AudioGate {
	boolean isOpen();
}
