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

    /** The title at depth level becomes text alone. */
    public void setTitle(int level, String text) {
        final java.util.List<String> lines = new java.util.ArrayList<>();
        lines.add(text);
        sections.get(Section.TITLE).put(level, lines);
    }

    public void addSubtitle(int level, String text) {
        addLine(Section.SUBTITLE, level, text);
    }

    public void addDetail(int level, String text) {
        addLine(Section.DETAILS, level, text);
    }

    /** text is appended to the lines of section at depth level. */
    private void addLine(Section section, int level, String text) {
        final Map<Integer, Iterable<String>> levels = sections.get(section);
        final java.util.List<String> lines = new java.util.ArrayList<>();
        final Iterable<String> current = levels.get(level);
        if (current != null) {
            for (String line : current) {
                lines.add(line);
            }
        }
        lines.add(text);
        levels.put(level, lines);
    }
}
