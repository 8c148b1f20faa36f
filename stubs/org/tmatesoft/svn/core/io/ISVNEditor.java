package org.tmatesoft.svn.core.io;

import java.io.OutputStream;

import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/**
 * Stand-in for the Subversion library's editor interface, which this project does not use: the
 * calls ValidatingEditor makes, in the form it makes them, without checked exceptions.
 */
public interface ISVNEditor {
    void targetRevision(long revision);

    void openRoot(long revision);

    void deleteEntry(String path, long revision);

    void absentDir(String path);

    void absentFile(String path);

    void addDir(String path, String copyFromPath, long copyFromRevision);

    void openDir(String path, long revision);

    void changeDirProperty(String name, SVNPropertyValue value);

    void closeDir();

    void addFile(String path, String copyFromPath, long copyFromRevision);

    void openFile(String path, long revision);

    void changeFileProperty(String path, String name, SVNPropertyValue value);

    void closeFile(String path, String checksum);

    SVNCommitInfo closeEdit();

    void abortEdit();

    void applyTextDelta(String path, String baseChecksum);

    OutputStream textDeltaChunk(String path, SVNDiffWindow window);

    void textDeltaEnd(String path);
}
