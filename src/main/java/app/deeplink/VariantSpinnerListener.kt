package app.deeplink

import android.view.View
import android.widget.AdapterView
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.quadenix.core.model.objects.server.FurnitureVariant

/**
 * Variant spinner of a recap furniture: choosing another variant sets it on the furniture and runs
 * [onVariantChanged]; choosing the current one again does nothing.
 */
class VariantSpinnerListener(
    private val variants: List<FurnitureVariant>,
    private val furnitureView: ConfigurationViewFurniture,
    private val onVariantChanged: () -> Unit,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selected = variants[position]
        if (selected != furnitureView.availableVariants().first) {
            furnitureView.selectVariant(selected)
            onVariantChanged()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
