/*
 * Holds a piece of plain pattern text and writes it unchanged for any item, with no use of the
 * item or the checker.
 */
package com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.items;

import com.talrerel.quadenix.core.model.interfaces.ReferencePatternable;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.ReferencePatternChecker;

/** Plain text of a pattern, written as it is. */
public class PatternText extends ReferencePatternItem {
    /**
     * A null text would add nothing to the reference, because the manager appends only values that
     * are not null.
     */
    private final String text;

    public PatternText(final String text) {
        this.text = text;
    }

    @Override
    public String apply(final ReferencePatternable reference, final ReferencePatternChecker recursivityChecker) {
        return text;
    }
}
