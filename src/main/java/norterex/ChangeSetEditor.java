/*
 * Fans one stream of tree-edit calls out to one LogEntryEditor per log entry, then turns the
 * entries into commits. Edit calls build a current path below the current target, and findIndex
 * maps it to the last entry in the list whose changed paths contain it or its nearest listed
 * ancestor. Many calls then reach only that owning entry and the entries after it. Opening or
 * adding a directory suspends the entries that must not see it, and the matching close resumes
 * them. The shared ChangeCursor holds the owning position while a call is forwarded and -1
 * otherwise, and commitAll chains each committed entry onto the previous commit.
 */
package norterex;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

public class ChangeSetEditor extends AbstractEditDriver implements EditDriver {
    /**
     * The settings fields are package-visible because LogEntryEditor reads them when it builds
     * each entry's editor, content writer and pipeline.
     */
    final ObjectWriter objectWriter;
    final RepositoryAccess context;
    final boolean fullTree;
    final boolean allowCache;
    final boolean detectRenames;
    final boolean detectCopies;
    final boolean ignoreWhitespace;

    final boolean readOnly;
    final String path;
    final ChangeObserver observer;
    /**
     * Kept in the order commitAll commits them. findChange scans from the end, so when several
     * entries changed the same path, the later one in the list owns it. Positions in this list are
     * what findIndex returns and what the cursor holds.
     */
    private final ArrayList<LogEntryEditor> entries;
    /**
     * Path below currentTarget. openPath and addDirectory extend it and the close calls trim it;
     * an empty string means the root, which is what isAtRoot tests. Relative lookups join it onto
     * currentTarget.
     */
    private String currentPath;
    /**
     * Set by openRootWithTarget, addFileWithTarget and updateEntry. A relative findIndex with more
     * than one entry reads it, so one of these calls must come before any edit call that looks up
     * an owner.
     */
    private EntryPath currentTarget;
    /**
     * Created over the store and shared with every RevisionEditor built by LogEntryEditor. While a
     * call is forwarded it holds the owning position, afterwards -1, and commitAll clears it
     * before each entry.
     */
    final ChangeCursor cursor;
    /**
     * When true, commitAll commits every non-skipped entry without consulting matchesFilter.
     */
    private boolean includeAll;
    /**
     * Read by each LogEntryEditor constructor, so it reaches only the entries added after
     * setHandler.
     */
    EventHandler handler;

    public ChangeSetEditor(ObjectWriter objectWriter, RepositoryAccess access, boolean fullTree, boolean allowCache, boolean detectRenames, boolean detectCopies, boolean ignoreWhitespace, boolean readOnly, ChangeStore store, String path, ChangeObserver observer) {
        this.objectWriter = objectWriter;
        this.context = access;
        this.allowCache = allowCache;
        this.detectRenames = detectRenames;
        this.detectCopies = detectCopies;
        this.ignoreWhitespace = ignoreWhitespace;
        this.readOnly = readOnly;
        this.path = path;
        this.observer = observer;
        this.cursor = new ChangeCursor(store);
        this.entries = new ArrayList<>();
        this.currentPath = "";
        this.fullTree = fullTree;
        this.includeAll = false;
    }

