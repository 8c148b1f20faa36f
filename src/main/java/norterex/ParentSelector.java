package norterex;

import java.util.Collections;
import java.util.List;

/**
 * Chooses the parents of an entry's commit from the branch's tip (base, null on a new branch),
 * the entry's last commit (head) and the names of the refs the commit goes on.
 */
interface ParentSelector {
    /**
     * The branch's tip, the tree the delta goes over.
     */
    ParentSelector DELTA = (base, head, names) -> base == null ? Collections.emptyList() : Collections.singletonList(base);
    /**
     * Also the branch's tip: the history goes on, only the tree is written whole.
     */
    ParentSelector FULL_TREE = DELTA;

    List selectCommit(ObjectRef base, ObjectRef head, List names);
}
