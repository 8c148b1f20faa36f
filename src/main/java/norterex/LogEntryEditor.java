/*
 * Couples one log entry with its own RevisionEditor and PathEntryEditor pipeline, built from the
 * owning ChangeSetEditor's settings and its shared cursor and handler. The owner sends edit calls
 * to the editor and commit-level calls to the pipeline. A suspension counter and an active flag
 * decide whether this entry takes part in a call.
 */
package norterex;

class LogEntryEditor {
    private EditDriver editor;
    private EntryPipeline pipeline;
    private LogEntry logEntry;
    private int suspendCount;
    private boolean active;
    final ChangeSetEditor owner;

    public LogEntryEditor(ChangeSetEditor owner, LogEntry entry) {
        this.owner = owner;
        this.editor = new RevisionEditor(owner.objectWriter, owner.context, owner.allowCache, owner.detectRenames, owner.detectCopies, owner.ignoreWhitespace, owner.cursor);
        this.editor.setHandler(owner.handler);
        ParentSelector selector;
        // fullTree picks FULL_TREE with NewContentWriter; otherwise DELTA with DeltaContentWriter.
        if (owner.fullTree) {
            selector = ParentSelector.FULL_TREE;
        } else {
            selector = ParentSelector.DELTA;
        }

        ContentWriter content;
        if (owner.fullTree) {
            content = new NewContentWriter(this.editor, owner.objectWriter, owner.context, owner.path);
        } else {
            content = new DeltaContentWriter(this.editor, owner.objectWriter, owner.context, owner.path);
        }

        this.pipeline = new PathEntryEditor(this.editor, owner.objectWriter, owner.context, selector, content, owner.readOnly, owner.observer);
        this.pipeline.setLogEntry(entry);
        this.suspendCount = 0;
        this.logEntry = entry;
        this.active = true;
    }

    public long getRevision() {
        return this.logEntry.getRevision();
    }

    public LogEntry getLogEntry() {
        return this.logEntry;
    }

    public EditDriver getEditor() {
        return this.editor;
    }

    public EntryPipeline getPipeline() {
        return this.pipeline;
    }

    /**
     * Skipped while suspended at least once or while deactivated. The two are independent, so
     * reactivating leaves pending suspensions in place.
     */
    public boolean isSkipped() {
        return this.suspendCount > 0 || !this.active;
    }

    /**
     * Each call must be paired with a resume; the owner suspends on opens and resumes on the
     * matching closes.
     */
    public void suspend() {
        ++this.suspendCount;
    }

    public void resume() {
        --this.suspendCount;
    }

    public void setActive(boolean value) {
        this.active = value;
    }
}
