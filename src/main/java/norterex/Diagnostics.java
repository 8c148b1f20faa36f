/*
 * Holds one shared debug log on the java.util.logging logger named "norterex", and a check that
 * throws IllegalStateException when its condition is false.
 */
package norterex;

import java.util.logging.Logger;

public final class Diagnostics {
    private static final DebugLog LOG = new DebugLog(Logger.getLogger("norterex"));

    private Diagnostics() {
    }

    public static DebugLog getLog() {
        return LOG;
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("Assertion failed");
        }
    }
}
