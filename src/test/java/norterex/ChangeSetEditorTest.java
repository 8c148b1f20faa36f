/*
 * Tests commit building against a real Git repository in a temporary folder. Each test starts from
 * a main branch holding old.txt and builds a ChangeSetEditor whose observer collects every commit.
 * It then replays edit calls and reads back trees, parents, messages and the branch tip. The
 * default handler collects full paths in events, so their order can be checked.
 */
package norterex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * r1 adds trunk/a.txt; r2 adds trunk/b.txt and deletes trunk/old.txt, which the branch, the
 * root of trunk, has.
 */
class ChangeSetEditorTest {
    private static final EntryPath TRUNK = new EntryPath("trunk");

    @TempDir
    File dir;
    private Repository repository;
    private ObjectId oldTip;
    /**
     * Filled by the observer in commit order.
     */
    private final List<ObjectRef> commits = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @BeforeEach
    void branchWithOneCommit() throws Exception {
        Git git = Git.init().setDirectory(this.dir).setInitialBranch("main").call();
        Files.writeString(this.dir.toPath().resolve("old.txt"), "O");
        git.add().addFilepattern(".").call();
        // The parent expected for each run's first commit, and the tip a read-only run must leave
        // in place.
        this.oldTip = git.commit().setMessage("old").setAuthor("x", "x@x").call();
        this.repository = git.getRepository();
    }

    private static LogEntry entry(long revision, String... changes) {
        ChangedPathMap map = new ChangedPathMap();
        for (int i = 0; i < changes.length; i += 2) {
            // Changes come in pairs of action and path. An action longer than one letter marks a
            // directory, and nothing is copied. For example, entry(2, "A", "trunk/b.txt", "D",
            // "trunk/old.txt") gives r2 two changes.
            map.put(changes[i + 1], new ChangedPath(revision, changes[i].charAt(0), null, -1, changes[i].length() > 1));
        }
        // Revision n gets author "usern", message "rn" and a date of n × 10^9 ms, so r2 is dated
        // 2000000000 ms.
        return new LogEntry(revision, "user" + revision, new Date(revision * 1000000000L), "r" + revision, map);
    }

    private ChangeSetEditor editor(boolean fullTree, boolean readOnly, ChangeStore store, LogEntry... entries) {
        // fullTree picks the content mode and readOnly decides whether the branch moves; "trunk"
        // is the branch root.
        ChangeSetEditor editor = new ChangeSetEditor(new ObjectWriter(this.repository), new RepositoryAccess(this.repository, "refs/heads/main"),
                fullTree, false, false, false, false, readOnly, store, "trunk", (entry, commit) -> this.commits.add(commit));
        editor.setHandler(this.events::add);
        // With no entries given, r1 and r2 are added in that order.
        for (LogEntry entry : entries.length == 0 ? new LogEntry[] {entry(1, "A", "trunk/a.txt"), entry(2, "A", "trunk/b.txt", "D", "trunk/old.txt")} : entries) {
            editor.addEntry(entry);
        }
        return editor;
    }

    private ChangeSetEditor editor(boolean fullTree, boolean readOnly) {
        return editor(fullTree, readOnly, new ChangeStore());
    }

    /**
     * b.txt first, so r1, suspended while r2 owns it, must be resumed to get a.txt.
     */
    private static void replay(ChangeSetEditor editor) {
        editor.openRootWithTarget(TRUNK, 2);
        editor.addDirectory("b.txt", false, true);
        editor.writeStream(new ByteArrayInputStream("B".getBytes(UTF_8)), 1);
        // An unsupported property leaves no flag in any tree.
        editor.changePropertyValue("svn:eol-style", new SVNPropertyValue());
        editor.closeFileEntry();
        editor.addDirectory("a.txt", false, true);
        // Offset 1 and length 1 of "xAx" store just "A".
        editor.writeBytes("xAx".getBytes(UTF_8), 1, 1);
        // A non-null value marks a.txt executable, hence "*A" in the trees.
        editor.changePropertyValue(PropertyUtils.EXECUTABLE, new SVNPropertyValue());
        editor.closeFileEntry();
        editor.deleteEntry("old.txt");
        editor.finishChanges();
        editor.commitAll();
    }

    /**
     * Each file of the commit's tree with its content, "*" marking an executable one.
     */
    private Map<String, String> files(ObjectRef commit) throws Exception {
        Map<String, String> files = new TreeMap<>();
        try (TreeWalk walk = new TreeWalk(this.repository)) {
            walk.addTree(this.repository.parseCommit(commit.getObjectId()).getTree());
            walk.setRecursive(true);
            while (walk.next()) {
                // "*A" reads as an executable file holding A.
                String mark = walk.getFileMode(0) == FileMode.EXECUTABLE_FILE ? "*" : "";
                files.put(walk.getPathString(), mark + new String(this.repository.open(walk.getObjectId(0)).getBytes(), UTF_8));
            }
        }
        return files;
    }

    private RevCommit commit(int i) throws Exception {
        return this.repository.parseCommit(this.commits.get(i).getObjectId());
    }

