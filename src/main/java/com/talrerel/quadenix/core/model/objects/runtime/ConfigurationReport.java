/*
 * Collects, for one configuration, one Line per kind and target name, keyed "kind:target" in a
 * LinkedHashMap so lines keep the order in which they first appear. Call generateData first: it
 * adds accessories, then shades, putting each part's reference, its price unless deltas are
 * skipped, and the possibilities from the combiner into the sets of the part's line. merge folds
 * another report's lines into matching keys, and toCSV renders one row per line, joining each set
 * with "|". The furniture column always comes from the report toCSV is given, even after merging
 * reports of other configurations.
 */
package com.talrerel.quadenix.core.model.objects.runtime;

import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.server.Accessory;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;
import com.talrerel.quadenix.core.model.objects.server.Shade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.functional.BiFunction;
import coroutines.ExceptionUtils;

/**
 * What the scripts report of configurations: one line per target holding a part (accessory or
 * shade), with the part chosen there and, in detailed reports, the parts possible there. Reports of
 * several configurations of one furniture merge into one.
 */
public class ConfigurationReport {
    /** One target of the report. */
    private static final class Line {
        /**
         * Either "accessory" or "shade", as passed by generateData.
         */
        final String kind;
        /**
         * Empty for parts without a parent target.
         */
        final String target;
        /**
         * Sets drop repeats and keep first-seen order: two parts with the same reference on one
         * target show once.
         */
        final Set<String> parts = new LinkedHashSet<>();
        /**
         * Being a set, equal prices collapse, so parts priced 10 and 10 give one "10" and the
         * cells no longer pair up with parts.
         */
        final Set<String> prices = new LinkedHashSet<>();
        final Set<String> possibilities = new LinkedHashSet<>();

        Line(final String kind, final String target) {
            this.kind = kind;
            this.target = target;
        }
    }

    private final Configuration configuration;
    private final String furniture;
    /**
     * Keyed "kind:target", so an accessory and a shade on the same target name get separate lines.
     */
    private final Map<String, Line> lines = new LinkedHashMap<>();

    public ConfigurationReport(final Configuration configuration) {
        this.configuration = configuration;
        // A configuration without furniture gives an empty furniture column.
        this.furniture = configuration.hasFurniture() ? configuration.furniture().internalReference() : "";
    }

    /**
     * Fills the report from the configuration; the combiners (detailed reports) give the parts
     * possible on each instance. Without deltas, the prices of the parts are left out.
     */
    public void generateData(final BiFunction<Configuration, PartInstance, Object> accessoriesCombiner,
                             final BiFunction<Configuration, PartInstance, Object> shadesCombiner,
                             final boolean skipDeltas) {
        // Accessories run first, so their lines come before shade lines opened later.
        for (final Accessory accessory : configuration.accessories().values()) {
            add("accessory", accessory, accessoriesCombiner, skipDeltas);
        }
        for (final Shade shade : configuration.shades().values()) {
            add("shade", shade, shadesCombiner, skipDeltas);
        }
    }

    private void add(final String kind, final BasePart<?, ?> part,
                     final BiFunction<Configuration, PartInstance, Object> combiner, final boolean skipDeltas) {
        final BaseTarget target = part.parentTarget();
        final String targetName = target == null ? "" : target.name();
        // All parts of one kind with no parent target share the key "accessory:" or "shade:".
        final String key = kind + ":" + targetName;
        Line line = lines.get(key);
        if (line == null) {
            line = new Line(kind, targetName);
            lines.put(key, line);
        }
        line.parts.add(part.internalReference());
        if (!skipDeltas) {
            // String.valueOf turns a null price into the text "null".
            line.prices.add(String.valueOf(configuration.prices().parts().price(part)));
        }
        if (combiner != null) {
            // The combiner receives the part's relationship as the PartInstance.
            final Object possibilities = combiner.apply(configuration, part.relationship());
            // A collection adds each element, parts by internal reference and others by
            // String.valueOf; any other non-null result adds one string; null adds nothing.
            if (possibilities instanceof Collection) {
                for (final Object possibility : (Collection<?>) possibilities) {
                    line.possibilities.add(possibility instanceof BasePart
                            ? ((BasePart<?, ?>) possibility).internalReference() : String.valueOf(possibility));
                }
            } else if (possibilities != null) {
                line.possibilities.add(String.valueOf(possibilities));
            }
        }
    }

    /** Adds the lines of another report to this one. */
    public void merge(final ConfigurationReport other) {
        for (final Map.Entry<String, Line> entry : other.lines.entrySet()) {
            // Keys hold both kind and target name, so lines merge only when both match.
            final Line line = lines.get(entry.getKey());
            if (line == null) {
                lines.put(entry.getKey(), entry.getValue());
            } else {
                line.parts.addAll(entry.getValue().parts);
                line.prices.addAll(entry.getValue().prices);
                line.possibilities.addAll(entry.getValue().possibilities);
            }
        }
    }

    /** The report as CSV lines: furniture, kind, target, parts, and prices and possibilities when asked. */
    public static String toCSV(final ConfigurationReport report, final boolean detailed, final boolean withHeader,
                               final boolean skipDeltas) {
        final StringBuilder csv = new StringBuilder();
        if (withHeader) {
            // The header is built with the same skipDeltas and detailed tests as the rows, keeping
            // columns aligned.
            final List<String> header = new ArrayList<>(Arrays.asList("furniture", "kind", "target", "parts"));
            if (!skipDeltas) {
                header.add("prices");
            }
            if (detailed) {
                header.add("possibilities");
            }
            csv.append(ExceptionUtils.joinToLine(header));
        }
        // Rows follow key insertion order, first this report's lines, then those merge added.
        for (final Line line : report.lines.values()) {
            final List<String> cells = new ArrayList<>(Arrays.asList(report.furniture, line.kind, line.target,
                    String.join("|", line.parts)));
            if (!skipDeltas) {
                cells.add(String.join("|", line.prices));
            }
            if (detailed) {
                // A detailed report built without combiners gives an empty cell here.
                cells.add(String.join("|", line.possibilities));
            }
            csv.append(ExceptionUtils.joinToLine(cells));
        }
        return csv.toString();
    }
}
