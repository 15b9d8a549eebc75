/*
 * Writes the item's own reference without its pattern. The item's pattern holds this very token,
 * so asking for the patterned reference would lead back to it.
 */
package com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.items;

import com.talrerel.quadenix.core.model.interfaces.ReferencePatternable;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.ReferencePatternChecker;

/** The item's own reference, without its pattern. */
public class PatternSelfReference extends ReferencePatternItem {
    @Override
    public String apply(final ReferencePatternable reference, final ReferencePatternChecker recursivityChecker) {
        return recursivityChecker.referenceWithoutPatternOf(reference);
    }
}
