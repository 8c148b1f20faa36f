package norterex;

/**
 * Repository paths have no leading '/'; "" is the root.
 */
public final class PathUtils {
    private PathUtils() {
    }

    public static String join(String parent, String child) {
        if (parent.isEmpty()) {
            return child;
        }
        return child.isEmpty() ? parent : parent + "/" + child;
    }

    public static String getParent(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    /**
     * True when ancestor is a directory above path, or path itself unless strict.
     */
    public static boolean isAncestor(String path, String ancestor, boolean strict) {
        if (path.equals(ancestor)) {
            return !strict;
        }
        return ancestor.isEmpty() || path.startsWith(ancestor + "/");
    }
}
