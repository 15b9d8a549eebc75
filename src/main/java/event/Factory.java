/*
 * Declares a keyed factory whose create builds an Output from a Key, plus the exceptions it
 * reports, all tagged with Factory as their context.
 */
package event;

import exception.ContextException;

public interface Factory<Key, Output> {

    Output create(Key key);


    class FactoryException
            extends ContextException {

        public FactoryException(String message) {
            super(Factory.class, message);
        }

        public static final class UnknownKeyException
                extends FactoryException {

            public UnknownKeyException(Object key) {
                // Calls toString on the key, so a null key throws NullPointerException instead of
                // this exception.
                super("The given Key: " + key.toString() + " does not describe a valid constructor");
            }
        }

    }

}
