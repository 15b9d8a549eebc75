/*
 * A no-argument callback that asks the shared chooser state in AppController to show the project
 * fixed at construction.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.configurator2.AppController
import com.talrerel.quadenix.core.model.objects.runtime.Project

class ProjectOpener : Function0<Unit> {
    private val project: Project

    constructor(project: Project) {
        this.project = project
    }

    override fun invoke() {
        AppController.Companion.getChooserState().showProject(this.project)
    }
}
