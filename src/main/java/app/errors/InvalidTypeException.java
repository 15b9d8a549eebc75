package app.errors;

/** An object is not of the type that the code needs. */
public class InvalidTypeException extends IllegalArgumentException {
    public InvalidTypeException(String message) {
        super(message);
    }

    /** The user of the object and the type it needs. */
    public InvalidTypeException(Class<?> user, Class<?> expected) {
        super(user.getSimpleName() + " needs a " + expected.getSimpleName());
    }
}
