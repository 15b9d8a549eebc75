/*
 * Declares an empty class whose only member is an empty companion object.
 */
package registry

public class SerialRegistry {

    public companion object
}
