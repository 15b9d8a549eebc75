/*
 * Returns the current project's single configuration; although the type is declared nullable,
 * invoke throws NullPointerException through !! when there is none.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.configurator2.AppController
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

object ConfigurationSupplier : Function0<Configuration?> {
    override fun invoke(): Configuration {
        return AppController.current().data().projectState.getSingleConfiguration()!!
    }
}
