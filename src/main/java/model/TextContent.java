package model;

import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The text shown over the scene, by section, each section holding its lines by depth level.
 */
public final class TextContent {

    public enum Section {
        TITLE,
        SUBTITLE,
        DESCRIPTION,
        DETAILS
    }

    /** Every section is present, empty until lines are added. */
    public final EnumMap<Section, Map<Integer, Iterable<String>>> sections = new EnumMap<>(Section.class);
    /** When set, the text block gets a shaded background. */
    public boolean shadow;
    /** When set, footer is shown as a caption under the text block. */
    public boolean hasFooter;
    public String footer;

    public TextContent() {
        for (Section section : Section.values()) {
            sections.put(section, new TreeMap<>());
        }
    }
}