    private ObjectId tip() throws Exception {
        return this.repository.resolve("refs/heads/main");
    }

    @Test
    void deltaModeChainsOneCommitPerEntryOverTheBranch() throws Exception {
        replay(editor(false, false));
        assertEquals(2, this.commits.size());
        // r1's commit keeps old.txt from the branch and gains executable a.txt, although the edit
        // wrote a.txt after b.txt.
        assertEquals(Map.of("a.txt", "*A", "old.txt", "O"), files(this.commits.get(0)));
        assertEquals(Map.of("a.txt", "*A", "b.txt", "B"), files(this.commits.get(1)));
        // The commits chain: the first sits on the old tip, and the second on the first.
        assertEquals(this.oldTip, commit(0).getParent(0));
        assertEquals(this.commits.get(0).getObjectId(), commit(1).getParent(0));
        assertEquals("r2", commit(1).getFullMessage());
        assertEquals("user2", commit(1).getAuthorIdent().getName());
        assertEquals(new Date(2000000000L), commit(1).getAuthorIdent().getWhen());
        // Not read-only, so the branch ends at the last commit.
        assertEquals(this.commits.get(1).getObjectId(), tip());
        // Changes are reported by full repository path, in the order the edit made them.
        assertEquals(List.of("trunk/b.txt", "trunk/a.txt", "trunk/a.txt", "trunk/a.txt", "trunk/a.txt", "trunk/old.txt"), this.events);
    }

    @Test
    void fullTreeModeCommitsOnlyWhatTheEditWrote() throws Exception {
        ChangeSetEditor editor = editor(true, false);
        editor.openRootWithTarget(TRUNK, 2);
        editor.addDirectory("a.txt", false, true);
        // applyDelta takes a blob already in the repository instead of bytes.
        editor.applyDelta(new PathSource(new ObjectWriter(this.repository).insertBytes("A".getBytes(UTF_8), 0, 1)));
        editor.closeFileEntry();
        editor.commitAll();
        // Full-tree mode has no old.txt; only files the edit wrote appear, even in r1's commit.
        assertEquals(Map.of("a.txt", "A"), files(this.commits.get(0)));
        assertEquals(Map.of("a.txt", "A"), files(this.commits.get(1)));
        // History still continues from the branch tip.
        assertEquals(this.oldTip, commit(0).getParent(0));
        assertEquals(this.commits.get(1).getObjectId(), tip());
    }

    @Test
    void readOnlyWritesTheChainAndLeavesTheBranch() throws Exception {
        replay(editor(false, true));
        assertEquals(this.commits.get(0).getObjectId(), commit(1).getParent(0));
        assertEquals(Map.of("a.txt", "*A", "b.txt", "B"), files(this.commits.get(1)));
        // Read-only leaves the branch at the old tip.
        assertEquals(this.oldTip, tip());
    }

    @Test
    void commitsTheEntriesThatTouchTheTarget() throws Exception {
        LogEntry elsewhere = entry(3, "A", "branches/x");
        replay(editor(false, true, new ChangeStore(), entry(1, "A", "trunk/a.txt"), entry(2, "A", "trunk/b.txt", "D", "trunk/old.txt"), elsewhere));
        // r3 changes only branches/x, outside trunk, so by default it gets no commit.
        assertEquals(2, this.commits.size());

        this.commits.clear();
        ChangeSetEditor all = editor(false, true, new ChangeStore(), entry(1, "A", "trunk/a.txt"), entry(2, "A", "trunk/b.txt", "D", "trunk/old.txt"), elsewhere);
        all.setIncludeAll(true);
        replay(all);
        // With includeAll set, r3 gets a commit too.
        assertEquals(3, this.commits.size());

        this.commits.clear();
        ChangeSetEditor single = editor(false, false);
        // The target is the file itself, so the bytes go straight to it.
        single.addFileWithTarget(new EntryPath("trunk/b.txt"), "file", 2);
        single.writeBytes("B".getBytes(UTF_8), 0, 1);
        // Switches the target to another full path, so old.txt's content becomes "N".
        single.applyTargetChange(new EntryPath("trunk/old.txt"));
        single.writeBytes("N".getBytes(UTF_8), 0, 1);
        single.commitAll();
        // Both writes belong to r2, so only one commit is made, and it sits on the old tip.
        assertEquals(1, this.commits.size());
        assertEquals(this.oldTip, commit(0).getParent(0));
        assertEquals(Map.of("b.txt", "B", "old.txt", "N"), files(this.commits.get(0)));
    }

