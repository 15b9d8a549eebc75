package com.talrerel.quadenix.core.model.objects.runtime.reference.pattern;

import com.talrerel.quadenix.core.model.interfaces.ReferencePatternable;

import java.io.Serializable;

/**
 * <p>Contrôle la référence d'un objet pour déterminer si le nombre maximum d'itérations a été atteint.</p>
 * <p>Il y a une récursivité possible entre les références des pièces, ce qui peut entraîner des boucles infinies.
 * Pour éviter de boucler l'application, on limite le nombre d'itérations possibles lors du calcul de la référence</p>
 * <p>Chaque fois que vous calculez la référence d'un autre produit, appelez referenceOf ci-dessous sur un vérificateur ; il lève une exception lorsqu'il
 * a calculé la référence d'un trop grand nombre de produits</p>
 */
public class ReferencePatternChecker implements Serializable {
    /**
     * The count is never reset, so one checker covers one whole reference computation. Calls to
     * referenceOf and referenceWithoutPatternOf both count toward the limit.
     */
    private static final int RECURSIVITY_LIMIT = 50;
    private int recursivityCount;

    /**
     * Obtenir la référence du produit en appliquant son pattern.
     * Lève une PatternException lorsque la limite de récursivité est atteinte.
     */
    public String referenceOf(final ReferencePatternable reference) {
        recursivityCount++;
        // The 50th counted call throws, so at most 49 patterned references are computed per
        // checker. The message uses the reference without its pattern.
        if (recursivityCount >= RECURSIVITY_LIMIT) {
            throw new PatternException(
                    new StringBuilder(
                            "Too much recursivity in reference computation of "
                    ).append(reference.reference(false, this)).toString()
            );
        }
        return reference.reference(true, this);
    }

    /**
     * Appeler la réference d’un produit sans appliquer le pattern de référence si l’un existe.
     * Cela est utilisé pour éviter les boucles infinies de récursion.
     */
    public String referenceWithoutPatternOf(final ReferencePatternable reference) {
        // Counts toward the limit but never throws itself.
        recursivityCount++;
        return reference.reference(false, this);
    }
}
