package norterex;

import lombok.SneakyThrows;
import lombok.Value;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;

/**
 * The repository and the branch (a full ref name, such as "refs/heads/main") the commits go on.
 */
@Value
public class RepositoryAccess {
    Repository repository;
    String branch;

    /**
     * The branch's tip; null while the branch has no commit.
     */
    @SneakyThrows
    public ObjectRef getHead() {
        Ref ref = this.repository.exactRef(this.branch);
        return ref == null ? null : ObjectRef.fromObjectId(ref.getObjectId());
    }
}
