package norterex;

import lombok.Value;

/**
 * One path a log entry changed: the entry's revision, the action ('A', 'M', 'D', 'R'), where it
 * was copied from (a null path when it was not) and whether it is a directory.
 */
@Value
public class ChangedPath {
    long revision;
    char action;
    String copyFromPath;
    long copyFromRevision;
    boolean directory;

    public boolean hasCopyFrom() {
        return copyFromPath != null;
    }
}
