package norterex;

import java.util.logging.Logger;

import lombok.RequiredArgsConstructor;

/**
 * Writes debug lines to a java.util.logging logger, at level FINE.
 */
@RequiredArgsConstructor
public class DebugLog {
    private final Logger logger;

    public void debug(String message) {
        this.logger.fine(message);
    }
}
