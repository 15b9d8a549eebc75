package com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.items;

import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.ReferencePatternable;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.ReferencePatternChecker;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;

import java.util.Set;

/* Un motif de calcul basé sur une pièce placée sur une cible de configuration spécifique. */
public class PatternConfigTarget extends ReferencePatternItem {
    /** ID de la cible de configuration. Le motif calculera sur une pièce placée sur cette cible. */
    private final String configTarget;
    private final PatternOutputType outputType;
    private final Modifiable.ModifiableType typeFilter;
    /**
     * Si cette pièce doit être recherchée uniquement parmi les modifiables du module
     * qui contient le produit, ou dans toute la configuration.
     */
    private final boolean fromModuleOnly;

    public PatternConfigTarget(
            final PatternOutputType outputType, final Modifiable.ModifiableType typeFilter,
            final boolean fromModuleOnly, final String [] linkedToCategory
    ) {
        this.outputType = outputType;
        this.typeFilter = typeFilter;
        this.fromModuleOnly = fromModuleOnly;
        // linkedToCategory is the split token: index 0 is the type, 1 the target ID and 2 the
        // default value. For example "<type>;door;none" gives target "door" and default "none".
        if (linkedToCategory.length >= 2)
            this.configTarget = linkedToCategory[1];
        else configTarget = null;

        // Without a third parameter defaultValue stays null, so an unmatched pattern yields null.
        if (linkedToCategory.length >= 3)
            defaultValue = linkedToCategory[2];
    }

    /** Testez si une cible donnée porte la cible de configuration de ce motif. */
    public Boolean configTargetMatches(final BaseTarget target) {
        final Set<String> targetCategories = target.configTargets();
        // A target with no config targets never matches.
        return targetCategories != null && targetCategories.contains(configTarget);
    }

    @Override
    public String apply(
            final ReferencePatternable reference, final ReferencePatternChecker recursivityChecker
    ) {
        // With fromModuleOnly, only the modifiables of the product's module are searched, not the
        // whole configuration.
        return outputForPartOnMatchingTarget(
                reference, outputType, typeFilter, fromModuleOnly, recursivityChecker,
                this::configTargetMatches
        );
    }
}
