/*
 * Builds an entry's tree in memory. base() gives the starting files. Each blob change from the
 * editor then replaces or deletes a path, and each executable flag then sets a file's mode. The
 * result is written through an in-core DirCache, using the shared inserter. Delta mode overrides
 * only base().
 */
package norterex;

import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheBuilder;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;

/**
 * Writes the tree of only what the edit wrote, up to this entry (full-tree mode). Tree paths are
 * relative to path, the branch's root in the repository; changes outside it are left out.
 */
class NewContentWriter implements ContentWriter {
    final EditDriver editor;
    final ObjectWriter objectWriter;
    final RepositoryAccess access;
    final String path;

    NewContentWriter(EditDriver editor, ObjectWriter objectWriter, RepositoryAccess access, String path) {
        this.editor = editor;
        this.objectWriter = objectWriter;
        this.access = access;
        this.path = path;
    }

    /**
     * The files the changes go over, by tree path: none here.
     */
    Map<String, DirCacheEntry> base() {
        // A sorted map keyed by tree path.
        return new TreeMap<>();
    }

    static DirCacheEntry entry(String path, FileMode mode, ObjectId id) {
        DirCacheEntry entry = new DirCacheEntry(path);
        entry.setFileMode(mode);
        entry.setObjectId(id);
        return entry;
    }

    @SneakyThrows
    public ObjectId writeTree(PathFilter filter) {
        Map<String, DirCacheEntry> tree = base();
        CommitResult changes = this.editor.getLatestResult();
        changes.getBlobs().forEach((name, blob) -> {
            String treePath = treePath(name, filter);
            if (treePath != null) {
                // A change to a path removes that path and every file under it. For example, a
                // change to "d" drops both "d" and "d/x", so a replaced or deleted directory
                // leaves no stale files.
                tree.keySet().removeIf(p -> PathUtils.isAncestor(p, treePath, false));
                // A null blob marks a deletion, so nothing is put back.
                if (blob != null) {
                    tree.put(treePath, entry(treePath, FileMode.REGULAR_FILE, blob.getObjectId()));
                }
            }
        });
        changes.getExecutables().forEach((name, executable) -> {
            String treePath = treePath(name, filter);
            // Flags are skipped for paths outside the branch, paths the filter rejects, and paths
            // with no file in the tree.
            DirCacheEntry file = treePath == null ? null : tree.get(treePath);
            if (file != null) {
                file.setFileMode(executable ? FileMode.EXECUTABLE_FILE : FileMode.REGULAR_FILE);
            }
        });
        DirCache index = DirCache.newInCore();
        DirCacheBuilder builder = index.builder();
        tree.values().forEach(builder::add);
        builder.finish();
        return index.writeTree(this.objectWriter.getInserter());
    }

    private String treePath(String name, PathFilter filter) {
        // Gives null for paths outside the branch root or rejected by the filter; the filter sees
        // the full repository path.
        if (!PathUtils.isAncestor(name, this.path, false) || filter != null && !filter.accept(name)) {
            return null;
        }
        // With path "trunk", the name "trunk/a.txt" becomes "a.txt". The min keeps "trunk" itself
        // from indexing past its end, so it gives "".
        return this.path.isEmpty() ? name : name.substring(Math.min(name.length(), this.path.length() + 1));
    }
}
