/*
 * Wraps an ISVNEditor so that it can also be driven as a PathEditor. Every ISVNEditor call goes
 * straight to the delegate. Of the PathEditor calls, only openRootWithTarget does any work,
 * turning the target path into a chain of openDir calls; addFileWithTarget, applyTargetChange,
 * commitAll and closeEditor do nothing.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class ValidatingEditor implements ISVNEditor, PathEditor {
    private final ISVNEditor delegate;

    public ValidatingEditor(ISVNEditor delegate) {
        this.delegate = delegate;
    }

    public void addFileWithTarget(@NotNull EntryPath path, String action, long currentRevision) {
    }

    // Opens every parent directory of the target path, then the target itself
    @Override
    public void openRootWithTarget(@NotNull EntryPath path, long currentRevision) {
        String s = path.getPath();

        // Example with a/b/c: openDir receives a and a/b here, then a/b/c below. Starting at index
        // 1 keeps a leading slash from producing an empty prefix, and an empty path skips the loop
        // and opens only the empty path.
        for(int i = 1; i < s.length(); ++i) {
            if (s.charAt(i) == '/') {
                openDir(s.substring(0, i), currentRevision);
            }
        }

        openDir(s, currentRevision);
    }

    public void commitAll() {
    }

    public void applyTargetChange(@NotNull EntryPath path) {
    }

    public void targetRevision(long revision) {
        this.delegate.targetRevision(revision);
    }

    public void openRoot(long revision) {
        this.delegate.openRoot(revision);
    }

    public void deleteEntry(@NotNull String path, long revision) {
        this.delegate.deleteEntry(path, revision);
    }

    public void absentDir(@NotNull String path) {
        this.delegate.absentDir(path);
    }

    public void absentFile(@NotNull String path) {
        this.delegate.absentFile(path);
    }

    public void addDir(@NotNull String path, String copyFromPath, long copyFromRevision) {
        this.delegate.addDir(path, copyFromPath, copyFromRevision);
    }

    public void openDir(@NotNull String path, long revision) {
        this.delegate.openDir(path, revision);
    }

    public void changeDirProperty(@NotNull String name, SVNPropertyValue value) {
        this.delegate.changeDirProperty(name, value);
    }

    public void closeDir() {
        this.delegate.closeDir();
    }

    public void addFile(@NotNull String path, String copyFromPath, long copyFromRevision) {
        this.delegate.addFile(path, copyFromPath, copyFromRevision);
    }

    public void openFile(@NotNull String path, long revision) {
        this.delegate.openFile(path, revision);
    }

    public void changeFileProperty(@NotNull String path, @NotNull String name, SVNPropertyValue value) {
        this.delegate.changeFileProperty(path, name, value);
    }

    public void closeFile(@NotNull String path, String checksum) {
        this.delegate.closeFile(path, checksum);
    }

    public SVNCommitInfo closeEdit() {
        return this.delegate.closeEdit();
    }

    public void abortEdit() {
        this.delegate.abortEdit();
    }

    public void applyTextDelta(@NotNull String path, String baseChecksum) {
        this.delegate.applyTextDelta(path, baseChecksum);
    }

    public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow window) {
        return this.delegate.textDeltaChunk(path, window);
    }

    public void textDeltaEnd(@NotNull String path) {
        this.delegate.textDeltaEnd(path);
    }

    /**
     * The delegate is closed through closeEdit; this PathEditor close does nothing to it.
     */
    public void closeEditor() {
    }
}
