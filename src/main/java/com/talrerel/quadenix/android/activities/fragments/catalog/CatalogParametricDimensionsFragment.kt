/*
 * Builds the niche-dimensions step of the parametric catalog flow. It places height, width and
 * depth fields and a yes/no radio question in a grid, fills each field from the current selection
 * or a remembered value, and writes the committed values back to the selection. onCreateView adds
 * the fields through inflater objects passed to withView, then fills them once layout is done.
 * resetSelection commits each field into the selection data and refreshes the remembered values,
 * while updateSelection only shows error text for the dimensions it is given. The remembered
 * values live in the companion object, so every instance of this fragment shares them.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.annotation.LayoutRes
import androidx.gridlayout.widget.GridLayout
import app.catalog.ParametricDimensionsInputInflater
import app.catalog.ParametricDimensionsRadioInflater
import app.catalog.ParametricDimensionsTextInflater
import app.catalog.ParametricDimensionsToggle
import app.deeplink.AnimationMode
import app.deeplink.getFlavorString
import catalog.CatalogView
import catalog.ItemSelectionHandler.SelectionState
import catalog.ItemSelectionHandler.SelectionState.Dimension2
import catalog.ItemSelectionHandler.SelectionState.Dimension2.DEPTH
import catalog.ItemSelectionHandler.SelectionState.Dimension2.HEIGHT
import catalog.ItemSelectionHandler.SelectionState.Dimension2.WIDTH
import catalog.ItemSelectionHandler.SelectionState.ItemValue
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.views.DecimalEditText
import com.talrerel.quadenix.core.model.enums.furniture.ParametricType
import com.talrerel.quadenix.core.model.objects.server.ParametricConfiguration
import java.math.BigDecimal
import coroutines.ExceptionUtils

/**
 * Step of the parametric mode asking the user for the dimensions of the niche.
 */
class CatalogParametricDimensionsFragment : CatalogParametricBaseFragment<CatalogParametricDimensionsFragment.DimensionsViewHolder>() {
    @LayoutRes
    override fun getLayoutId() = R.layout.fragment_parametric_dimensions

    /**
     * This step selects no item choices; only the three dimensions are reported as its options.
     */
    override fun getSelectedChoices(): Array<ItemValue> = emptyArray()

    override fun getSelectedOptions() = arrayOf(WIDTH, HEIGHT, DEPTH)

    override fun getTitleText(): String = getString(R.string.dimensions_of_the_niche)

    override fun getValidateText(): String = getString(R.string.next)

    /**
     * Clears the item count and width in the selection data, then adds catalogItem to the
     * selection handler again; nothing happens while controller is null.
     */
    override fun loadContent() {
        controller?.let { catalogView: CatalogView ->
            catalogView.selectionHandler.data()
                .setItemValue(ItemValue.ITEM_COUNT, null) // reset count
            catalogView.selectionHandler.data()
                .setItemValue(ItemValue.ITEM_WIDTH, null) // reset width
            catalogView.selectionHandler.onItemAdded(catalogItem)
        }
    }

    @Suppress("RedundantNullableReturnType")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root: View = super.onCreateView(inflater, container, savedInstanceState)

        withView<DimensionsViewHolder> {

            // The grid uses two columns only on a tablet in landscape, otherwise one.
            grid.columnCount =
                if (tablet && landscape) 2
                else 1
            // Optissime items get their height row from ParametricDimensionsTextInflater instead
            // of the editable height input used by other items.
            if (CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME == catalogItem.displayMode) {
                addOptissimeHeightField(inflater)
            } else {
                addDimensionField(inflater, HEIGHT)
            }

            // Rows are added in this order: height, width, the radio question, then depth.
            addDimensionField(inflater, WIDTH)
            addRadioQuestion(inflater)
            addDimensionField(inflater, DEPTH)
            // The toggle starts from the radio group's current checked state and is applied
            // instantly, without animation.
            addOptissimeRadioAnswer(
                radioGroup.checkedRadioButtonId == R.id.fragment_parametric_radio_yes,
                AnimationMode.INSTANT
            )
        }

        // Each input takes the first acceptable value among three sources. First is the
        // selection's dimension, if it is in range and not zero. Next is the remembered value, if
        // it is in range. Last is the configuration default. Example: width range 300–2000,
        // selection holds 0 and the remembered value is 2500, so both are rejected and
        // input.defaultValue is shown.
        withViewAfterLayout<DimensionsViewHolder> {
            inputs.forEach { (key: Dimension2, input) ->
                input.layout.isHintAnimationEnabled = false //Avoid animation on first input
                val dimensionValue = controller!!.selectionHandler.data().dimension(key)
                    .takeIf { value -> isInRange(input, value) && value != BigDecimal.ZERO }
                    ?: defaultValues[key].takeIf { value -> isInRange(input, value) }
                    ?: input.defaultValue
                if (null != dimensionValue) {
                    input.input.setValue(dimensionValue)
                } else {
                    input.input.text = null
                }
                input.layout.isHintAnimationEnabled = true
                // Clears the error text on every field, so filling the inputs leaves no error
                // shown.
                setErrors(emptySet())
            }
        }

