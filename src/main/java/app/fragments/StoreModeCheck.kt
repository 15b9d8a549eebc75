/*
 * Ignores the Context and returns whether the model controller currently has store mode enabled.
 */
package app.fragments

import android.content.Context
import com.talrerel.quadenix.core.model.application.Model

internal object StoreModeCheck : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean {
        return Model.controller().isStoreModeEnabled
    }
}
