package unnamed;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A behaviour attached to a scene element, set up from a spec of key=value pairs separated by
 * ';' (a backslash escapes a ';').
 */
public class Control {

    protected Map parseSpec(String spec) {
        Map settings = new Hashtable();
        if (spec == null) {
            return settings;
        }
        List pairs = TextUtils.splitUnescaped(spec, ';');
        for (int i = 0; i < pairs.size(); i++) {
            String[] pair = TextUtils.splitOnce((String) pairs.get(i), '=', false);
            if (pair[1] != null) {
                settings.put(pair[0].trim(), pair[1]);
            }
        }
        return settings;
    }
}
