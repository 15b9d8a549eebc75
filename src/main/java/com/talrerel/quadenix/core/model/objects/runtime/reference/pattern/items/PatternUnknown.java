package com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.items;

import com.talrerel.quadenix.core.model.interfaces.ReferencePatternable;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.ReferencePatternChecker;

/** A token this version does not know: it writes nothing. */
public class PatternUnknown extends ReferencePatternItem {
    @Override
    public String apply(final ReferencePatternable reference, final ReferencePatternChecker recursivityChecker) {
        return "";
    }
}
