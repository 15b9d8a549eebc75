/*
 * Wraps a list of string tags and converts it to and from a semicolon-separated string. It also
 * scores how well two tag lists match: an exact shared tag means compatible, and similarity
 * otherwise falls back to the best case-insensitive normalized edit-distance score over all tag
 * pairs.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.google.common.base.Joiner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util.DateUtils;

public class AssemblyTags
    implements Comparable<AssemblyTags>, Serializable {
  private final List<String> tags;

  public AssemblyTags(final List<String> tags) {
    this.tags = tags;
  }

  private static final String TAGS_SEPARATOR = ";";

  /**
   * String.split treats the separator as a regular expression and drops trailing empty pieces. So
   * "a;b;" yields [a, b], while "a;;b" keeps an empty middle tag, and null or empty input yields
   * an empty list.
   */
  public static AssemblyTags tagsFromString(final String tags) {
    final List<String> values = new ArrayList<>();
    if (tags != null && !tags.isEmpty()) {
      Collections.addAll(values, tags.split(TAGS_SEPARATOR));
    }
    return new AssemblyTags(values);
  }

  public static String tagsToString(final List<String> tags) {
    if (tags == null || tags.isEmpty()) {
      return "";
    }
    return Joiner.on(TAGS_SEPARATOR).join(tags);
  }

  /**
   * Compares tags exactly and case-sensitively. An empty list on either side gives false.
   */
  public final boolean isCompatibleWith(final AssemblyTags otherTags) {
    for (final String tag : this.tags) {
      if (otherTags.tags.contains(tag)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns 1.0 as soon as any tag of this list appears verbatim in the other. Otherwise it
   * returns the best pairwise score, or 0.0 if either list is empty.
   */
  public final double similarityWith(final AssemblyTags otherTags) {
    double bestRate = 0.0;
    for (final String myTag : tags) {
      if (otherTags.tags.contains(myTag)) {
        return 1.0;
      }
      for (final String otherTag : otherTags.tags) {
        // Normalized Levenshtein similarity, case-insensitive
        final String longer;
        final String shorter;
        if (myTag.length() < otherTag.length()) {
          shorter = myTag;
          longer = otherTag;
        } else {
          shorter = otherTag;
          longer = myTag;
        }
        final int length = longer.length();
        final double similarityScore;
        if (length == 0) {
          similarityScore = 1.0;
        } else {
          final String longerLower = longer.toLowerCase(Locale.getDefault());
          final String shorterLower = shorter.toLowerCase(Locale.getDefault());
          // Uses a single-row Levenshtein table. costs holds the previous row, lastValue holds the
          // cell to the left, and costs[j - 1] holds the diagonal until it is overwritten. After
          // the last row, costs at the shorter length is the edit distance.
          final int[] costs = new int[shorterLower.length() + 1];
          for (int i = 0; i <= longerLower.length(); i++) {
            int lastValue = i;
            for (int j = 0; j <= shorterLower.length(); j++) {
              if (i == 0) {
                costs[j] = j;
              } else if (j > 0) {
                int newValue = costs[j - 1];
                if (longerLower.charAt(i - 1) != shorterLower.charAt(j - 1)) {
                  newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;
                }
                costs[j - 1] = lastValue;
                lastValue = newValue;
              }
            }
            if (i > 0) {
              costs[shorterLower.length()] = lastValue;
            }
          }
          // The score is (longer length - distance) / longer length. "left" vs "lift" has distance
          // 1 over length 4, giving 0.75. "Door" vs "door" fails the exact check but scores 1.0
          // after lowercasing.
          similarityScore = (double) (length - costs[shorterLower.length()]) / length;
        }
        bestRate = Math.max(bestRate, similarityScore);
      }
    }
    return bestRate;
  }

  /* ---------------------------------------------------------------------------------------------
  Comparable
  --------------------------------------------------------------------------------------------- */

  @Override
  public int compareTo(final AssemblyTags other) {
    // Orders by tag count only, so different lists of the same size compare as 0 even though
    // equals tells them apart.
    return DateUtils.compareNullable(tags.size(), other.tags.size());
  }

  /* ---------------------------------------------------------------------------------------------
  Object
  --------------------------------------------------------------------------------------------- */

  @Override
  public boolean equals(final Object o) {
    return o != null
        && o.getClass() == AssemblyTags.class
        && ((AssemblyTags) o).tags.equals(tags);
  }

  public List<String> getTags() {
    return tags;
  }

  @Override
  public int hashCode() {
    return DateUtils.combineHash(0, tags);
  }

  @Override
  public String toString() {
    return tags.toString();
  }
}
