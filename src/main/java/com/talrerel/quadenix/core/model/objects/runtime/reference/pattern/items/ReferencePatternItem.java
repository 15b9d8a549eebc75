package com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.items;

import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.ReferencePatternable;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ModuleManager;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.ReferencePatternChecker;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.ReferencePatternType;
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;
import com.talrerel.quadenix.core.model.objects.server.Zone;

import app.functional.Function;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One element of a reference pattern. patternItem builds it from a token, and apply computes its
 * text for a given object.
 */
public abstract class ReferencePatternItem implements Serializable {

    /**
     * Caractère qui sépare le jeton d'un pattern de ses paramètres.
     */
    private static final String INNER_PATTERN_SEPARATOR = ";";

    /** Valeur renvoyée lorsqu'aucune pièce ne correspond au pattern. */
    public String defaultValue;

    /**
     * <p>Crée l'élément de pattern correspondant à un jeton et à ses paramètres, séparés par le caractère
     * <i>;</i>.</p>
     * <p>Si le jeton ne correspond à aucun type connu, un élément inconnu est renvoyé.</p>
     *
     * @param reference
     *      Le jeton et ses paramètres.
     * @return L'élément de pattern correspondant.
     */
    public static ReferencePatternItem patternItem(final String reference) {
        // split takes a regex and drops trailing empty strings. "<type>;;" yields one part, so it
        // has no target and no default. ";" alone yields an empty array, hence the length check.
        final String[] parts = reference.split(INNER_PATTERN_SEPARATOR);
        ReferencePatternType type = ReferencePatternType.UNKNOWN;
        if (parts.length > 0)
            type = ReferencePatternType.fromValue(parts[0]);
        switch (type) {
            case CONFIG_TARGET_CATEGORY:
                return new PatternConfigTarget(PatternOutputType.CATEGORY, null, false, parts);
            case ACCESORY_CONFIG_TARGET_CATEGORY:
                return new PatternConfigTarget(
                        PatternOutputType.CATEGORY, Modifiable.ModifiableType.ACCESSORIES, false, parts
                );
            case SHADE_CONFIG_TARGET_CATEGORY:
                return new PatternConfigTarget(
                        PatternOutputType.CATEGORY, Modifiable.ModifiableType.SHADES, false, parts
                );
            case MODULE_CONFIG_TARGET_CATEGORY:
                return new PatternConfigTarget(PatternOutputType.CATEGORY, null, true, parts);
            case MODULE_ACCESSORY_CONFIG_TARGET_CATEGORY:
                return new PatternConfigTarget(
                        PatternOutputType.CATEGORY, Modifiable.ModifiableType.ACCESSORIES, true, parts
                );
            case MODULE_SHADE_CONFIG_TARGET_CATEGORY:
                return new PatternConfigTarget(
                        PatternOutputType.CATEGORY, Modifiable.ModifiableType.SHADES, true, parts
                );
            case CONFIG_TARGET_REFERENCE:
                return new PatternConfigTarget(PatternOutputType.REFERENCE, null, false, parts);
            case ACCESORY_CONFIG_TARGET_REFERENCE:
                return new PatternConfigTarget(
                        PatternOutputType.REFERENCE,
                        Modifiable.ModifiableType.ACCESSORIES, false, parts
                );
            case SHADE_CONFIG_TARGET_REFERENCE:
                return new PatternConfigTarget(
                        PatternOutputType.REFERENCE, Modifiable.ModifiableType.SHADES, false, parts
                );
            case MODULE_CONFIG_TARGET_REFERENCE:
                return new PatternConfigTarget(PatternOutputType.REFERENCE, null, true, parts);
            case MODULE_ACCESSORY_CONFIG_TARGET_REFERENCE:
                return new PatternConfigTarget(
                        PatternOutputType.REFERENCE, Modifiable.ModifiableType.ACCESSORIES, true, parts
                );
            case MODULE_SHADE_CONFIG_TARGET_REFERENCE:
                return new PatternConfigTarget(
                        PatternOutputType.REFERENCE, Modifiable.ModifiableType.SHADES, true, parts
                );
            case FURNITURE_REFERENCE: return new PatternProductReference();
            case SELF_REFERENCE: return new PatternSelfReference();
            case TEXT:
                // A TEXT token without a parameter produces an empty text.
                final String text = parts.length >= 2 ? parts[1] : "";
                return new PatternText(text);
            // Unrecognised tokens produce an element instead of throwing.
            default: return new PatternUnknown();
        }
    }

