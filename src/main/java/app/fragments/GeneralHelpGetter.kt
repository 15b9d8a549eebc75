package app.fragments

import android.content.Context
import app.settings.AppParameters

/** The general help switch is on while the automatic help is not turned off. */
internal object GeneralHelpGetter : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean =
        !AppParameters.getCachedBoolean(context, "NEVER_DISPLAY_AUTO_HELP_IN_AR")
}
