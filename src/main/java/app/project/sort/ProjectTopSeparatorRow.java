/*
 * Opens a project's block in the sorted list: against any other row kind of the same project it
 * compares as smaller.
 */
package app.project.sort;

import com.talrerel.quadenix.core.model.objects.runtime.Project;

import app.util.DateUtils;

/**
 * The separator row before a project : we will compare them accordingly to their projects
 */
public final class ProjectTopSeparatorRow extends ProjectRow {
  public final Project project;

  public ProjectTopSeparatorRow(Project project) {
    super(RowType.PROJECT_TOP_SEPARATOR);
    this.project = project;
  }

  @Override
  public int compareTo(ProjectRow row) {
    // Each cross-kind case passes reverse true, so an equal project gives -1; two top separators
    // compare by their projects directly, and a different project decides by project order alone.
    switch (row.key) {
      case CONFIG:
        return compareProjects(project, true, ((ConfigRow) row).recap.project());
      case PROJECT_TOP_SEPARATOR:
        return project.compareTo(((ProjectTopSeparatorRow) row).project);
      case PROJECT_BOTTOM_SEPARATOR:
        return compareProjects(project, true, ((ProjectBottomSeparatorRow) row).project);
      case PROJECT:
        return compareProjects(project, true, ((ProjectRowItem) row).project);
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
    // The cast holds because the base equals rejects other classes; equality then rests on the
    // project alone.
    ProjectTopSeparatorRow that = (ProjectTopSeparatorRow) obj;
    return DateUtils.equalsNullable(project, that.project);
  }

  @Override
  public final int hashCode() {
    int result = super.hashCode();
    result = DateUtils.combineHash(result, project);
    return result;
  }
}
