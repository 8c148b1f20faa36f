package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * The calls that start an edit on a target path and commit it.
 */
public interface PathEditor {
    void openRootWithTarget(@NotNull EntryPath path, long revision);

    void addFileWithTarget(@NotNull EntryPath path, String kind, long revision);

    void commitAll();

    /**
     * Makes this full path the target.
     */
    void applyTargetChange(@NotNull EntryPath path);

    void changeDirProperty(@NotNull String name, SVNPropertyValue value);

    void closeEditor();
}
