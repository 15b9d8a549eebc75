package com.talrerel.quadenix.core.model.interfaces;

import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ModuleManager;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.ReferencePatternChecker;

/** An item whose reference may be built from a reference pattern. */
public interface ReferencePatternable {
    String reference();

    String internalReference();

    boolean hasReferencePattern();

    /** The reference, built from the pattern when asked; the checker stops pattern recursion. */
    String reference(boolean usePattern, ReferencePatternChecker checker);

    /** The configuration the item is in; null outside one. */
    Configuration configuration();

    /** The module manager of the item's module; null when the item is in no module. */
    ModuleManager moduleManager();
}
