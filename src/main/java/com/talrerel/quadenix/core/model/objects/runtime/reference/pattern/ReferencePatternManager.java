package com.talrerel.quadenix.core.model.objects.runtime.reference.pattern;

import com.talrerel.quadenix.core.model.interfaces.ReferencePatternable;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.items.ReferencePatternItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds an item's reference from its reference pattern: plain text, and tokens between braces
 * ({@code {type;parameter;default}}) that each write a value read from the item's configuration.
 */
public class ReferencePatternManager implements Serializable {
    private static final char TOKEN_START = '{';
    private static final char TOKEN_END = '}';

    private final ReferencePatternable owner;
    private final List<ReferencePatternItem> items = new ArrayList<>();

    public ReferencePatternManager(final ReferencePatternable owner, final String pattern) {
        this.owner = owner;
        int index = 0;
        while (index < pattern.length()) {
            final int start = pattern.indexOf(TOKEN_START, index);
            final int end = start < 0 ? -1 : pattern.indexOf(TOKEN_END, start + 1);
            if (start < 0 || end < 0) {
                // No more complete token: the rest is text.
                items.add(ReferencePatternItem.textItem(pattern.substring(index)));
                break;
            }
            if (start > index) {
                items.add(ReferencePatternItem.textItem(pattern.substring(index, start)));
            }
            items.add(ReferencePatternItem.patternItem(pattern.substring(start + 1, end)));
            index = end + 1;
        }
    }

    /** The owner's reference: the values of the pattern's items, one after the other. */
    public String reference(final ReferencePatternChecker checker) {
        final StringBuilder reference = new StringBuilder();
        for (final ReferencePatternItem item : items) {
            final String value = item.apply(owner, checker);
            if (value != null) {
                reference.append(value);
            }
        }
        return reference.toString();
    }
}