    public void openPath(String part, boolean dirChange, boolean atFront) {
        this.currentPath = PathUtils.join(this.currentPath, part);
        Iterator<LogEntryEditor> iterator;
        LogEntryEditor entry;
        // Not at the front: no owner lookup is made. Every active entry follows the open, and each
        // already skipped entry gets one more suspension, so the matching close brings its count
        // back to where it was.
        if (!atFront) {
            iterator = this.entries.iterator();

            while (iterator.hasNext()) {
                entry = iterator.next();
                if (entry.isSkipped()) {
                    entry.suspend();
                } else {
                    entry.getEditor().openPath(part, dirChange, atFront);
                }
            }
        } else {
            // Example with entries r10, r11 and r12, where the joined path was last changed in
            // r11: the index is 1, so r10 is suspended while r11 and r12 receive openPath with the
            // cursor at 1, and closeDirectory later resumes r10.
            int index = this.findIndex(this.currentPath, true);
            if (index == -1) {
                index = 0;
            }

            int idx;
            for (idx = 0; idx < this.entries.size(); ++idx) {
                entry = this.entries.get(idx);
                // One suspension per entry, even when both conditions hold, which keeps it
                // balanced against the single resume in the matching close.
                if (entry.isSkipped() || idx < index) {
                    entry.suspend();
                }
            }

            // The owning position is visible to the forwarded editors only for the length of this
            // loop and is reset to -1 right after.
            this.cursor.setIndex(index);

            for (idx = index; idx < this.entries.size(); ++idx) {
                entry = this.entries.get(idx);
                if (!entry.isSkipped()) {
                    entry.getEditor().openPath(part, dirChange, atFront);
                }
            }

            this.cursor.setIndex(-1);

        }
    }

