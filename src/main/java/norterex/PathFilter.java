package norterex;

/**
 * Chooses the repository paths whose changes go into the commits.
 */
public interface PathFilter {
    boolean accept(String path);
}
