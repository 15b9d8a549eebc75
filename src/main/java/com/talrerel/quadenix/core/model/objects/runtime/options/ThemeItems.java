/*
 * Groups theme items under the target they belong to and answers queries for their families,
 * categories or raw references as occurrence lists. add fills the target map, either one item at a
 * time or by merging in another ThemeItems. The public query methods all go through partInfo,
 * which filters targets by the choice and exclusion sets and builds the list. Each built list is
 * stored in cachedResults under its query type and its pair of sets, and a later query whose key
 * is found there gets that stored list back without rescanning the items.
 */
package com.talrerel.quadenix.core.model.objects.runtime.options;

import app.util.Pair2;
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration;
import com.talrerel.quadenix.core.model.objects.runtime.BaseThemeInstance;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ThemeItems {
    private static final String FAMILIES = "families";
    private static final String CATEGORIES = "categories";
    private static final String REFERENCES = "references";

    public final Map<BaseTarget, List<BaseThemeInstance.ThemeItem>> themeItems =
        new HashMap<>();
    /**
     * Two-level cache: the outer key is one of the three type constants, and the inner key pairs
     * the choice set with the exclusion set, either of which may be null.
     */
    private final Map<
        String,
        Map<Pair2<Set<String>, Set<String>>, OccurencesOfList>
    > cachedResults = new HashMap<>();

    public ThemeItems() {
    }

    private OccurencesOfList partInfo(
        final String wantedType,
        final Set<String> choices,
        final Set<String> exclusion
    ) {
        // With no targets at all the result is null rather than an empty list, and nothing is
        // cached.
        if (isEmpty()) return null;

        Map<Pair2<Set<String>, Set<String>>, OccurencesOfList> keyInstances =
            cachedResults.get(wantedType);
        if (keyInstances == null) {
            keyInstances = new HashMap<>();
            cachedResults.put(wantedType, keyInstances);
        }

        Pair2<Set<String>, Set<String>> cacheKey = new Pair2<>(
            choices,
            exclusion
        );

        OccurencesOfList finalList;
        if (keyInstances.containsKey(cacheKey)) {
            finalList = keyInstances.get(cacheKey);
        } else {
            finalList = new OccurencesOfList();

            for (Map.Entry<
                BaseTarget, List<BaseThemeInstance.ThemeItem>> entry : themeItems.entrySet()) {
                BaseTarget target = entry.getKey();

                // When ModelConfiguration.areNonOverridableZoneIgnoredForPrice is on, zone targets
                // that are not overridable contribute nothing, whatever the choice and exclusion
                // sets are.
                if (
                    target.isZone() &&
                    ModelConfiguration.areNonOverridableZoneIgnoredForPrice &&
                    !target.overridable()
                ) {
                    continue;
                }

                // A null choice set admits every target and a null exclusion set rejects none; a
                // kept target must match the choices and must not match the exclusion.
                if (choices != null && !target.matches(choices)) {
                    continue;
                }

                if (exclusion != null && target.matches(exclusion)) {
                    continue;
                }

                final String targetString = target.targetAsString();
                for (BaseThemeInstance.ThemeItem i : entry.getValue()) {
                    // Families add one entry per item only when its family is non-empty,
                    // categories add one entry per category (an item with three categories adds
                    // three), and references add one entry per item unconditionally; each entry
                    // carries the target string, the value and the item id.
                    switch (wantedType) {
                        case FAMILIES:
                            if (!(i.family().isEmpty())) {
                                finalList.addElementFromOptionable(
                                    ItemAndTarget.fromTargetAndValue(
                                        targetString,
                                        i.family(),
                                        i.id()
                                    )
                                );
                            }
                            break;
                        case CATEGORIES:
                            for (String category : i.categories()) {
                                finalList.addElementFromOptionable(
                                    ItemAndTarget.fromTargetAndValue(
                                        targetString,
                                        category,
                                        i.id()
                                    )
                                );
                            }
                            break;
                        case REFERENCES:
                            finalList.addElementFromOptionable(
                                ItemAndTarget.fromTargetAndValue(
                                    targetString,
                                    i.rawReference(),
                                    i.id()
                                )
                            );
                            break;
                        default:
                            throw new IllegalArgumentException(
                                "Unsupported type " + wantedType
                            );
                    }
                }
            }

            // The stored list is the same instance returned now and on every later cache hit.
            keyInstances.put(cacheKey, finalList);
        }

        return finalList;
    }

    /**
     * Items for a target are kept in insertion order in one list, which is created on the first
     * add for that target.
     */
    public void add(BaseTarget target, BaseThemeInstance.ThemeItem i) {
        List<BaseThemeInstance.ThemeItem> list = themeItems.get(target);
        if (list == null) {
            list = new ArrayList<>();
            themeItems.put(target, list);
        }

        list.add(i);
    }

    public OccurencesOfList categories() {
        return categories(null, null);
    }

    public OccurencesOfList families() {
        return partInfo(FAMILIES, null, null);
    }

    public OccurencesOfList rawReferences() {
        return partInfo(REFERENCES, null, null);
    }

    public OccurencesOfList categories(
        final Set<String> choices,
        final Set<String> exclusion
    ) {
        return partInfo(CATEGORIES, choices, exclusion);
    }

    public OccurencesOfList families(
        final Set<String> choices,
        final Set<String> exclusion
    ) {
        return partInfo(FAMILIES, choices, exclusion);
    }

    public OccurencesOfList rawReferences(
        final Set<String> choices,
        final Set<String> exclusion
    ) {
        return partInfo(REFERENCES, choices, exclusion);
    }

    /**
     * Targets new to this object take over the other object's list instance, while for targets
     * already present the other's items are appended to the existing list.
     */
    public void add(ThemeItems other) {
        List<BaseThemeInstance.ThemeItem> list;
        for (Map.Entry<
            BaseTarget, List<BaseThemeInstance.ThemeItem>> entry : other.themeItems.entrySet()) {
            list = themeItems.get(entry.getKey());
            if (list == null) {
                themeItems.put(entry.getKey(), entry.getValue());
            } else {
                list.addAll(entry.getValue());
            }
        }
    }

    private boolean isEmpty() {
        return themeItems.isEmpty();
    }
}
