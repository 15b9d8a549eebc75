/*
 * Holds the mutable state of a shade search: selected tag ids grouped by tag group, a free-text
 * string, and an optional section and category. simplifiedOutput snapshots that state into a
 * ShadeSearchOutput, which separates positive category ids from the rest and answers matching
 * questions. reset clears everything, while resetUserValues leaves section and category in place.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.shades;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShadeSearch implements Serializable {

  private final long otherShadeCategoryId;
  /**
   * Maps group id to tag ids; removeTag drops a group once its set empties, so addTag and
   * removeTag leave only non-empty groups here.
   */
  private final Map<Long, Set<Long>> selectedSearchTagIds;
  private Long sectionNumber;
  private List<Long> categoryIds;
  private String currentSearchString;

  public ShadeSearch(final long otherShadeCategoryId) {
    selectedSearchTagIds = new HashMap<>();
    this.otherShadeCategoryId = otherShadeCategoryId;
  }

  public void addTag(final long idGroup, final long idTag) {
    Set<Long> tagIds = selectedSearchTagIds.get(idGroup);
    if (tagIds == null) {
      tagIds = new HashSet<>();
      selectedSearchTagIds.put(idGroup, tagIds);
    }
    tagIds.add(idTag);
  }

  public void removeTag(final long idGroup, final long idTag) {
    final Set<Long> tagIds = selectedSearchTagIds.get(idGroup);
    if (tagIds != null) {
      tagIds.remove(idTag);
      if (tagIds.isEmpty()) {
        selectedSearchTagIds.remove(idGroup);
      }
    }
  }

  public void reset() {
    resetUserValues();
    sectionNumber = null;
    categoryIds = null;
  }

  public void resetUserValues() {
    selectedSearchTagIds.clear();
    currentSearchString = null;
  }

  /**
   * Returns one list per group, or null rather than an empty list when nothing is selected;
   * ShadeSearchOutput.hasTags accounts for that null.
   */
  public List<List<Long>> selectedTagIds() {
    ArrayList<List<Long>> selectedTags = new ArrayList<>();
    for (Map.Entry<Long, Set<Long>> entry : selectedSearchTagIds.entrySet()) {
      if (!entry.getValue().isEmpty()) {
        selectedTags.add(new ArrayList<>(entry.getValue()));
      }
    }
    return selectedTags.isEmpty() ? null : selectedTags;
  }

  /**
   * Always returns a new list, empty for an unknown group, so callers may change it freely.
   */
  public List<Long> selectedTagIdsForGroup(final long idGroup) {
    ArrayList<Long> tagIds = new ArrayList<>();
    Set<Long> set = selectedSearchTagIds.get(idGroup);
    if (set != null) {
      tagIds.addAll(set);
    }
    return tagIds;
  }

  public final void setSectionAndCategory(final long sectionNumber, final long categoryId) {
    // A fresh single-element list replaces the old one, so an output produced earlier keeps the
    // list it was given.
    this.categoryIds = new ArrayList<>();
    this.categoryIds.add(categoryId);
    this.sectionNumber = sectionNumber;
  }

  public final ShadeSearchOutput simplifiedOutput() {
    ShadeSearchOutput output = new ShadeSearchOutput(otherShadeCategoryId);
    output.tagIds = selectedTagIds();
    output.text = currentSearchString();
    // The list is handed over without copying and becomes the output's categoryIdsWithFakes.
    output.setCategoryIds(categoryIds);
    output.sectionNumber = sectionNumber;
    return output;
  }

  public String currentSearchString() {
    return currentSearchString;
  }

  /**
   * Active when any tag group exists or the text is non-empty; section and category do not count.
   */
  public boolean isActive() {
    return selectedSearchTagIds.isEmpty()
        && (currentSearchString == null || currentSearchString.isEmpty())
        ? false
        : true;
  }

  public void setSearchString(String string) {
    this.currentSearchString = string;
  }


  public static class ShadeSearchOutput implements Serializable {
    private final long otherShadeCategoryId;
    private Long sectionNumber;
    /**
     * Holds every id as given, while categoryIds keeps only positive ones and stays null if none
     * qualify.
     */
    private List<Long> categoryIdsWithFakes;
    private List<Long> categoryIds;
    private List<Long> shadeCategories;
    private List<List<Long>> tagIds;
    private String text;

    public ShadeSearchOutput(long otherShadeCategoryId) {
      this.otherShadeCategoryId = otherShadeCategoryId;
    }

    public final List<Long> categoryIds(boolean excludeFakeCategories) {
      return excludeFakeCategories ? categoryIds : categoryIdsWithFakes;
    }

    public final boolean hasCategories(boolean excludeFakeCategories) {
      return excludeFakeCategories
          ? categoryIds != null && !categoryIds.isEmpty()
          : categoryIdsWithFakes != null && !categoryIdsWithFakes.isEmpty();
    }

    public final void setCategoryIds(List<Long> newList) {
      // Example: [5, 0, -3] keeps all three here and yields categoryIds [5]; a null list leaves
      // both null.
      this.categoryIdsWithFakes = newList;
      this.categoryIds = null;
      if (newList != null) {
        for (Long item : newList) {
          // only positive ids are kept as real categories
          if (item != null && item > 0L) {
            if (categoryIds == null) {
              categoryIds = new ArrayList<>();
            }
            categoryIds.add(item);
          }
        }
      }
    }

    public static ShadeSearchOutput empty() {
      // With Long.MIN_VALUE as the other-category id, onlyItemsWithoutCategories matches only a
      // list containing that value.
      return new ShadeSearchOutput(Long.MIN_VALUE);
    }

    public final boolean hasTags() {
      return tagIds != null && !tagIds.isEmpty();
    }

    public final boolean hasText() {
      return text != null && !text.isEmpty();
    }

    public final boolean matchesSection(long sectionNumber_) {
      // A null section matches any section; otherwise the Long is unboxed and compared
      // numerically.
      return sectionNumber == null || sectionNumber == sectionNumber_;
    }

    public final boolean onlyItemsWithoutCategories() {
      return categoryIdsWithFakes != null
          && categoryIdsWithFakes.contains(otherShadeCategoryId);
    }

    public final List<List<Long>> tags() {
      return tagIds;
    }

    public final String text() {
      return text;
    }
  }
}
