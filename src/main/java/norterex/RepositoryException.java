/*
 * A checked exception that carries an ErrorCode alongside its message.
 */
package norterex;

import lombok.Getter;

@Getter
public class RepositoryException extends Exception {
    private final ErrorCode errorCode;

    public RepositoryException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
