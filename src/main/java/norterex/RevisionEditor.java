package norterex;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * The editor of one log entry: keeps the changes that reach this entry, by full repository path.
 */
@RequiredArgsConstructor
class RevisionEditor implements EditDriver {
    private final ObjectWriter objectWriter;
    private final RepositoryAccess access;
    private final boolean allowCache;
    private final boolean detectRenames;
    private final boolean detectCopies;
    private final boolean ignoreWhitespace;
    private final ChangeCursor cursor;
    @Setter
    private EventHandler handler;
    @Setter
    private boolean unsupportedFlag;
    @Getter
    private CommitResult latestResult = new CommitResult();
    private String target = "";
    private String currentPath = "";

    public void openPath(String part, boolean dirChange, boolean atFront) {
        this.currentPath = PathUtils.join(this.currentPath, part);
        this.cursor.record(fullPath(""));
    }

    public void closeDirectory() {
        this.currentPath = PathUtils.getParent(this.currentPath);
    }

    public void addDirectory(String dirPath, boolean dirChange, boolean atFront) {
        openPath(dirPath, dirChange, atFront);
    }

    public void closeFileEntry() {
        closeDirectory();
    }

    public void deleteEntry(String entryPath) {
        String path = fullPath(entryPath);
        forget(path);
        this.latestResult.getBlobs().put(path, null);
        changed(path);
    }

    public void applyBlob(ObjectRef blob) {
        String path = fullPath("");
        this.latestResult.getBlobs().put(path, blob);
        changed(path);
    }

    /**
     * Null unless this entry has content for the current path.
     */
    public ObjectRef getCurrentBlob() {
        return this.latestResult.getBlobs().get(fullPath(""));
    }

    /**
     * Nothing is pending: each change is kept as it is made.
     */
    public void finishChanges() {
    }

    public void updateEntry(EntryPath oldTarget, long oldRev, String newPath, long newRev) {
        this.target = oldTarget.getPath();
    }

    /**
     * svn:executable set on the current path makes it executable, its removal (a null value)
     * undoes that; other names change nothing.
     */
    public void changePropertyValue(String name, SVNPropertyValue value) {
        if (PropertyUtils.EXECUTABLE.equals(name)) {
            String path = fullPath("");
            this.latestResult.getExecutables().put(path, value != null);
            changed(path);
        }
    }

    public void changePropertyEntry(String name, SVNPropertyValue value) {
        changePropertyValue(name, value);
    }

    /**
     * Drops the changes this editor holds.
     */
    public void closeEditor() {
        this.latestResult = new CommitResult();
    }

    public void abortFrom() {
        forget(fullPath(""));
    }

    private String fullPath(String path) {
        return PathUtils.join(this.target, PathUtils.join(this.currentPath, path));
    }

    private void forget(String path) {
        this.latestResult.getBlobs().keySet().removeIf(p -> PathUtils.isAncestor(p, path, false));
        this.latestResult.getExecutables().keySet().removeIf(p -> PathUtils.isAncestor(p, path, false));
    }

    private void changed(String path) {
        this.cursor.record(path);
        if (this.handler != null) {
            this.handler.onChange(path);
        }
    }
}
