/*
 * Builds the base tree for delta mode from the branch's current tip. Each file of the tip's tree,
 * walked recursively so that only files appear, becomes an index entry keyed by its path. The
 * inherited writeTree then lays the entry's changes over that whole existing tree rather than over
 * nothing.
 */
package norterex;

import java.util.Map;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;

/**
 * Writes the branch's tree with the entry's changes over it (delta mode).
 */
class DeltaContentWriter extends NewContentWriter {

    DeltaContentWriter(EditDriver editor, ObjectWriter objectWriter, RepositoryAccess access, String path) {
        super(editor, objectWriter, access, path);
    }

    @Override
    @SneakyThrows
    Map<String, DirCacheEntry> base() {
        Map<String, DirCacheEntry> tree = super.base();
        ObjectRef head = this.access.getHead();
        // A branch with no commit yet leaves the base empty, just as in full-tree mode.
        if (head != null) {
            Repository repository = this.access.getRepository();
            try (TreeWalk walk = new TreeWalk(repository)) {
                walk.addTree(repository.parseCommit(head.getObjectId()).getTree());
                walk.setRecursive(true);
                while (walk.next()) {
                    tree.put(walk.getPathString(), entry(walk.getPathString(), walk.getFileMode(0), walk.getObjectId(0)));
                }
            }
        }
        return tree;
    }
}
