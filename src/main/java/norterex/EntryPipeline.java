package norterex;

/**
 * Makes the commit of one log entry from what its editor holds.
 */
interface EntryPipeline extends PathEditor {
    void setLogEntry(LogEntry entry);

    ParentSelector getParentSelector();

    void setParentSelector(ParentSelector selector);

    /**
     * The last commit made; null before the first.
     */
    ObjectRef getResult();

    void applyFilter(PathFilter filter);

    void applyCallback(OptionsListener callback);

    void applyStatus(StatusListener callback);

    void applyHook(HookListener hook);

    void applyHandler(HandlerListener listener);
}
