package app.deeplink

import android.content.Context
import app.configurator2.AppController
import app.project.callbacks.ProjectFormType
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

/**
 * The form types of the direct-send buttons (recap, project details, menu): the main one is the
 * flavor's send form, the secondary one a mail send where that form allows it.
 */
object ShareLinkFactory {

    /** Whether the flavor sends projects directly; withoutRecap also asks that it skips the recap. */
    fun isDirectSendEnabled(context: Context, withoutRecap: Boolean): Boolean =
        mainFormType(context) != null &&
            (!withoutRecap || context.resources.getBoolean(R.bool.direct_send_whitout_recap))

    /** Direct send is on (read at start from isDirectSendEnabled) and has a form to send with. */
    fun isAvailable(context: Context): Boolean =
        ModelConfiguration.isDirectSendEnabled && mainFormType(context) != null

    /** A project can be sent from its details screen. */
    fun isSendable(context: Context): Boolean = isAvailable(context)

    /** The form of the main send button. */
    fun mainFormType(context: Context): ProjectFormType? = AppController.session

    /** The form of the secondary send button: a mail, when the main form allows one. */
    fun secondaryFormType(context: Context): ProjectFormType? =
        if (mainFormType(context)?.enableMail() == true) ProjectFormType.MAIL else null
}
