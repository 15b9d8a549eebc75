/*
 * Unchecked exception whose message starts on a new line with the class name in brackets, for
 * example "[Loader] - bad file".
 */
package exception;

/**
 * Runtime exception whose message is prefixed with the simple name of the given class.
 */
public class ContextException extends RuntimeException {
    public ContextException(final Class clazz, final String message) {
        super(new StringBuilder("\n[")
                      .append(clazz.getSimpleName())
                      .append("] - ")
                      .append(message)
                      .toString()
        );
    }


    public ContextException(
            final Class clazz,
            final String message,
            final Throwable cause
    ) {
        // The cause's message is appended right after the given message with no separator, and the
        // cause is also kept as the exception's cause. A null cause adds nothing to the message.
        super(
            new StringBuilder("\n[")
                      .append(clazz.getSimpleName())
                      .append("] - ")
                      .append(message)
                      .append(cause != null ? cause.getMessage() : "")
                      .toString(),
            cause
        );
    }
}
