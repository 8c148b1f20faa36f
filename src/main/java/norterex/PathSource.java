package norterex;

import lombok.Value;

/**
 * The content a path takes, as a blob already in the repository.
 */
@Value
public class PathSource {
    ObjectRef blob;
}
