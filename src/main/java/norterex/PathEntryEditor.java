/*
 * Makes one commit per commitAll from the changes the shared EditDriver holds. The content writer
 * turns those changes into a tree, the parent selector picks parents from the branch tip, and the
 * log entry supplies message, author and date. The target calls only redirect the driver and read
 * the entry's revision, so setLogEntry must come before them. Each listener stays null, and is
 * skipped, until its apply method sets it.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RefUpdate;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Makes the commit of one log entry: its editor's changes, written by the content writer, with
 * the parents the selector gives and the entry's message, author and date; unless read-only, the
 * branch then moves to it.
 */
class PathEntryEditor implements EntryPipeline {
    private final EditDriver editor;
    private final ObjectWriter objectWriter;
    private final RepositoryAccess access;
    @Getter
    @Setter
    private ParentSelector parentSelector;
    private final ContentWriter content;
    private final boolean readOnly;
    private final ChangeObserver observer;
    @Setter
    private LogEntry logEntry;
    @Getter
    private ObjectRef result;
    private PathFilter filter;
    private OptionsListener options;
    private StatusListener status;
    private HookListener hook;

    PathEntryEditor(EditDriver editor, ObjectWriter objectWriter, RepositoryAccess access, ParentSelector parentSelector, ContentWriter content, boolean readOnly, ChangeObserver observer) {
        this.editor = editor;
        this.objectWriter = objectWriter;
        this.access = access;
        this.parentSelector = parentSelector;
        this.content = content;
        this.readOnly = readOnly;
        this.observer = observer;
    }

    /**
     * Points the editor at the target, with this entry's revision.
     */
    public void openRootWithTarget(@NotNull EntryPath path, long revision) {
        // Passes the entry's revision as the old revision and the caller's revision as the new
        // one.
        this.editor.updateEntry(path, this.logEntry.getRevision(), path.getPath(), revision);
    }

    public void addFileWithTarget(@NotNull EntryPath path, String kind, long revision) {
        openRootWithTarget(path, revision);
    }

    public void applyTargetChange(@NotNull EntryPath path) {
        openRootWithTarget(path, this.logEntry.getRevision());
    }

    public void changeDirProperty(@NotNull String name, SVNPropertyValue value) {
        this.editor.changePropertyEntry(name, value);
    }

    public void closeEditor() {
        this.editor.closeEditor();
    }

    @SneakyThrows
    public void commitAll() {
        // The tip is read once and used twice: as the base for the parents, and as the expected
        // old value of the ref update. If the branch moves in between, the update reports a
        // failure instead of overwriting it.
        ObjectRef head = this.access.getHead();
        // The previous commit, result, goes in as head. DELTA ignores it and takes only the tip.
        List parents = this.parentSelector.selectCommit(head, this.result, Collections.singletonList(this.access.getBranch()));
        ObjectId tree = this.content.writeTree(this.filter);
        if (this.hook != null) {
            this.hook.beforeCommit(this.logEntry, tree);
        }
        // Author and committer are both the entry's author, with an empty email, at the entry's
        // date in UTC.
        PersonIdent author = new PersonIdent(this.logEntry.getAuthor(), "", this.logEntry.getDate(), TimeZone.getTimeZone("UTC"));
        CommitBuilder commit = new CommitBuilder();
        commit.setTreeId(tree);
        for (Object parent : parents) {
            commit.addParentId(ObjectRef.toObjectId((ObjectRef) parent));
        }
        commit.setAuthor(author);
        commit.setCommitter(author);
        commit.setMessage(this.logEntry.getMessage());
        // Options run after every default is set, so they can override any of them.
        if (this.options != null) {
            this.options.onCommitOptions(this.logEntry, commit);
        }
        ObjectId id = this.objectWriter.getInserter().insert(commit);
        // Makes the inserted tree and commit available before the branch is pointed at them.
        this.objectWriter.getInserter().flush();
        this.result = ObjectRef.fromObjectId(id);
        // The observer is told of the commit whether or not the branch moves.
        if (this.observer != null) {
            this.observer.onCommit(this.logEntry, this.result);
        }
        if (!this.readOnly) {
            RefUpdate update = this.access.getRepository().updateRef(this.access.getBranch());
            update.setNewObjectId(id);
            // On a new branch the zero id is expected, which JGit takes to mean the ref must not
            // exist yet.
            update.setExpectedOldObjectId(head == null ? ObjectId.zeroId() : ObjectRef.toObjectId(head));
            update.setRefLogMessage("commit: r" + this.logEntry.getRevision(), false);
            RefUpdate.Result updated = update.update();
            if (this.status != null) {
                this.status.onStatus(this.logEntry, updated);
            }
        }
    }

    public void applyFilter(PathFilter filter) {
        this.filter = filter;
    }

    public void applyCallback(OptionsListener callback) {
        this.options = callback;
    }

    public void applyStatus(StatusListener callback) {
        this.status = callback;
    }

    public void applyHook(HookListener hook) {
        this.hook = hook;
    }

    public void applyHandler(HandlerListener listener) {
        this.editor.setHandler(listener);
    }
}
