package norterex;

import lombok.Value;

/**
 * A repository path, with no leading '/'; "" is the root.
 */
@Value
public class EntryPath {
    String path;
}
