/*
 * Closes a project's block in the sorted list; it compares by project and sorts after every other
 * row of the same project.
 */
package app.project.sort;

import com.talrerel.quadenix.core.model.objects.runtime.Project;

import app.util.DateUtils;

/**
 * The separator row after a project : we will compare them accordingly to their projects
 */
public final class ProjectBottomSeparatorRow extends ProjectRow {
  public final Project project;

  public ProjectBottomSeparatorRow(Project project) {
    super(RowType.PROJECT_BOTTOM_SEPARATOR);
    this.project = project;
  }

  @Override
  public int compareTo(ProjectRow row) {
    // Every comparison with another row kind passes reverse false, so an equal project gives 1 and
    // this row ends the block; two bottom separators compare by their projects directly.
    switch (row.key) {
      case CONFIG:
        return compareProjects(project, false, ((ConfigRow) row).recap.project());
      case PROJECT_TOP_SEPARATOR:
        return compareProjects(project, false, ((ProjectTopSeparatorRow) row).project);
      case PROJECT_BOTTOM_SEPARATOR:
        return project.compareTo(((ProjectBottomSeparatorRow) row).project);
      case PROJECT:
        return compareProjects(project, false, ((ProjectRowItem) row).project);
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
    // The cast holds because the base equals already returned false for any other class.
    ProjectBottomSeparatorRow that = (ProjectBottomSeparatorRow) obj;
    return DateUtils.equalsNullable(project, that.project);
  }

  @Override
  public final int hashCode() {
    int result = super.hashCode();
    result = DateUtils.combineHash(result, project);
    return result;
  }
}
