package norterex;

/**
 * The properties that reach the commits; the rest are dropped.
 */
public final class PropertyUtils {
    public static final String EXECUTABLE = "svn:executable";

    private PropertyUtils() {
    }

    public static boolean isSupported(String name) {
        return EXECUTABLE.equals(name);
    }
}
