package com.talrerel.quadenix.core.model.objects.runtime.options;

import com.talrerel.quadenix.core.model.interfaces.Optionable;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;
import com.talrerel.quadenix.core.model.objects.server.FurnitureVariant;
import com.talrerel.quadenix.core.model.objects.server.Option;
import com.talrerel.quadenix.core.model.objects.server.Shade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The options (prices, references, names) that can apply to an optionable item, and the one in
 * force: the best candidate, by {@link Candidate}'s order, whose conditions the item meets (its
 * variant, the shades it carries). Without one, the neutral option leaves every value as it is.
 */
public class OptionManager implements Serializable {
    /** An option with no value of its own: each value falls back to the item's. */
    private static final Option NO_OPTION =
            new Option(Option.NO_OPTION_ID, null, null, null, null, null, null, null, null, null, null, null);

    private final Optionable owner;
    private final List<Candidate> candidates = new ArrayList<>();
    private boolean isInitialized;
    private Candidate selection;

    public OptionManager(final Optionable owner) {
        this.owner = owner;
    }

    /**
     * The option of the part in force in the configuration; null when the part has no candidate
     * or when none applies.
     */
    public static Option optionMatching(final Configuration configuration, final BasePart<?, ?> part) {
        final OptionManager manager = part.optionManager();
        if (manager == null || !manager.hasCandidates()) {
            return null;
        }
        if (configuration != null && part.configuration() != configuration) {
            return null;
        }
        return manager.selection == null ? null : manager.selection.option;
    }

    /** True once the candidates of the item have been read. */
    public boolean isInitialized() { return isInitialized; }

    public void initialize() { isInitialized = true; }

    public void addCandidates(final Collection<Candidate> newCandidates) {
        for (final Candidate candidate : newCandidates) {
            if (!candidates.contains(candidate)) {
                candidates.add(candidate);
            }
        }
        Collections.sort(candidates);
        isInitialized = true;
    }

    public boolean hasCandidates() { return !candidates.isEmpty(); }

    /** The option in force, or the neutral option. */
    public Option selected() {
        return selection == null ? NO_OPTION : selection.option;
    }

    /** Picks again the option in force, after the item or its configuration changed. */
    public void refreshSelection() {
        selection = null;
        for (final Candidate candidate : candidates) {
            if (matches(candidate.params)) {
                selection = candidate;
                return;
            }
        }
    }

    /** Takes the candidates and the option in force of another manager. */
    public void copyIn(final OptionManager other) {
        candidates.clear();
        candidates.addAll(other.candidates);
        isInitialized = other.isInitialized;
        selection = other.selection;
    }

    private boolean matches(final OptionParams params) {
        if (params.variant != null && !params.variant.isEmpty()) {
            final FurnitureVariant variant = owner.furnitureVariant();
            if (variant == null || !params.variant.equalsIgnoreCase(variant.reference())) {
                return false;
            }
        }
        final OccurencesOfList wantedShades = params.shadeReferencesAsList;
        if (wantedShades != null && wantedShades.size() > 0) {
            final OccurencesOfList shades = shadesOfOwner();
            return wantedShades.isMatching((item, count) -> shades.countOf(item) >= count);
        }
        return true;
    }

    /** The references of the shades on the item, with and without the target they are on. */
    private OccurencesOfList shadesOfOwner() {
        final OccurencesOfList shades = new OccurencesOfList();
        final List<Shade> shadesOnItem = owner.shadesOnItem();
        if (shadesOnItem != null) {
            for (final Shade shade : shadesOnItem) {
                final BaseTarget zone = shade.parentTarget();
                final String raw = zone == null ? shade.reference() : zone.targetAsString() + ":" + shade.reference();
                shades.addElementFromOptionable(ItemAndTarget.fromRawData(raw, shade.id()));
            }
        }
        return shades;
    }
}
