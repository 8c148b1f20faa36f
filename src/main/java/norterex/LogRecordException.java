package norterex;

/**
 * No log entry owns the path an operation needs.
 */
public class LogRecordException extends Exception {
    public LogRecordException(String message) {
        super(message);
    }
}