    @Test
    void filterAndListenersReachEveryEntry() throws Exception {
        ChangeSetEditor editor = editor(false, false);
        List<String> seen = new ArrayList<>();
        // The filter drops a.txt from both trees, matching on the full path.
        editor.applyFilter(path -> !path.endsWith("a.txt"));
        editor.applyCallback((entry, commit) -> commit.setMessage(entry.getMessage() + "!"));
        editor.applyStatus((entry, status) -> seen.add("status " + entry.getRevision() + " " + status));
        editor.applyHook((entry, tree) -> seen.add("hook " + entry.getRevision()));
        // This handler replaces the default one, so events stays empty.
        editor.applyHandler(seen::add);
        replay(editor);
        assertEquals(Map.of("old.txt", "O"), files(this.commits.get(0)));
        assertEquals(Map.of("b.txt", "B"), files(this.commits.get(1)));
        assertEquals("r1!", commit(0).getFullMessage());
        // Edit events come first. Then, for each entry, the hook fires before its commit and the
        // status after the branch moves.
        assertEquals(List.of("trunk/b.txt", "trunk/a.txt", "trunk/a.txt", "trunk/a.txt", "trunk/a.txt", "trunk/old.txt",
                "hook 1", "status 1 FAST_FORWARD", "hook 2", "status 2 FAST_FORWARD"), seen);
        assertTrue(this.events.isEmpty());
    }

    @Test
    void pathsWithoutAnOwnerFail() {
        List<String> debug = new ArrayList<>();
        Logger logger = Logger.getLogger("norterex");
        // FINE must be enabled for the debug lines to reach the handler.
        logger.setLevel(Level.FINE);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                debug.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        ChangeSetEditor editor = editor(false, false);
        editor.openRootWithTarget(TRUNK, 2);
        // c.txt is in no entry's changes, so it has no owner.
        RepositoryException error = assertThrows(RepositoryException.class, () -> editor.addDirectory("c.txt", false, true));
        assertEquals(ErrorCode.MAYBE_ISSUE4129, error.getErrorCode());
        // The dump names the path, then lists each entry newest first with its action and path,
        // each closed by "======".
        assertEquals(List.of("Cannot find path trunk/c.txt among log entries:", "r2", "A trunk/b.txt", "D trunk/old.txt", "======", "r1", "A trunk/a.txt", "======"), debug);
        // Unsupported properties are dropped before any owner is looked up.
        editor.changePropertyValue("svn:eol-style", null);
        // svn:executable is supported, so it needs an owner and fails.
        assertThrows(RepositoryException.class, () -> editor.changePropertyValue(PropertyUtils.EXECUTABLE, null));
    }

    @Test
    void editorStateFollowsTheOwnerOfTheCurrentPath() throws Exception {
        List<String> closed = new ArrayList<>();
        // Its close only records the call, so the editor's closing of the store can be seen.
        ChangeStore store = new ChangeStore() {
            @Override
            public void close() {
                closed.add("closed");
            }
        };
        ChangeSetEditor editor = editor(false, false, store);
        // The added entries' revisions, in the order added.
        assertArrayEquals(new long[] {1, 2}, editor.getRevisions());
        editor.updateEntry(TRUNK, 0, "", 2);
        editor.addDirectory("a.txt", false, true);
        editor.writeBytes("A".getBytes(UTF_8), 0, 1);
        ObjectRef blob = editor.getCurrentBlob();
        assertEquals(blob, editor.getLatestResult().getBlobs().get("trunk/a.txt"));
        editor.changeDirProperty(PropertyUtils.EXECUTABLE, new SVNPropertyValue());
        // Executable is set and then removed, so a.txt ends as a plain file.
        editor.changePropertyValue(PropertyUtils.EXECUTABLE, null);
        editor.closeFileEntry();
        editor.addDirectory("b.txt", false, true);
        editor.writeBytes("B".getBytes(UTF_8), 0, 1);
        // Full paths map to entry positions: a.txt to r1 at 0, and b.txt to r2 at 1.
        assertEquals(Map.of("trunk/a.txt", 0, "trunk/b.txt", 1), store.getOwners());
        editor.abortFrom();
        // abortFrom dropped b.txt's content, so r2's commit has no b.txt.
        assertNull(editor.getCurrentBlob());
        editor.closeFileEntry();
        editor.commitAll();
        // r2's tree has a.txt from r1 and keeps old.txt, since this edit never deleted it.
        assertEquals(Map.of("a.txt", "A", "old.txt", "O"), files(this.commits.get(1)));
        editor.closeEditor();
        assertEquals(List.of("closed"), closed);
        editor.reset();
        // After reset no entries remain.
        assertEquals(0, editor.getRevisions().length);
    }

    @Test
    void pathRules() {
        assertEquals("a/b", PathUtils.join("a", "b"));
        assertEquals("a", PathUtils.join("", "a"));
        assertEquals("a", PathUtils.join("a", ""));
        assertEquals("a", PathUtils.getParent("a/b"));
        assertEquals("", PathUtils.getParent("a"));
        assertTrue(PathUtils.isAncestor("a/b", "a", true));
        assertTrue(PathUtils.isAncestor("a", "", true));
        assertTrue(PathUtils.isAncestor("a", "a", false));
        assertFalse(PathUtils.isAncestor("a", "a", true));
        // "ab" is not under "a", because the check needs a '/' after the ancestor.
        assertFalse(PathUtils.isAncestor("ab", "a", false));
        assertFalse(PathUtils.isAncestor("a", "a/b", false));
        assertFalse(PropertyUtils.isSupported("svn:eol-style"));
    }
}
