/*
 * Holds an id and a tag set. It uses the tags to pick, from candidate AssemblyLocations, those
 * that are overridable and share a tag with it, and among those, the ones whose tags best resemble
 * a reference location. Identity, ordering and hashing all rest on the id alone.
 */
package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.util.DateUtils;
import app.util.Pair2;

public class AssemblyMaleLocation
    implements Comparable<AssemblyMaleLocation>, Serializable {
  private final long id;
  private final AssemblyTags tags;

  public AssemblyMaleLocation(final long id, final AssemblyTags tags) {
    this.id = id;
    this.tags = tags;
  }

  /**
   * Keeps the input order of the candidates. A single exact, case-sensitive shared tag is enough
   * for a candidate to qualify.
   */
  public final List<AssemblyLocation> allCompatibleLocations(
      final Collection<AssemblyLocation> availableLocations) {
    final List<AssemblyLocation> compatibleLocations = new ArrayList<>();
    for (final AssemblyLocation assemblyLocation : availableLocations) {
      if (assemblyLocation.overridable()
          && tags.isCompatibleWith(assemblyLocation.tags())) {
        compatibleLocations.add(assemblyLocation);
      }
    }
    return compatibleLocations;
  }

  public final Pair2<List<AssemblyLocation>, Double> bestCompatibleLocations(
      final Collection<AssemblyLocation> otherLocations,
      final AssemblyLocation consideredLocation) {
    double maxSimilarityRating = 0.0;
    final List<AssemblyLocation> bestLocations = new ArrayList<>();
    final List<AssemblyLocation> compatibleLocations =
        allCompatibleLocations(otherLocations);
    if (consideredLocation != null) {
      for (final AssemblyLocation assemblyLocation : compatibleLocations) {
        final double similarityRating =
            assemblyLocation.tags().similarityWith(consideredLocation.tags());
        // Keeps every location tied at the highest rating. For ratings 0.5, 0.8, 0.8, 0.3: 0.5
        // enters the empty list and sets the max to 0.5. The first 0.8 clears the list and sets
        // the max to 0.8, the second 0.8 ties and is appended, and 0.3 is skipped. The result is
        // two locations at 0.8, and with no compatible candidates it is an empty list at 0.0.
        if (bestLocations.isEmpty() || similarityRating >= maxSimilarityRating) {
          final int comparison = Double.compare(similarityRating, maxSimilarityRating);
          if (comparison != 0) {
            bestLocations.clear();
            maxSimilarityRating = similarityRating;
          }
          bestLocations.add(assemblyLocation);
        }
      }
    } else {
      // Without a reference location, every compatible candidate counts as a perfect match.
      bestLocations.addAll(compatibleLocations);
      maxSimilarityRating = 1.0;
    }
    return new Pair2<>(bestLocations, maxSimilarityRating);
  }

  /* ---------------------------------------------------------------------------------------------
  Comparable
  --------------------------------------------------------------------------------------------- */

  @Override
  public int compareTo(final AssemblyMaleLocation other) {
    return DateUtils.compareNullable(id, other.id);
  }

  /* ---------------------------------------------------------------------------------------------
  Object
  --------------------------------------------------------------------------------------------- */

  @Override
  public boolean equals(final Object o) {
    // Equality requires the exact class, so a subclass instance never equals an
    // AssemblyMaleLocation. Only the ids are compared.
    return o != null
        && o.getClass() == AssemblyMaleLocation.class
        && ((AssemblyMaleLocation) o).id == id;
  }

  public AssemblyTags getTags() {
    return tags;
  }

  @Override
  public int hashCode() {
    return DateUtils.combineHash(0, id);
  }

  @Override
  public String toString() {
    return id + " Tags : " + tags.toString();
  }
}
