package norterex;

import java.util.Date;

import lombok.Value;

/**
 * One revision of the repository: its number, who made it and when, its message and the paths
 * it changed.
 */
@Value
public class LogEntry {
    long revision;
    String author;
    Date date;
    String message;
    ChangedPathMap changedPaths;
}
