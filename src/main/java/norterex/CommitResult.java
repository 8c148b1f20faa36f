package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

/**
 * The changes an entry's editor holds, by full repository path, in the order made: the blob a
 * file takes (null where the path is deleted) and whether a file is executable.
 */
@Getter
public class CommitResult {
    private final Map<String, ObjectRef> blobs = new LinkedHashMap<>();
    private final Map<String, Boolean> executables = new LinkedHashMap<>();
}
