package norterex;

public enum ErrorCode {
    /**
     * A path that no log entry of the edit owns.
     */
    MAYBE_ISSUE4129
}
