// Stand-in for Firebase (com.google.firebase.components): finds registrars by class name.
package com.google.firebase.components;

public final class ComponentDiscovery {
    private ComponentDiscovery() {
    }

    /** Makes the registrar named by the class name. */
    public static ComponentRegistrar a(String className) {
        try {
            Class<?> type = Class.forName(className);
            if (!ComponentRegistrar.class.isAssignableFrom(type)) {
                throw new InvalidRegistrarException(className + " is not a ComponentRegistrar");
            }
            return (ComponentRegistrar) type.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            // Gives null with no log line, whereas Firebase's discovery logs a warning for a class
            // it can't find.
            return null;
        } catch (ReflectiveOperationException e) {
            throw new InvalidRegistrarException("Could not instantiate " + className, e);
        }
    }

    public static final class InvalidRegistrarException extends RuntimeException {
        public InvalidRegistrarException(String message) {
            super(message);
        }

        public InvalidRegistrarException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
