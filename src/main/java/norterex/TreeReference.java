package norterex;

/**
 * Names a tree, or anything git takes as one (a commit id, a branch), by its id.
 */
public interface TreeReference {
    String getId();
}
