/*
 * Offers two preset door layouts for a parametric catalog item as a pair of radio buttons, one for
 * each door size the parametric configuration gives (optissimeDoorSizeMin and
 * optissimeDoorSizeMax). Each button's label combines that size with the door count
 * ParametricConfiguration.optissimeNumberOfDoorsFor returns for it and the selected WIDTH.
 * onCreateView labels both buttons and checks the minimum one. resetSelection later writes the
 * checked button's count and width into the shared selection state as ITEM_COUNT and ITEM_WIDTH.
 * Separately, loadContent collects the category's displayable furniture, rooms excluded, into one
 * list for the furniture listeners.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import app.accessories.FurnitureDataSource
import app.bridge.FunctionBridge
import app.data.row.DataLayerRegistry
import app.deeplink.getFragmentString
import app.fragments.ConsumerAdapter
import catalog.ItemSelectionHandler
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.objects.server.ParametricConfiguration
import ui.widgets.ResourceAwareViewHolder
import java.math.BigDecimal
import io.reactivex.rxjava3.internal.operators.flowable.FlowableToListSingle

class CatalogParametricItemCountOptissimeFragment : CatalogParametricBaseFragment<CatalogParametricItemCountOptissimeFragment.OptissimeViewHolder>() {

    override fun createViewHolder(root: View): CatalogParametricItemCountOptissimeFragment.OptissimeViewHolder {
        return OptissimeViewHolder(root)
    }

    override fun loadContent() {
        // The subscription is registered in disposableRegistry under a fixed key.
        disposableRegistry.replaceWith("optissime_furniture") {
            val dataBase = DataLayerRegistry.furnitureData
            // catalogItem must have a category, or the !! throws.
            val category = catalogItem.category!!
            val furnitures = dataBase.observeByCategory(
                category,
                null,
                FurnitureDataSource.DisplayableFilter.ONLY_DISPLAYABLE,
                FurnitureDataSource.RoomInclusion.EXCLUDE_ROOMS
            )
            // FlowableToListSingle gathers every emitted item into one list and delivers it only
            // when the furniture stream completes, so a stream that never completes never reaches
            // the success listener. Errors go to the error listener. Both listeners are cast to
            // (Any?) -> Unit without a type check.
            FlowableToListSingle(furnitures).subscribe(
                ConsumerAdapter(OptissimeFurnitureListener(this) as (Any?) -> Unit, 16),
                FunctionBridge(OptissimeFurnitureErrorListener(this) as (Any?) -> Unit, 17)
            )
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        val root = super.onCreateView(layoutInflater, viewGroup, bundle)
        this.withView {
            val optissimeViewHolder = this
            setButtonText(optissimeViewHolder.minRadio)
            setButtonText(optissimeViewHolder.maxRadio)
            // Checking the minimum button makes it the preset that resetSelection reads if the
            // user changes nothing.
            optissimeViewHolder.radioGroup.check(optissimeViewHolder.minRadio.id)
        }
        return root
    }

    private fun setButtonText(button: RadioButton) {
        // The width is truncated to an Int for display, so a door size of 59.9 is shown as 59.
        button.text = getFragmentString(
            R.string.sentence_optissime_doors,
            button.getItemCount(),
            button.getItemWidth().toInt()
        )
    }

    private fun RadioButton.getItemWidth(): BigDecimal {
        // The size is chosen by the button's own id, so any RadioButton other than the two in this
        // layout throws IllegalArgumentException.
        return when (id) {
            R.id.fragment_parametric_optissime_radio_min -> catalogItem.parametricConfiguration!!.optissimeDoorSizeMin
            R.id.fragment_parametric_optissime_radio_max -> catalogItem.parametricConfiguration!!.optissimeDoorSizeMax
            else -> throw IllegalArgumentException("Unsupported radio button id !")
        }
    }

    private fun RadioButton.getItemCount(): Int {
        val doorWidth = getItemWidth()
        // Despite its name, this is the currently selected WIDTH dimension, and it must be set or
        // the !! throws. The door count therefore changes whenever WIDTH does.
        val defaultWidth =
            controller!!.selectionHandler.data().dimension(ItemSelectionHandler.SelectionState.Dimension2.WIDTH)!!
        return ParametricConfiguration.optissimeNumberOfDoorsFor(doorWidth, defaultWidth)
    }

    class OptissimeViewHolder(root: View) : ParametricViewHolder(root) {
        /**
         * Each lookup runs on first access, and the cast throws if the layout's view has another
         * type.
         */
        val radioGroup: RadioGroup by lazy { findView<View>(R.id.fragment_parametric_optissime_radiogroup) as RadioGroup }
        val minRadio: AppCompatRadioButton by lazy { findView<View>(R.id.fragment_parametric_optissime_radio_min) as AppCompatRadioButton }
        val maxRadio: AppCompatRadioButton by lazy { findView<View>(R.id.fragment_parametric_optissime_radio_max) as AppCompatRadioButton }

        override fun onCreate(savedInstanceState: Bundle?) = Unit
    }

    override fun getLayoutId() = R.layout.fragment_parametric_optissimeitemcount

    override fun resetSelection() {
        withView {
            val optissimeViewHolder = this
            // With nothing checked, checkedRadioButtonId is -1 and findViewById returns null, so
            // both count and width below become null.
            val radio = optissimeViewHolder
                .radioGroup
                .findViewById<RadioButton>(optissimeViewHolder.radioGroup.checkedRadioButtonId)
            val count = radio?.getItemCount()
            val width = radio?.getItemWidth()?.toInt()
            // Both values are passed to setItemValue even when they are null.
            with(controller!!.selectionHandler.data()) {
                setItemValue(ItemSelectionHandler.SelectionState.ItemValue.ITEM_COUNT, count)
                setItemValue(ItemSelectionHandler.SelectionState.ItemValue.ITEM_WIDTH, width)
            }
        }
    }

    override fun getSelectedOptions(): Array<ItemSelectionHandler.SelectionState.Dimension2> {
        return arrayOf()
    }

    override fun getSelectedChoices(): Array<ItemSelectionHandler.SelectionState.ItemValue> {
        // These match the two values that resetSelection writes.
        return arrayOf(
            ItemSelectionHandler.SelectionState.ItemValue.ITEM_COUNT,
            ItemSelectionHandler.SelectionState.ItemValue.ITEM_WIDTH
        )
    }

    override fun getTitleText(): String {
        return getFragmentString(R.string.doors_count)
    }

    override fun updateSelection(
        displayed: Set<ItemSelectionHandler.SelectionState.Dimension2>,
        toReset: Set<ItemSelectionHandler.SelectionState.ItemValue>
    ) = Unit

    /**
     * Unlike the grid fragment, this label does not depend on the item's end action.
     */
    override fun getValidateText(): String = getFragmentString(R.string.display_in_3d)
}
