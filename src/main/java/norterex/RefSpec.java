package norterex;

import lombok.Value;
import org.eclipse.jgit.lib.Ref;

/**
 * A ref to fetch.
 */
@Value
public class RefSpec {
    Ref ref;
}
