/*
 * Wraps a project in a Single and subscribes, so ProjectSaver writes it for the given owner and
 * controller and errors go to ErrorLogger. Returns the subscription.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import com.talrerel.quadenix.core.model.objects.runtime.Project
import app.configurator3.ConfiguratorController
import io.reactivex.rxjava3.core.Single

internal class ProjectSaveTask(
	private val project: Project,
	private val owner: ConfiguratorScriptsImpl,
	private val controller: ConfiguratorController
) : () -> Any {
	override fun invoke(): Any {
		return Single.just(this.project)
			.subscribe(
				ProjectSaver(this.owner, this.controller)::invoke,
				ErrorLogger(this.owner)::invoke
			)
	}
}
