/*
 * Holds one open project with its display name and index; in the sorted list it follows the
 * project's top separator and precedes its configurations and bottom separator.
 */
package app.project.sort;

import com.talrerel.quadenix.core.model.objects.runtime.Project;

import app.util.DateUtils;

/**
 * The row containing the project : we sort them accordingly to the projects
 */
public final class ProjectRowItem extends ProjectRow {
  public final Project project;
  public final String name;
  public final int index;

  public ProjectRowItem(Project project, int index, String name) {
    super(RowType.PROJECT);
    this.project = project;
    this.index = index;
    this.name = name;
  }

  @Override
  public int compareTo(ProjectRow row) {
    // On an equal project, reverse true gives -1 against configurations and the bottom separator,
    // and reverse false gives 1 against the top separator; rows from different projects follow the
    // projects' own order.
    switch (row.key) {
      case CONFIG:
        return compareProjects(project, true, ((ConfigRow) row).recap.project());
      case PROJECT_TOP_SEPARATOR:
        return compareProjects(project, false, ((ProjectTopSeparatorRow) row).project);
      case PROJECT_BOTTOM_SEPARATOR:
        return compareProjects(project, true, ((ProjectBottomSeparatorRow) row).project);
      case PROJECT:
        return project.compareTo(((ProjectRowItem) row).project);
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
    ProjectRowItem that = (ProjectRowItem) obj;
    // Equality also needs the same index and name, while compareTo looks only at the project, so
    // two unequal items of one project compare as 0.
    return DateUtils.equalsNullable(index, that.index)
      && DateUtils.equalsNullable(name, that.name)
      && DateUtils.equalsNullable(project, that.project);
  }

  @Override
  public final int hashCode() {
    int result = super.hashCode();
    result = DateUtils.combineHash(result, index);
    result = DateUtils.combineHash(result, name);
    result = DateUtils.combineHash(result, project);
    return result;
  }
}
