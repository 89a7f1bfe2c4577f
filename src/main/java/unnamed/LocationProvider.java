package unnamed;

/**
 * Tells where something should be placed (CenterLocator).
 */
public interface LocationProvider {}
