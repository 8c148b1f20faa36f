package norterex;

import org.eclipse.jgit.lib.ObjectId;

/**
 * Turns an entry's changes into a Git tree.
 */
interface ContentWriter {
    /**
     * Leaves out the changes of paths that the filter, when there is one, rejects.
     */
    ObjectId writeTree(PathFilter filter);
}
