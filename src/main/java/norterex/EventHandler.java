package norterex;

/**
 * Told of each change an entry's editor takes, by full repository path.
 */
public interface EventHandler {
    void onChange(String path);
}
