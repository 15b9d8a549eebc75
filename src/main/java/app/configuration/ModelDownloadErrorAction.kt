/*
 * Turns a model download failure into a user message and passes both to the model's error handler.
 * The check on `EmptyException` compares the exact class, so a subclass falls through to the later
 * branches.
 */
package app.configuration

import app.configurator3.ConfiguratorController
import app.error.EmptyException
import app.error2.TypedException
import com.talrerel.quadenix.core.model.enums.application.Strings

/**
 * Op to present error.
 */
internal class ModelDownloadErrorAction(
    private val controller: ConfiguratorModel,
    private val controller2: ConfiguratorController) : (Throwable) -> Unit
{
    override fun invoke(error: Throwable)
    {
        val message = if (error.javaClass == EmptyException::class.java)
        {
            Strings.ERROR_ON_MODEL_DOWNLOAD
        }
        else if (TypedException.isInstanceOf(error))
        {
            Strings.ERROR_ON_MODEL_NOT_ENOUGH_SPACE
        }
        else
        {
            Strings.ERROR_ON_MODEL
        }
        controller.onModelLoadError(controller2, error, message)
    }
}
