package unnamed;

/**
 * Builds the tile grid a Cell fills under its transparent tiles.
 */
public class LayoutFactory {

	public static AlphaImage create(Cell cell) {
		return new AlphaImage(cell.getDisplayImage());
	}
}
