package app.fragments

import android.content.Context
import app.settings.AppParameters

internal object DcutoffFilterGetter : (Context) -> Any? {

    /**
     * Reads the same key that DcutoffFilterSetter writes, as a double.
     */
    override fun invoke(context: Context) =
        AppParameters.getDouble(context, "TRANSLATION_FILTER_DCUTOFF")
}