    /**
     * <p>Filtre les cibles de configuration en fonction du propriétaire du filtre.</p>
     * <p>Cette fonction est utilisée par les classes qui héritent de cette dernière pour effectuer certaines actions comme
     * sélectionner des catégories ou se référer à des pièces sur un propriétaire spécifique de configuration.</p>
     *
     * @param outputType Comment la motif doit présenter les informations, de la catégorie à la référence
     * @param ofType Le type de propriétaire qui va filtrer les cibles. Peut être null, auquel cas tout modifiable est ciblé
     */
    public String outputForPartOnMatchingTarget(
            final ReferencePatternable reference, final PatternOutputType outputType,
            final Modifiable.ModifiableType ofType, final boolean usingModuleManager,
            final ReferencePatternChecker recursivityChecker,
            // Cette fonction renvoie la valeur true si une cible correspond, et false sinon.
            final Function<BaseTarget, Boolean> isMatchingTarget
    ) {
        // Vérifiez si classe a une configuration associée. Si non, le modèle produira une nullité.
        final Configuration co = reference.configuration();
        // With no configuration the result is null, not defaultValue.
        if (co == null) {
            return null;
        }

        // Trouver un modifiable dont une cible correspond.
        // Puis trouvez une pièce appartenant au même propriétaire que ce modifiable et à la même localisation que la cible qui correspond.
        Modifiable owner = null;
        BaseTarget location = null;
        boolean hasAMatchingOwner = false;
        List<Modifiable> modifiableChildren;
        if (usingModuleManager) {
            final ModuleManager moduleManager = reference.moduleManager();
            // A missing module manager gives an empty list, so the default value is returned.
            modifiableChildren = moduleManager == null ? new ArrayList<Modifiable>() : moduleManager.modifiablesOfModule();
        } else {
            modifiableChildren = co.allModifiables();
        }
        for (final Modifiable anOwner : modifiableChildren) {
            // Without a type filter, an owner's accessory locations are checked before its zones.
            // The first match in list order wins.
            if (ofType == null || ofType == Modifiable.ModifiableType.ACCESSORIES) {
                for (final Object candidate : anOwner.allTargets(Modifiable.ModifiableType.ACCESSORIES)) {
                    // Accessory targets must be AssemblyLocation and shade targets Zone, or the
                    // cast throws ClassCastException.
                    final BaseTarget aLocation = (AssemblyLocation) candidate;
                    if (isMatchingTarget.call(aLocation)) {
                        owner = anOwner;
                        location = aLocation;
                        hasAMatchingOwner = true;
                        break;
                    }
                }
                // Ends the owner scan at the first match, so the shade loop below is not reached
                // for that owner.
                if (hasAMatchingOwner) break;
            }

            if (ofType == null || ofType == Modifiable.ModifiableType.SHADES) {
                for (final Object candidate : anOwner.allTargets(Modifiable.ModifiableType.SHADES)) {
                    final BaseTarget aLocation = (Zone) candidate;
                    if (isMatchingTarget.call(aLocation)) {
                        owner = anOwner;
                        location = aLocation;
                        hasAMatchingOwner = true;
                        break;
                    }
                }

                if (hasAMatchingOwner) break;
            }
        }

        if (hasAMatchingOwner && owner != null && location != null) {
            BasePart<?, ?> foundPart;
            // The part lookup follows the matched target's own type, not the filter.
            switch (location.modifiableType()) {
                case ACCESSORIES:
                    foundPart = co.accessoryOnParentAndLocation(owner.idAsParent(), location.id());
                    break;
                case SHADES:
                    foundPart = co.shadeOnParentAndZone(owner.idAsParent(), location.id());
                    break;
                default:
                    // Only accessory and shade targets are collected above, so this is reached
                    // only if a target reports another type.
                    throw new IllegalArgumentException(new StringBuilder(
                            "Unknown modifiable type : "
                    ).append(location.modifiableType()).toString());
            }

            if (foundPart != null) {
                // Traiter le pièce trouvée au format de sortie souhaité.
                switch (outputType) {
                    case CATEGORY:
                        return foundPart.categoriesAsString();
                    // Going through the checker makes nested references count toward its recursion
                    // limit.
                    case REFERENCE: return recursivityChecker.referenceOf(foundPart);
                    default: throw new IllegalArgumentException("Unknown output type : " + outputType);
                }
            }
        }

        // Reached when no target matches or no part sits on the matched target. The value may be
        // null.
        return defaultValue;
    }

    /**
     * Obtenir une régle de texte brut (i.e qui n’est pas un pattern ).
     */
    public static ReferencePatternItem textItem(final String text) {
        return new PatternText(text);
    }

    /**
     * Calcule la valeur de cet élément de pattern pour l'objet donné.
     *
     * @param reference L'objet dont la référence est calculée.
     * @param recursivityChecker Le vérificateur limitant la récursivité du calcul des références.
     */
    public abstract String apply(
            ReferencePatternable reference, ReferencePatternChecker recursivityChecker
    );


    /**
     * Format de sortie des données de la pièce trouvée.
     */
    public enum PatternOutputType {
        // Catégories de la pièce
        CATEGORY,

        // Référence de la pièce
        REFERENCE
    }
}
