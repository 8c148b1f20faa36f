package norterex;

import org.eclipse.jgit.lib.ObjectId;

/**
 * Called before an entry's commit is made, with the tree it will have.
 */
public interface HookListener {
    void beforeCommit(LogEntry entry, ObjectId tree);
}
