package app.project.sort;

import com.talrerel.quadenix.core.model.objects.runtime.Project;

import app.util.DateUtils;

import java.io.Serializable;

/**
 * A row in the list of the open projects : either a project, one of its configurations, or a separator around a
 * project
 */
public abstract class ProjectRow implements Serializable, Comparable<ProjectRow> {
  /**
   * The key decides the concrete subclass. compareTo casts the other row by its key, so a row's
   * key must always match its class.
   */
  public enum RowType {
    CONFIG,
    PROJECT,
    PROJECT_BOTTOM_SEPARATOR,
    PROJECT_TOP_SEPARATOR
  }

  public final RowType key;
  public boolean selected = false;

  public ProjectRow(RowType key) {
    this.key = key;
  }

  /**
   * Orders two rows of different kinds by their projects : on equal projects, returns -1 when {@code reverse} is set
   * and 1 otherwise.
   */
  public static int compareProjects(Project o1, boolean reverse, Project o2) {
    // Never returns 0, so a sort never treats two rows of different kinds as tied.
    int comparison = o1.compareTo(o2);
    if (reverse) {
      return comparison > 0 ? 1 : -1;
    }
    return comparison >= 0 ? 1 : -1;
  }

  //\\ equals, HashCode ------------------------------------------------------------------------------------------- //\\
  @Override
  public boolean equals(Object obj) {
    // Requires the exact same class. Only the key is compared here, and subclasses add their own
    // fields.
    if (obj == null || !obj.getClass().equals(getClass())) {
      return false;
    }
    ProjectRow row = (ProjectRow) obj;
    return key.equals(row.key);
  }

  @Override
  public int hashCode() {
    int result = 0;
    // The hash starts from the key alone. Subclasses fold in the same fields their equals
    // compares.
    result = DateUtils.combineHash(result, key);
    return result;
  }
}
