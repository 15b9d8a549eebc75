/*
 * Saves a project as JSON in the results folder, then finishes the script. The ids are removed
 * from a copy before export, not from the project that was passed in. The file name comes from the
 * project's own name.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import app.configurator2.AppController
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.objects.runtime.Project
import app.configurator3.ConfiguratorController
import coroutines.ExceptionUtils
import project.export.ProjectExporter

internal class ProjectSaver(
	private val owner: ConfiguratorScriptsImpl,
	private val controller: ConfiguratorController
) : (Project) -> Unit {
	override fun invoke(project: Project) {
		project.copy().let { newProject ->
			newProject.removeAllIds()
			// An empty project name gives "project.proj". Otherwise the name is passed through
			// ExceptionUtils.toFileSystemName and given a ".proj" suffix.
			ProjectExporter.toJson(ProjectExporter(newProject)).let { projectText ->

				project.name().let { projectName: String ->

					ConfiguratorScriptsImpl.getResultsPath(
						(if (projectName.isEmpty()) "project" else ExceptionUtils.toFileSystemName(project.name())) + ".proj"
					)
				}
					.let { fileName: String ->

						Model.files().writeStringToFile(fileName, projectText)
						// The toast is set only after writeStringToFile returns.
						AppController
							.settings
							.setToast("Project saved !", true)
					}

				// finishScript runs only after the file has been written and the toast set.
				this.owner.finishScript(this.controller)
			}
		}
	}
}