    /**
     * Entries that are skipped here include those suspended by the matching open; they never saw
     * that open, so they are resumed instead of closed. A count above one leaves the entry
     * skipped.
     */
    public void closeDirectory() {
        this.currentPath = PathUtils.getParent(this.currentPath);
        Iterator<LogEntryEditor> iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            LogEntryEditor entry = iterator.next();
            if (entry.isSkipped()) {
                entry.resume();
            } else {
                entry.getEditor().closeDirectory();
            }
        }

    }

    /**
     * Same owner lookup and suspension as openPath at the front, so a closeDirectory has to follow
     * to resume the entries suspended here.
     */
    public void addDirectory(String dirPath, boolean dirChange, boolean atFront) {
        this.currentPath = PathUtils.join(this.currentPath, dirPath);

        int index = this.findIndex(this.currentPath, true);
        if (index == -1) {
            index = 0;
        }

        int idx;
        LogEntryEditor entry;
        for (idx = 0; idx < this.entries.size(); ++idx) {
            entry = this.entries.get(idx);
            if (entry.isSkipped() || idx < index) {
                entry.suspend();
            }
        }

        this.cursor.setIndex(index);

        for (idx = index; idx < this.entries.size(); ++idx) {
            entry = this.entries.get(idx);
            if (!entry.isSkipped()) {
                entry.getEditor().addDirectory(dirPath, dirChange, atFront);
            }
        }

        this.cursor.setIndex(-1);
    }

    /**
     * Counterpart of closeDirectory for file entries: currentPath is trimmed and the suspensions
     * are undone in the same way.
     */
    public void closeFileEntry() {
        this.currentPath = PathUtils.getParent(this.currentPath);
        Iterator<LogEntryEditor> iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            LogEntryEditor entry = iterator.next();
            if (entry.isSkipped()) {
                entry.resume();
            } else {
                entry.getEditor().closeFileEntry();
            }
        }

    }

    /**
     * Looks up the deleted path itself rather than currentPath and forwards from its owner onward.
     * Unlike open and add, it changes neither currentPath nor any suspension count.
     */
    public void deleteEntry(String entryPath) {
        int index = this.findIndex(PathUtils.join(this.currentPath, entryPath), true);
        this.cursor.setIndex(index);

        for (int pos = index; pos < this.entries.size(); ++pos) {
            LogEntryEditor entry = this.entries.get(pos);
            if (!entry.isSkipped()) {
                entry.getEditor().deleteEntry(entryPath);
            }
        }

        this.cursor.setIndex(-1);
    }

    /**
     * Reaches every active entry, with no owner lookup and no cursor position.
     */
    public void applyBlob(ObjectRef blob) {
        Iterator<LogEntryEditor> iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            LogEntryEditor entry = iterator.next();
            if (!entry.isSkipped()) {
                entry.getEditor().applyBlob(blob);
            }
        }

    }

    /**
     * The delta's blob goes to every entry from the owner of currentPath onward, skipped or not,
     * without setting the cursor.
     */
    public void applyDelta(PathSource delta) {
        int index = this.findIndex(this.currentPath, true);

        while (index < this.entries.size()) {
            LogEntryEditor entry = this.entries.get(index);
            entry.getEditor().applyBlob(delta.getBlob());
            ++index;
        }

    }

    /**
     * Only the owning entry's editor is asked.
     */
    public ObjectRef getCurrentBlob() {
        int index = this.findIndex(this.currentPath, true);
        return index == -1 ? null : this.entries.get(index).getEditor().getCurrentBlob();
    }

    public void finishChanges() {
        Iterator<LogEntryEditor> iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            LogEntryEditor entry = iterator.next();
            if (!entry.isSkipped()) {
                entry.getEditor().finishChanges();
            }
        }

    }

    /**
     * The bytes are stored once through objectWriter, and the single resulting blob is handed to
     * the owner and to every later entry, so they all refer to one object.
     */
    public void writeBytes(byte[] bytes, int offset, int length) {
        int index = this.findIndex(this.currentPath, true);
        ObjectRef blob = this.objectWriter.insertBytes(bytes, offset, length);

        for (int pos = index; pos < this.entries.size(); ++pos) {
            this.entries.get(pos).getEditor().applyBlob(blob);
        }

    }

    /**
     * Same as writeBytes, for a stream of the given length.
     */
    public void writeStream(InputStream inputStream, long length) {
        int index = this.findIndex(this.currentPath, true);
        ObjectRef blob = this.objectWriter.insertStream(inputStream, length);

        for (int pos = index; pos < this.entries.size(); ++pos) {
            this.entries.get(pos).getEditor().applyBlob(blob);
        }

    }

    public boolean isAtRoot() {
        return this.currentPath.length() == 0;
    }

    /**
     * Reaches every entry, skipped or not. Each entry gets its own revision in place of oldRev, so
     * the caller's oldRev is never passed on.
     */
    public void updateEntry(EntryPath oldTarget, long oldRev, String newPath, long newRev) {
        this.currentTarget = oldTarget;
        Iterator<LogEntryEditor> iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            LogEntryEditor entry = iterator.next();
            entry.getEditor().updateEntry(oldTarget, entry.getRevision(), newPath, newRev);
        }

    }

    /**
     * Property names that PropertyUtils does not support are dropped without error. A supported
     * one goes to the owner of currentPath and to every later entry, and findIndex throws if it
     * cannot resolve an owner.
     */
    @SneakyThrows
    public void changePropertyValue(String name, SVNPropertyValue value) {
        if (PropertyUtils.isSupported(name)) {
            int index = this.findIndex(this.currentPath, true);
            if (index == -1) {
                throw new LogRecordException("Cannot find log record for property changing operation");
            }

            this.cursor.setIndex(index);

            for (int pos = index; pos < this.entries.size(); ++pos) {
                this.entries.get(pos).getEditor().changePropertyValue(name, value);
            }

            this.cursor.setIndex(-1);

        }
    }

    /**
     * Same owner-and-later fan-out as changePropertyValue, calling changePropertyEntry on each
     * editor.
     */
    @SneakyThrows
    public void changePropertyEntry(String name, SVNPropertyValue value) {
        if (PropertyUtils.isSupported(name)) {
            int index = this.findIndex(this.currentPath, true);
            if (index == -1) {
                throw new LogRecordException("Cannot find log record for property changing operation");
            }

            this.cursor.setIndex(index);

            for (int pos = index; pos < this.entries.size(); ++pos) {
                this.entries.get(pos).getEditor().changePropertyEntry(name, value);
            }

            this.cursor.setIndex(-1);

        }
    }

    /**
     * Always throws. setIncludeAll calls this method on each entry's own editor, not on this
     * class.
     */
    public void setUnsupportedFlag(boolean value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Every entry's editor is closed, skipped or not, and the shared cursor is closed last.
     */
    @Override
    public void closeEditor() {
        Iterator<LogEntryEditor> iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            LogEntryEditor entry = iterator.next();
            entry.getEditor().closeEditor();
        }

        this.cursor.close();
    }

    /**
     * Aborts the owner of currentPath and every later entry and leaves earlier entries untouched.
     */
    public void abortFrom() {
        int index = this.findIndex(this.currentPath, true);

        while (index < this.entries.size()) {
            LogEntryEditor entry = this.entries.get(index);
            entry.getEditor().abortFrom();
            ++index;
        }

    }

    /**
     * Returns the result of the owner of currentPath only.
     */
    public CommitResult getLatestResult() {
        int index = this.findIndex(this.currentPath, true);
        return this.entries.get(index).getEditor().getLatestResult();
    }

    /**
     * Starts a new edit. It records the target for later relative lookups and reactivates every
     * entry, which undoes an earlier addFileWithTarget that left only one entry active.
     */
    @Override
    public void openRootWithTarget(@NotNull EntryPath target, long revision) {
        if (target == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else {
            this.currentTarget = target;
            Iterator<LogEntryEditor> iterator = this.entries.iterator();

            while (iterator.hasNext()) {
                LogEntryEditor entry = iterator.next();
                entry.setActive(true);
                entry.getPipeline().openRootWithTarget(target, revision);
            }

        }
    }

    /**
     * currentTarget is assigned before findIndex because the relative lookup of the empty path
     * joins onto it, so the index found is the owner of the target path itself.
     */
    @Override
    public void addFileWithTarget(@NotNull EntryPath path, String kind, long revision) {
        if (path == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else {
            this.currentTarget = path;
            int index = this.findIndex("", true);

            Iterator<LogEntryEditor> iterator;
            // only the entry owning the root stays active
            LogEntryEditor entry;
            iterator = this.entries.iterator();

            while (iterator.hasNext()) {
                entry = iterator.next();
                entry.setActive(false);
            }

            entry = this.entries.get(index);
            entry.setActive(true);
            entry.getPipeline().addFileWithTarget(path, kind, revision);

        }
    }

    /**
     * Example with r10, r11 and r12 all passing the filter: r10 commits with its own parent
     * selector and gives C10, r11 is committed onto C10, and r12 onto C11. A skipped or
     * filtered-out entry leaves the chain on the last commit made.
     */
    @Override
    public void commitAll() {
        ObjectRef parent = null;

        LogEntryEditor entry;
        for (Iterator<LogEntryEditor> iterator = this.entries.iterator(); iterator.hasNext(); ) {
            entry = iterator.next();
            // Cleared before every entry, whether or not that entry is committed.
            this.cursor.clear();
            if (!entry.isSkipped() && (this.includeAll || this.matchesFilter(this.currentTarget, entry))) {
                EntryPipeline pipeline = entry.getPipeline();
                ParentSelector selector = pipeline.getParentSelector();
                // chain each revision onto the commit created for the previous one
                if (parent != null) {
                    pipeline.setParentSelector(new FixedCommitSelector(this, ObjectRef.toObjectId(parent)));
                }

                pipeline.commitAll();
                if (parent != null) {
                    // The entry's own selector is restored after the commit, so the fixed parent
                    // applies to this one commit only.
                    pipeline.setParentSelector(selector);
                }

                parent = pipeline.getResult();
                // The next committed entry uses this result as its parent.
                Diagnostics.assertTrue(parent != null);
            }
        }

    }

    @Override
    public void applyTargetChange(@NotNull EntryPath path) {
        if (path == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else {
            // The path is looked up as given, not joined onto currentTarget.
            int index = this.findIndex(path.getPath(), false);
            LogEntryEditor entry = this.entries.get(index);
            entry.getPipeline().applyTargetChange(path);
        }
    }

    @Override
    public void changeDirProperty(@NotNull String path, SVNPropertyValue value) {
        if (path == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else {
            Iterator<LogEntryEditor> iterator = this.entries.iterator();

            while (iterator.hasNext()) {
                LogEntryEditor entry = iterator.next();
                entry.getPipeline().changeDirProperty(path, value);
            }

        }
    }

    /**
     * Drops all entries and clears the cursor. The settings, currentPath and currentTarget are
     * kept.
     */
    public void reset() {
        this.clearCursor();
        this.entries.clear();
    }

    /**
     * The new wrapper reads the construction settings and the current handler at this point, so
     * setHandler must come first if it is to reach this entry.
     */
    public void addEntry(LogEntry item) {
        LogEntryEditor entry = new LogEntryEditor(this, item);
        this.entries.add(entry);
    }

    public void clearCursor() {
        this.cursor.clear();
    }

    /**
     * One revision per entry, in list order.
     */
    public long[] getRevisions() {
        long[] revs = new long[this.entries.size()];

        for (int i = 0; i < this.entries.size(); ++i) {
            LogEntryEditor entry = this.entries.get(i);
            revs[i] = entry.getRevision();
        }

        return revs;
    }

    /**
     * An empty target matches every entry. Otherwise an entry matches as soon as one of its
     * changed paths passes isAncestor(name, target, false), or passes isAncestor(target, name,
     * true) and is a directory change. If no path qualifies, the result is false.
     */
    private boolean matchesFilter(EntryPath path, LogEntryEditor entry) {
        String val = path.getPath();
        if (val.length() == 0) {
            return true;
        } else {
            ChangedPathMap map = entry.getLogEntry().getChangedPaths();
            Set<String> set = map.getPaths();
            Iterator<String> iterator = set.iterator();

            String name;
            // The loop moves on to the next path unless the target-over-name check holds and the
            // change is a directory; in that case it leaves the loop for the true below.
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                name = iterator.next();
                if (PathUtils.isAncestor(name, val, false)) {
                    return true;
                }
            } while (!PathUtils.isAncestor(val, name, true) || !map.getChange(name).isDirectory());

            return true;
        }
    }

    @SneakyThrows
    private int findIndex(String s, boolean relative) {
        if (this.entries.size() == 1) {
            return 0;
        } else {
            if (relative) {
                s = PathUtils.join(this.currentTarget.getPath(), s);
            }

            if (s.length() == 0) {
                return 0;
            } else {
                ChangedPath change = this.findChange(s);
                if (change == null) {
                    String parent = PathUtils.getParent(s);

                    // Ancestors are tried nearest first. The walk stops at the first one that some
                    // entry lists, or once getParent returns an empty string.
                    do {
                        change = this.findChange(parent);
                        if (change != null) {
                            break;
                        }

                        parent = PathUtils.getParent(parent);
                    } while (parent.length() > 0);
                }

                if (change == null) {
                    DebugLog log = Diagnostics.getLog();
                    log.debug("Cannot find path " + s + " among log entries:");

                    LogEntry current;
                    ChangedPathMap changes;
                    Iterator<String> iterator;
                    String changedPath;
                    ChangedPath pathChange;
                    // When the path cannot be resolved, every entry is logged, last entry first,
                    // with each changed path as its action and path and, for copies, the source
                    // path and revision. RepositoryException is then raised instead of returning a
                    // position.
                    for (int i = this.entries.size() - 1; i >= 0; --i) {
                        current = this.entries.get(i).getLogEntry();
                        log.debug("r" + current.getRevision());
                        changes = current.getChangedPaths();
                        iterator = changes.getPaths().iterator();

                        while (iterator.hasNext()) {
                            changedPath = iterator.next();
                            pathChange = changes.getChange(changedPath);
                            StringBuilder value = new StringBuilder();
                            value.append(pathChange.getAction());
                            value.append(' ');
                            value.append(changedPath);
                            if (pathChange.hasCopyFrom()) {
                                value.append(" from ");
                                value.append(pathChange.getCopyFromPath());
                                value.append(':');
                                value.append(pathChange.getCopyFromRevision());
                            }

                            log.debug(value.toString());
                        }

                        log.debug("======");
                    }

                    throw new RepositoryException(ErrorCode.MAYBE_ISSUE4129, "Cannot find " + s + " among log entries");
                } else {
                    return this.indexOfChange(change);
                }
            }
        }
    }

    /**
     * Maps a change back to a list position by revision. The first entry with that revision wins,
     * and a revision that is not in the list raises InternalError.
     */
    private int indexOfChange(@NotNull ChangedPath change) {
        if (change == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else {
            long revision = change.getRevision();

            for (int pos = 0; pos < this.entries.size(); ++pos) {
                LogEntryEditor entry = this.entries.get(pos);
                if (entry.getRevision() == revision) {
                    return pos;
                }
            }

            throw new InternalError("Change with revision " + change.getRevision() + " is not present among the revisions");
        }
    }

    @Nullable
    private ChangedPath findChange(String path) {
        // Scans from the last entry backwards and matches only the exact path, returning null when
        // no entry lists it.
        for (int pos = this.entries.size() - 1; pos >= 0; --pos) {
            LogEntryEditor entry = this.entries.get(pos);
            LogEntry item = entry.getLogEntry();
            ChangedPathMap map = item.getChangedPaths();
            ChangedPath change = map.getChange(path);
            if (change != null) {
                return change;
            }
        }

        return null;
    }

    public void setHandler(EventHandler handler) {
        this.handler = handler;
    }

    /**
     * Besides setting the commit-filter flag, pushes the same value into the editor of each entry
     * that already exists.
     */
    public void setIncludeAll(boolean on) {
        this.includeAll = on;

        LogEntryEditor entry;
        // The call sits in the for-update clause, so it runs after the body has fetched each
        // entry.
        for (Iterator<LogEntryEditor> iterator = this.entries.iterator(); iterator.hasNext(); entry.getEditor().setUnsupportedFlag(on)) {
            entry = iterator.next();
        }

    }

    /**
     * This method and the apply methods below pass one listener to every entry's pipeline, skipped
     * or not, so they affect only entries that have already been added.
     */
    public void applyFilter(@NotNull PathFilter filter) {
        if (filter == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else {
            Iterator<LogEntryEditor> iterator = this.entries.iterator();

            while (iterator.hasNext()) {
                LogEntryEditor entry = iterator.next();
                entry.getPipeline().applyFilter(filter);
            }

        }
    }

    public void applyCallback(@NotNull OptionsListener callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else {
            Iterator<LogEntryEditor> iterator = this.entries.iterator();

            while (iterator.hasNext()) {
                LogEntryEditor entry = iterator.next();
                entry.getPipeline().applyCallback(callback);
            }

        }
    }

    public void applyStatus(@NotNull StatusListener callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else {
            Iterator<LogEntryEditor> iterator = this.entries.iterator();

            while (iterator.hasNext()) {
                LogEntryEditor entry = iterator.next();
                entry.getPipeline().applyStatus(callback);
            }

        }
    }

    /**
     * Unlike the apply methods above, the hook and handler setters forward null without a check.
     */
    public void applyHook(HookListener hook) {
        Iterator<LogEntryEditor> iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            LogEntryEditor entry = iterator.next();
            entry.getPipeline().applyHook(hook);
        }

    }

    public void applyHandler(HandlerListener listener) {
        Iterator<LogEntryEditor> iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            LogEntryEditor entry = iterator.next();
            entry.getPipeline().applyHandler(listener);
        }

    }
}
