package norterex;

/**
 * Told of each commit made for a log entry.
 */
public interface ChangeObserver {
    void onCommit(LogEntry entry, ObjectRef commit);
}
