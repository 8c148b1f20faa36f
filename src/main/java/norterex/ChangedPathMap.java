package norterex;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The paths a log entry changed, each with its change.
 */
public class ChangedPathMap extends LinkedHashMap<String, ChangedPath> {

    public Set<String> getPaths() {
        return keySet();
    }

    /**
     * Null when the entry did not change this path.
     */
    public ChangedPath getChange(String path) {
        return get(path);
    }
}
