package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * One conversation that TabManager tracks, keyed by its set of names.
 */
public class ListEntry {
    public final String key;
    public final Set<String> names;
    // The one other name of a two-party conversation; null for a group.
    public String name;
    public boolean dismissed;
    public int count;
    public String lastResult;
    public long lastTime;
    public boolean persistent;
    public Boolean flag;
    public String status;
    public byte kind;
    public String label;
    public boolean pinned;
    public int rank = -1;
    public boolean focused;
    public boolean registered;

    public ListEntry(Set<String> names) {
        this.names = new LinkedHashSet<String>(names);
        this.key = keyOf(names);
        this.name = names.size() == 1 ? names.iterator().next() : null;
    }

    public ListEntry(String pageName) {
        this(Collections.singleton(pageName));
    }

    public boolean isAnonymous() {
        return name == null;
    }

    /**
     * The names sorted without regard to case and joined with the separator that
     * PopupWindow.findByNames splits on.
     */
    public static String keyOf(Set names) {
        Set<String> sorted = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        sorted.addAll(names);
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> it = sorted.iterator(); it.hasNext();) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(StringTable.get(9707));
            }
        }
        return sb.toString();
    }

    public static String keyOf(String names) {
        Set<String> set = new LinkedHashSet<String>();
        for (String s : names.split(StringTable.get(9707))) {
            if (!s.trim().isEmpty()) {
                set.add(s.trim());
            }
        }
        return keyOf(set);
    }

    public static String keyOf(Vector rawNames) {
        Set<String> set = new LinkedHashSet<String>();
        for (Object o : rawNames) {
            if (o != null && !o.toString().trim().isEmpty()) {
                set.add(o.toString().trim());
            }
        }
        return keyOf(set);
    }
}
