/*
 * Writes the reference of the furniture of the item's configuration. The checker computes it and
 * follows that other reference. When there is none, the token's default is written.
 */
package com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.items;

import com.talrerel.quadenix.core.model.interfaces.ReferencePatternable;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.ReferencePatternChecker;

/** The reference of the furniture of the item's configuration; null outside a configuration. */
public class PatternProductReference extends ReferencePatternItem {
    @Override
    public String apply(final ReferencePatternable reference, final ReferencePatternChecker recursivityChecker) {
        final Configuration configuration = reference.configuration();
        // Two cases fall back to the default: an item outside any configuration, and a
        // configuration with no furniture.
        if (configuration == null || !configuration.hasFurniture()) {
            return defaultValue;
        }
        return recursivityChecker.referenceOf(configuration.furniture());
    }
}
