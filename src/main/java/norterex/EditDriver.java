package norterex;

import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Receives the calls of an edit. Paths are relative to the current path, which open and add
 * calls descend into and close calls leave.
 */
public interface EditDriver {
    void setHandler(EventHandler handler);

    void openPath(String part, boolean dirChange, boolean atFront);

    void closeDirectory();

    void addDirectory(String dirPath, boolean dirChange, boolean atFront);

    void closeFileEntry();

    void deleteEntry(String entryPath);

    /**
     * Gives the current path this content.
     */
    void applyBlob(ObjectRef blob);

    ObjectRef getCurrentBlob();

    void finishChanges();

    /**
     * Points the edit at a new target: later paths are relative to it.
     */
    void updateEntry(EntryPath oldTarget, long oldRev, String newPath, long newRev);

    void changePropertyValue(String name, SVNPropertyValue value);

    void changePropertyEntry(String name, SVNPropertyValue value);

    void setUnsupportedFlag(boolean value);

    void closeEditor();

    /**
     * Drops what the edit did to the current path.
     */
    void abortFrom();

    CommitResult getLatestResult();
}
