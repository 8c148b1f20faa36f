/*
 * Parent selector that always returns the one commit id it was built with, ignoring base, head and
 * names; commitAll uses it to chain each revision onto the previous commit.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;

class FixedCommitSelector implements ParentSelector {
    final ObjectId objectId;
    final ChangeSetEditor owner;

    FixedCommitSelector(ChangeSetEditor owner, ObjectId objectId) {
        this.owner = owner;
        this.objectId = objectId;
    }

    public List selectCommit(ObjectRef base, ObjectRef head, List names) {
        return Collections.singletonList(ObjectRef.fromObjectId(this.objectId));
    }
}
