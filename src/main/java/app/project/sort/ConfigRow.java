/*
 * A list row for one configuration, ordered first by its recap's project and, among
 * configurations, by the recap itself.
 */
package app.project.sort;

import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView;

import app.util.DateUtils;

/**
 * The row containing a configuration : we will compare them accordingly to their recap
 */
public final class ConfigRow extends ProjectRow {
  public final ProjectRecapView recap;

  public ConfigRow(ProjectRecapView recap) {
    super(RowType.CONFIG);
    this.recap = recap;
  }

  @Override
  public int compareTo(ProjectRow row) {
    // Against other row kinds of the same project it returns 1 for the top separator and the
    // project row and -1 for the bottom separator, so configurations fall between a project's row
    // and its bottom separator.
    switch (row.key) {
      case CONFIG:
        return recap.compareTo(((ConfigRow) row).recap);
      case PROJECT_TOP_SEPARATOR:
        return compareProjects(recap.project(), false, ((ProjectTopSeparatorRow) row).project);
      case PROJECT_BOTTOM_SEPARATOR:
        return compareProjects(recap.project(), true, ((ProjectBottomSeparatorRow) row).project);
      case PROJECT:
        return compareProjects(recap.project(), false, ((ProjectRowItem) row).project);
      default:
        return 1;
    }
  }

  //\\ equals, HashCode ------------------------------------------------------------------------------------------- //\\
  @Override
  public final boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    // The cast holds because the base equals already checked that both objects have the same
    // class.
    ConfigRow that = (ConfigRow) obj;
    return recap.equals(that.recap);
  }

  @Override
  public final int hashCode() {
    int result = super.hashCode();
    result = DateUtils.combineHash(result, recap.hashCode());
    return result;
  }
}
