/*
 * Collects fields and tracks which ones currently constrain the search. allFields holds every
 * added field, and each active field is also kept in one of two sets, split by whether it has a
 * predefined enum value. add files a field by its current values. saveValue parses user strings
 * into a field and then re-files it, adding it to or dropping it from the active sets. All three
 * sets hash on Field identity (type, searchType, predefined), so changing values does not disturb
 * lookups, and a second field with the same identity counts as already present. reset clears each
 * field's values before emptying allFields, so field objects held elsewhere lose their entries
 * too.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.generic;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.util.DateUtils;

public abstract class Search<FIELD extends Field> implements Serializable {
        private final Set<FIELD> activatedGenericFields = new HashSet<>();
        private final Set<FIELD> activatedPredefinedFields = new HashSet<>();
        private final HashSet<FIELD> allFields = new HashSet<>();

        /**
         * An inactive field is only recorded. When an equal field is already present, HashSet
         * keeps the earlier instance.
         */
        public final void add(FIELD field) {
                allFields.add(field);
                if (field.isSearchActivated()) {
                        if (field.predefined != null) {
                                activatedPredefinedFields.add(field);
                        } else {
                                activatedGenericFields.add(field);
                        }
                }
        }

        public final void addAll(Collection<? extends FIELD> fields) {
                for(FIELD field : fields) add(field);
        }

        public final void reset() {
                activatedGenericFields.clear();
                activatedPredefinedFields.clear();
                for(FIELD field : allFields) {
                        field.reset();
                }
                allFields.clear();
        }

        /**
         * An empty string becomes null, which clears that value. For example, MINMAX NUMERIC with
         * ("5", "") sets min 5 and max null, and the field stays active.
         */
        public final void saveValue(FIELD field, String... strings) {
                switch (field.searchType) {
                        case CONTAINS:
                                if (strings.length != 1) throw new IllegalArgumentException("Expected 1 value, found " + strings.length + " for " + field.searchType);
                                // Types other than NUMERIC or TEXT set nothing here, and the
                                // isSearchActivated call below then throws for them.
                                switch (field.type) {
                                        case NUMERIC:
                                                field.numericMainValue = optNumber(strings[0]);
                                                break;
                                        case TEXT:
                                                field.textMainValue = optString(strings[0]);
                                                break;
                                };
                                break;
                        case MINMAX:
                                if (strings.length != 2) throw new IllegalArgumentException("Expected 2 value, found " + strings.length + " for " + field.searchType);
                                switch (field.type) {
                                        case NUMERIC:
                                                field.numericMinValue = optNumber(strings[0]);
                                                field.numericMaxValue = optNumber(strings[1]);
                                                break;
                                        case TEXT:
                                                field.textMinValue = optString(strings[0]);
                                                field.textMaxValue = optString(strings[1]);
                                                break;
                                };
                                break;
                        case DISABLED: throw new IllegalArgumentException("Cannot save value of disabled field !");
                        default: throw new IllegalArgumentException("Unsupported search type : " + field.searchType);
                }

                // With ("", "") both bounds become null, so the field leaves the active sets but
                // stays in allFields.
                if (field.isSearchActivated()) {
                        add(field);
                } else {
                        activatedGenericFields.remove(field);
                        activatedPredefinedFields.remove(field);
                }
        }

        public final int stateHashCode() {
                int hash = 0;
                // Sorting with the subclasses' compareTo makes the result independent of HashSet
                // iteration order, so the same entries always give the same hash.
                ArrayList<Field> sorted = new ArrayList<>(allFields);
                Collections.sort(sorted);
                for(Field field : sorted) {
                        hash = DateUtils.combineHash(hash, field.stateHashCode());
                }
                return hash;
        }

        private BigDecimal optNumber(String value) {
                // new BigDecimal throws NumberFormatException for non-numeric text such as "abc",
                // so saveValue fails before changing the active sets.
                return value.isEmpty() ? null : new BigDecimal(value);
        }

        private String optString(String value) {
                return value.isEmpty() ? null : value;
        }

        /**
         * Returns the live sets, and changes made through them affect isActivated.
         */
        public final Set<FIELD> activatedGenericFields() {
                return activatedGenericFields;
        }

        public final Set<FIELD> activatedPredefinedFields() {
                return activatedPredefinedFields;
        }

        public final HashSet<FIELD> allFields() {
                return allFields;
        }

        public final boolean isActivated() {
                return !activatedGenericFields.isEmpty() || !activatedPredefinedFields.isEmpty();
        }
}
