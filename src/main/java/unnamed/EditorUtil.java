package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The rows of a scene that InlineEditor edits: each row holds one element per target, named
 * target + StringTable.get(13487) + row index. fromScene reads the scene's rows: the last element
 * of each target is the template for a new row (templates), each element's index (rowIndexes), the
 * pitch between rows (gridX, gridY) and the number of rows (rowCount).
 */
public class EditorUtil {

    /** Keeps the scene editor open in the page (the host's navHandler). */
    public interface Navigator {

        EditorUtil getTheme();
    }

    private final Hashtable templates = new Hashtable();
    private final Hashtable rowIndexes = new Hashtable();
    private int gridX;
    private int gridY = 32;
    private int rowCount;

    public static EditorUtil fromScene(SceneView scene) {
        EditorUtil layout = new EditorUtil();
        Vector elements = scene.allElements(null);
        Hashtable previous = new Hashtable();
        for (int i = 0; i < elements.size(); i++) {
            SceneElement element = (SceneElement) elements.elementAt(i);
            int index = indexOf(element);
            if (index < 0) {
                continue;
            }
            String target = element.getLabel().substring(0, element.getLabel().lastIndexOf(StringTable.get(13487)));
            layout.rowIndexes.put(element.getLabel(), Integer.valueOf(index));
            SceneElement last = (SceneElement) layout.templates.get(target);
            if (last == null || indexOf(last) < index) {
                if (last != null) {
                    previous.put(target, last);
                }
                layout.templates.put(target, element);
            }
        }
        for (java.util.Enumeration targets = previous.keys(); targets.hasMoreElements();) {
            Object target = targets.nextElement();
            Keyframe last = ((SceneElement) layout.templates.get(target)).getTopLink();
            Keyframe before = ((SceneElement) previous.get(target)).getTopLink();
            if (last != null && before != null && last.y != before.y) {
                layout.gridX = last.x - before.x;
                layout.gridY = last.y - before.y;
            }
        }
        layout.rowCount = layout.rowIndexes.size();
        return layout;
    }

    /** The row index in an element's name, or -1 when the name has none. */
    static int indexOf(SceneElement element) {
        String name = element.getLabel();
        int at = name == null ? -1 : name.lastIndexOf(StringTable.get(13487));
        if (at < 0) {
            return -1;
        }
        try {
            return Integer.parseInt(name.substring(at + StringTable.get(13487).length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public Hashtable getTemplates() {
        return templates;
    }

    public Hashtable getRowIndexes() {
        return rowIndexes;
    }

    public int getGridX() {
        return gridX;
    }

    public int getGridY() {
        return gridY;
    }

    public int getRowCount() {
        return rowCount;
    }

    /** For each target, its row elements in index order. */
    public static Vector[] collectVectors(SceneView scene, String[] targetNames) {
        Vector[] vectors = new Vector[targetNames.length];
        Vector elements = scene.allElements(null);
        for (int t = 0; t < targetNames.length; t++) {
            vectors[t] = new Vector();
            String prefix = targetNames[t] + StringTable.get(13487);
            for (int i = 0; i < elements.size(); i++) {
                SceneElement element = (SceneElement) elements.elementAt(i);
                if (element.getLabel() != null && element.getLabel().startsWith(prefix) && indexOf(element) >= 0) {
                    vectors[t].addElement(element);
                }
            }
            Collections.sort(vectors[t], new Comparator() {
                public int compare(Object a, Object b) {
                    return indexOf((SceneElement) a) - indexOf((SceneElement) b);
                }
            });
        }
        return vectors;
    }

    /** The last row's element of the first target that has rows; null when there are none. */
    public static SceneElement pickAnchor(Vector[] vectors) {
        for (int i = 0; i < vectors.length; i++) {
            if (!vectors[i].isEmpty()) {
                return (SceneElement) vectors[i].lastElement();
            }
        }
        return null;
    }

    /** Adds the row index of every element to the set. */
    public static void collectInto(Vector[] vectors, Set indexes) {
        for (int i = 0; i < vectors.length; i++) {
            for (int j = 0; j < vectors[i].size(); j++) {
                indexes.add(Integer.valueOf(indexOf((SceneElement) vectors[i].elementAt(j))));
            }
        }
    }

    /** The first index from start on that the set does not hold. */
    public static int nextFreeIndex(int start, Set used) {
        int index = start;
        while (used.contains(Integer.valueOf(index))) {
            index++;
        }
        return index;
    }

    /**
     * Makes room for a new row: the elements past the anchor (below it, or above it) move on by the
     * gap; the anchor itself too when moveAnchor is set.
     */
    public static void makeRoomForRow(SceneView scene, SceneElement anchor, int gap, boolean below, boolean moveAnchor) {
        if (anchor == null || anchor.getTopLink() == null) {
            return;
        }
        int y = anchor.getTopLink().y;
        Vector elements = scene.allElements(null);
        for (int i = 0; i < elements.size(); i++) {
            SceneElement element = (SceneElement) elements.elementAt(i);
            Keyframe at = element.getTopLink();
            if (at == null || element == anchor && !moveAnchor) {
                continue;
            }
            if (below ? at.y > y : at.y < y) {
                element.addChainLink(new Keyframe(at.x, at.y + (below ? gap : -gap)));
            }
        }
    }

    /**
     * Builds a row with the given index after the anchor: for each target whose template is a
     * SeekBar, a new SeekBar of the given divisions, one row pitch on from the anchor.
     */
    public static List buildRows(SceneView scene, AppContext context, EditorUtil layout, String[] targetNames, int index,
            SceneElement anchor, boolean below, int divisions, Hashtable templates, int gridX, int gridY,
            Hashtable rowIndexes, int rowCount) {
        List rows = new ArrayList();
        for (int t = 0; t < targetNames.length; t++) {
            SceneElement template = (SceneElement) templates.get(targetNames[t]);
            if (!(template instanceof SeekBar) || template.getTopLink() == null) {
                continue;
            }
            String name = targetNames[t] + StringTable.get(13487) + index;
            SeekBar row = new SeekBar(template.getCurrentValue(), name, "", "", 0f, context, divisions);
            Keyframe from = anchor != null && anchor.getTopLink() != null ? anchor.getTopLink() : template.getTopLink();
            row.addChainLink(new Keyframe(template.getTopLink().x + gridX, from.y + (below ? gridY : -gridY)));
            scene.installElement(row);
            rowIndexes.put(name, Integer.valueOf(index));
            rows.add(row);
        }
        return rows;
    }

    /** Drops the row the named element belongs to: every element with its index. */
    public static void removeRow(SceneView scene, String name) {
        SceneElement element = scene.getElementByName(name);
        if (element == null) {
            return;
        }
        int index = indexOf(element);
        Vector elements = scene.allElements(null);
        for (int i = 0; i < elements.size(); i++) {
            SceneElement other = (SceneElement) elements.elementAt(i);
            if (index >= 0 ? indexOf(other) == index : other == element) {
                scene.removeNamed(other.getLabel());
            }
        }
    }
}