        return root
    }

    /**
     * Writes each field into the selection data through resolveValue. Depth is forced to zero
     * while "yes" is checked. Example: width typed as 1200 within 300–2000 sets the selection
     * width and remembers 1200. Depth with "yes" sets the selection depth to 0 and drops the
     * remembered depth, because only non-null, non-zero values are kept.
     */
    override fun resetSelection() {
        withView<DimensionsViewHolder> {
            val selectionData = controller!!.selectionHandler.data()
            val yesIsSelected = radioGroup.checkedRadioButtonId == R.id.fragment_parametric_radio_yes
            inputs.forEach { (key: Dimension2, input) ->
                val value = resolveValue(
                    selectionState = selectionData,
                    key = key,
                    input = input,
                    value = if ((key == DEPTH && yesIsSelected)) {
                        BigDecimal.ZERO
                    } else {
                        null
                    }
                )
                if (null != value && value != BigDecimal.ZERO) {
                    defaultValues[key] = value
                } else {
                    defaultValues.remove(key)
                }
            }
            selectionData.parametricType = if (isOptissime) {
                ParametricType.OPTIMUM_OPTISSIME
            } else {
                ParametricType.OPTIMUM_CLASSIC
            }
            if (isOptissime) {
                // For optissime items the height always becomes the configuration default,
                // replacing what the height field committed; the !! throws if the item has no
                // parametric configuration.
                selectionData.setDimension(HEIGHT, catalogItem.parametricConfiguration!!.optissimeHeightDefault)
            }
        }
    }

    /**
     * Only the dimension errors are shown; the critical item values are not used here.
     */
    override fun updateSelection(
        errors: Set<Dimension2>,
        critical: Set<ItemValue>
    ) {
        setErrors(errors)
    }

    override fun createViewHolder(root: View) = DimensionsViewHolder(root)

    /**
     * For each dimension that has an input, shows errorMessage when the key is in errors and sets
     * null otherwise, which clears any earlier error.
     */
    private fun setErrors(errors: Set<Dimension2>) = withView<DimensionsViewHolder> {
        Dimension2.values()
            .forEach { key: Dimension2 ->
                inputs[key]?.run {
                    layout.error = errorMessage.takeIf { errors.contains(key) }
                }
            }
    }

    /**
     * Each add helper wraps an inflater or toggle object in withView; the inflaters receive this
     * fragment as their second or third argument.
     */
    private fun addDimensionField(inflater: LayoutInflater, key: Dimension2) =
        withView(
            ParametricDimensionsInputInflater(
                inflater,
                key,
                this@CatalogParametricDimensionsFragment
            )
        )

    private fun addRadioQuestion(inflater: LayoutInflater) =
        withView(
            ParametricDimensionsRadioInflater(
                inflater,
                this@CatalogParametricDimensionsFragment
            )
        )

    private fun addOptissimeRadioAnswer(yesIsSelected: Boolean, animationMode: AnimationMode) =
        withView(
            ParametricDimensionsToggle(
                yesIsSelected,
                animationMode
            )
        )

    private fun addOptissimeHeightField(inflater: LayoutInflater) =
        withView(
            ParametricDimensionsTextInflater(
                inflater,
                this@CatalogParametricDimensionsFragment
            )
        )

    /**
     * True when the item's display mode is the optissime dimensions mode; it picks both the height
     * field and the parametric type.
     */
    private val isOptissime
        get() = CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME == catalogItem.displayMode

    class DimensionsViewHolder(root: View) : ParametricViewHolder(root) {
        /**
         * Input fields keyed by dimension; onDestroy clears the map, so it must be filled again
         * after the view is recreated.
         */
        val inputs = mutableMapOf<Dimension2, DimensionInput>()

        /**
         * The lookup runs on first access and throws ClassCastException if the view found is not a
         * GridLayout.
         */
        val grid: GridLayout by lazy {
            findView<View>(R.id.fragment_parametric_dimensions_grid) as GridLayout
        }

        val radioGroup: RadioGroup by lazy {
            findView<View>(R.id.fragment_parametric_radiogroup) as RadioGroup
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            /* no bundle state to handle */
        }

        override fun onDestroy() {
            inputs.clear()
        }
    }

    class DimensionInput(
        val root: View,
        val layout: TextInputLayout,
        val input: DecimalEditText,
        key: Dimension2,
        config: ParametricConfiguration,
        isOptissime: Boolean
    ) {
        /**
         * Bounds and default come from the optissime or classic set of ParametricConfiguration
         * values, depending on isOptissime.
         */
        val minValue: BigDecimal
        val maxValue: BigDecimal
        val defaultValue: BigDecimal
        val label: String
        val errorMessage: String

        init {
            // Each branch assigns both bounds and yields the string resource for that dimension's
            // error message.
            val messageRes = when (key) {
                DEPTH -> {
                    if (isOptissime) {
                        minValue = config.optissimeDepthMin
                        maxValue = config.optissimeDepthMax
                    } else {
                        minValue = config.depthMin
                        maxValue = config.depthMax
                    }
                    R.string.sentence_invalid_depth
                }
                HEIGHT -> {
                    if (isOptissime) {
                        minValue = config.optissimeHeightMin
                        maxValue = config.optissimeHeightMax
                    } else {
                        minValue = config.heightMin
                        maxValue = config.heightMax
                    }
                    R.string.sentence_invalid_height
                }
                WIDTH -> {
                    if (isOptissime) {
                        minValue = config.optissimeWidthMin
                        maxValue = config.optissimeWidthMax
                    } else {
                        minValue = config.widthMin
                        maxValue = config.widthMax
                    }
                    R.string.sentence_invalid_width
                }
                else -> throw IllegalArgumentException("Unsupported big decimal key : $key")
            }
            defaultValue = getDefaultValue(key, config, isOptissime)
            // Bounds are truncated to Int for the label, the error text and the length limit.
            // Example: maxValue 2400 gives 4 characters, so a fifth digit cannot be typed.
            val min = minValue.toInt()
            val max = maxValue.toInt()
            input.filters = max.toString().length.let { maxChars ->
                arrayOf<InputFilter>(InputFilter.LengthFilter(maxChars))
            }
            val context = layout.context
            // Example: min 300 and max 2000 give the dimension label followed by " (300 - 2000 ",
            // the flavored mm string and ")".
            val rawLabel = StringBuilder(50)
                .append(getLabel(context, key))
                .append(" (")
                .append(BigDecimal(min))
                .append(" - ")
                .append(max)
                .append(" ")
                .append(context.getFlavorString(R.string.mm))
                .append(")")
                .toString()
            label = ExceptionUtils.formatLabel(rawLabel)
            // The error message is formatted with the same truncated min and max shown in the
            // label.
            errorMessage = context.getFlavorString(messageRes, min, max)
        }

        companion object {
            /**
             * Selects the optissime or classic default for the key; both the fill in onCreateView
             * and the init block use it.
             */
            fun getDefaultValue(
                key: Dimension2,
                config: ParametricConfiguration,
                isOptissime: Boolean
            ): BigDecimal = when (key) {
                DEPTH -> if (isOptissime) config.optissimeDepthDefault else config.depthDefault
                HEIGHT -> if (isOptissime) config.optissimeHeightDefault else config.heightDefault
                WIDTH -> if (isOptissime) config.optissimeWidthDefault else config.widthDefault
            }

            /**
             * Returns the flavored string resource for the dimension's name.
             */
            fun getLabel(context: Context, key: Dimension2) = context.getFlavorString(
                when (key) {
                    DEPTH -> R.string.depth
                    HEIGHT -> R.string.height
                    WIDTH -> R.string.width
                }
            )
        }
    }

    companion object {
        /**
         * Holds the last non-zero value committed per dimension. It is shared by all instances of
         * the fragment and updated only in resetSelection.
         */
        private val defaultValues = HashMap<Dimension2, BigDecimal>()

        /**
         * Both bounds are inclusive and null is never in range; for example, 300 with min 300
         * passes.
         */
        private fun isInRange(input: DimensionInput, value: BigDecimal?) = value != null &&
                value >= input.minValue && value <= input.maxValue

        /**
         * An explicit value wins. Otherwise the field's commitValue(true) result is used, but only
         * if it is in range, else null. Whatever results is written into the selection, so an
         * out-of-range entry sets that dimension to null.
         */
        private fun resolveValue(
            selectionState: SelectionState,
            key: Dimension2,
            input: DimensionInput,
            value: BigDecimal?
        ): BigDecimal? = (value ?: input.input.commitValue(true).takeIf { isInRange(input, it) })
            .apply { selectionState.setDimension(key, this) }
    }
}
