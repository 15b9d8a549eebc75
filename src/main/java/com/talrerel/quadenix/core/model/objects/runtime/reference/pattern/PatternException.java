package com.talrerel.quadenix.core.model.objects.runtime.reference.pattern;

/** Thrown when a reference computation follows too many other references. */
public class PatternException extends RuntimeException {
    public PatternException(final String message) {
        super(message);
    }
}
