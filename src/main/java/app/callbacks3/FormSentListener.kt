package app.callbacks3

import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult

/**
 * Receives the outcome of a form submission together with the object that sent it.
 */
interface FormSentListener {

    /**
     * Called when a form was sent
     */
    fun onFormSent(sender: Any, formResult: SenderFormResult)

}
