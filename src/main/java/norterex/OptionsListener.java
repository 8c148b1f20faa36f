package norterex;

import org.eclipse.jgit.lib.CommitBuilder;

/**
 * May change an entry's commit (message, author, committer) before it is written.
 */
public interface OptionsListener {
    void onCommitOptions(LogEntry entry, CommitBuilder commit);
}
