package unnamed;

import java.awt.Component;
import java.util.Hashtable;

/**
 * The images a button shows, by name, loaded once through the host; without a host every name
 * gives the empty cell. A derived image is the one kept under a key, the image itself by default.
 */
public class DerivedImageCache {
    private final AppletClient context;
    private final Hashtable images = new Hashtable();
    private final Hashtable derived = new Hashtable();

    public DerivedImageCache(AppletClient context) {
        this.context = context;
    }

    public synchronized Cell loadImage(String name, Component component) {
        Cell cell = (Cell) images.get(name);
        if (cell == null) {
            cell = context == null ? null : context.lookupCell(name, component);
            if (cell == null)
                cell = Cell.EMPTY;
            images.put(name, cell);
        }
        return cell;
    }

    public synchronized Cell deriveWithKey(Cell image, Object key) {
        Cell cell = (Cell) derived.get(key);
        if (cell == null) {
            cell = image;
            derived.put(key, cell);
        }
        return cell;
    }
}
