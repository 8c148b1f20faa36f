package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

/**
 * Keeps, for each path the edit opens or changes, the position of the log entry that owns it.
 */
public class ChangeStore {
    @Getter
    private final Map<String, Integer> owners = new LinkedHashMap<>();

    public void close() {
        this.owners.clear();
    }
}
