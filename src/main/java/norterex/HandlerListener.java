package norterex;

/**
 * An event handler put on entries already added, in place of the one they were built with.
 */
public interface HandlerListener extends EventHandler {
}
