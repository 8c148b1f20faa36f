package norterex;

import org.eclipse.jgit.lib.RefUpdate;

/**
 * Told how moving the branch to an entry's commit went; not called when read-only.
 */
public interface StatusListener {
    void onStatus(LogEntry entry, RefUpdate.Result status);
}
