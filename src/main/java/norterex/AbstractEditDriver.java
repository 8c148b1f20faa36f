package norterex;

/**
 * An edit driver that starts and commits its own edit.
 */
public abstract class AbstractEditDriver implements PathEditor {
}
