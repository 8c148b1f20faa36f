/*
 * Wraps a JGit ObjectId. The static methods convert both ways, and getId gives the id's hex name.
 */
package norterex;

import lombok.Value;
import org.eclipse.jgit.lib.ObjectId;

/**
 * A blob, tree or commit in the repository.
 */
@Value
public class ObjectRef implements TreeReference {
    ObjectId objectId;

    public static ObjectRef fromObjectId(ObjectId objectId) {
        return new ObjectRef(objectId);
    }

    public static ObjectId toObjectId(ObjectRef ref) {
        return ref.objectId;
    }

    @Override
    public String getId() {
        return this.objectId.name();
    }
}
