/*
 * Shows a list of settings rows, one per SettingItem. Each row's SettingItemType picks three
 * things: a layout in getLayoutResInternal, the views a SettingsViewHolder looks up for that
 * layout, and the branch of bindViewHolderInternal that fills those views. Most branches follow
 * the same order: detach the widget's listener, restore the stored value, then post a runnable
 * that attaches the item's listener, so restoring state does not fire callbacks. Row clicks and
 * EDIT_TEXT typing are reported to the SelectionListener. The three `when` blocks must cover the
 * same types, because a type missing from any of them throws IllegalArgumentException.
 */
package app.gallery

import app.listeners.ClickHandler
import app.listeners.OnClickDispatcher
import app.deeplink.TypefaceUtils.getColorCompat
import app.adapter.SectionedAdapter
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.DecimalEditText
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.android.util.views.TalrerelEditText
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import app.deeplink.TypefaceUtils
import ui.adapter.ExpandableAdapter
import ui.adapter.ChooserItemData as BaseViewHolder
import java.math.BigDecimal
import java.math.RoundingMode
import app.list.BaseListItem
import app.list.ListItem
import app.list.ListItem.ItemType
import listeners.SelectionListener
import app.cache.listener.DecimalItem
import app.cache.listener.DualButtonItem
import app.cache.listener.LabeledButtonItem
import app.cache.listener.LicenseItem
import app.cache.listener.PlaceholderItem
import app.cache.listener.SettingItem
import app.cache.listener.SettingItem.SettingItemType
import app.cache.listener.SliderItem
import app.cache.listener.SpinnerItem
import app.cache.listener.SubtitleItem
import app.cache.listener.SwitchItem
import app.cache.listener.TextValueItem
import app.cache.listener.TitleItem
import ui.adapter.ChooserItemData as ExpandableViewHolder

/**
 * The context Fragment goes straight to SectionedAdapter. The listener is kept so that both row
 * clicks and the inner SettingsItem rows can report a chosen SettingItem.
 */
class SettingsAdapter(context: Fragment, val listener: SelectionListener) : SectionedAdapter<ListItem<*, *>>(context) {
    /**
     * The cast assumes every list item is a SettingsItem; any other ListItem throws
     * ClassCastException. Only items whose type is OTHER forward their content, and the method
     * returns false whether or not it forwarded anything.
     */
    override fun onListItemClick(item: ListItem<*, *>, position: Int): Boolean {
        item as SettingsItem
        if (item.type == ItemType.OTHER) {
            val c = item.content!!
            listener.onSelectionChanged(c as SettingItem)
        }

        return false
    }

    /**
     * Declared inner so that binding an EDIT_TEXT row can reach the enclosing adapter's listener.
     */
    inner class SettingsItem : BaseListItem<SettingItem, ExpandableViewHolder> {

        /**
         * Builds an item without a SettingItem. The view-holder, bind and layout methods below all
         * read content with !!, so they need content to be non-null.
         */
        constructor(specialItemSize: Int) : super(false, specialItemSize)
        constructor(settingsItem: SettingItem) : super(settingsItem)

        /**
         * A SettingItem with a null type fails here with NullPointerException, before any views
         * are looked up.
         */
        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, view: View): ExpandableViewHolder {
            val type = (content!! as SettingItem).type
            return SettingsViewHolder(view, type!!, adapter)
        }

        override fun bindViewHolderInternal(
                expandableAdapter: ExpandableAdapter<*>,
                baseViewHolder: ExpandableViewHolder,
                adapterPosition: Int,
                payloads: List<*>
        ) {
            val holder = baseViewHolder as SettingsViewHolder
            // The content's runtime class must match its type, for example DualButtonItem for
            // BUTTONS or SliderItem for SLIDER; a mismatch throws ClassCastException on the cast
            // inside the branch.
            when ((content!! as SettingItem).type) {
                SettingItem.SettingItemType.BUTTONS -> {
                    val content = content!! as DualButtonItem
                    holder.button1!!.setText(content.label)
                    holder.button1!!.setOnClickListener(content.buttonListener)

                    // Holders are reused across BUTTONS rows, so the second and third buttons are
                    // hidden and stripped of text and listeners on every bind. This keeps a
                    // previous row's handlers from staying live.
                    holder.button2!!.visibility = View.GONE
                    holder.button2!!.text = null
                    holder.button2!!.setOnClickListener(null)

                    holder.button3!!.visibility = View.GONE
                    holder.button3!!.text = null
                    holder.button3!!.setOnClickListener(null)
                }
                SettingItem.SettingItemType.BUTTON_WITH_LABEL -> {
                    val content = content!! as LabeledButtonItem
                    holder.button1!!.setText(content.buttonText)
                    holder.button1!!.setOnClickListener(content.buttonListener)
                    holder.button1!!.isEnabled = content.enabled

                    holder.label!!.text = content.label
                    // A blank or whitespace-only label removes the label view from the layout
                    // instead of leaving an empty gap.
                    holder.label!!.visibility = if (!content.label.isBlank()) View.VISIBLE else View.GONE
                    // A positive colorRes is used as a color-state-list resource. Zero or negative
                    // falls back to tertiaryTextColor, and the fallback is set explicitly so a
                    // reused label does not keep the previous row's color.
                    if (content.colorRes > 0) {
                        holder.label!!.setTextColor(AppCompatResources.getColorStateList(holder.label!!.context, content.colorRes))
                    } else {
                        holder.label!!.setTextColor(holder.label!!.context.getColorCompat(R.color.tertiaryTextColor))
                    }
                }
                SettingItem.SettingItemType.DECIMAL -> {
                    val content = content!! as DecimalItem
                    holder.label!!.text = content.label

                    // Detaching first means that updateFormat and setValue below cannot call the
                    // previous row's changeListener. currentValue must be non-null, or the !! on
                    // it throws.
                    holder.decimalEditText!!.listener = null
                    val range = content.range
                    holder.decimalEditText!!.updateFormat(
                            range.integerDigits,
                            range.fractionDigits,
                            range.maxValue,
                            range.minValue
                    )
                    holder.decimalEditText!!.setValue(content.currentValue!!)

                    // The listener is attached after layout so that restoring the value does not notify it
                    holder.decimalEditText!!.post {
                        holder.decimalEditText!!.listener = content.changeListener
                    }
                }
                SettingItem.SettingItemType.EDIT_TEXT -> {
                    val content = content!! as PlaceholderItem
                    holder.label!!.text = null

                    // Every bind clears the end icon and picks a visible-password variation with
                    // suggestions off. Setting transformationMethod to null shows the typed
                    // characters as plain text.
                    holder.editTextLayout!!.setEndIconMode(TextInputLayout.END_ICON_NONE)
                    holder.editText!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    holder.editText!!.transformationMethod = null

                    holder.editText!!.setEditTextListener(null)
                    // The field is emptied on each bind and no stored text is restored, so a
                    // rebound row always starts blank.
                    holder.editText!!.setText(null)
                    holder.editText!!.post(java.lang.Runnable {
                        // Each text change reports the whole PlaceholderItem to the adapter's
                        // listener; the typed string s is not passed on.
                        holder.editText!!.setEditTextListener { _, s: String ->
                            listener.onSelectionChanged(content)
                        }
                    })
                }
                // These layouts have no bound views, so nothing is set.
                SettingItem.SettingItemType.EMPTY, SettingItem.SettingItemType.TALREREL, SettingItem.SettingItemType.SEPARATOR -> {}
                SettingItem.SettingItemType.LICENSE -> {
                    holder.label!!.text = (content!! as LicenseItem).name
                }
                SettingItem.SettingItemType.SLIDER -> {
                    val content: SliderItem = content!! as SliderItem
                    holder.label!!.text = content.label

                    holder.slider!!.setOnSeekBarChangeListener(null)
                    // Slider positions are whole steps from minValue, truncated by toInt. For
                    // example, min 0, max 10 and step 0.5 give max 20, and currentValue 2.5 gives
                    // progress 5. step must not be zero.
                    holder.slider!!.max = ((content.maxValue - content.minValue) / content.step).toInt()
                    holder.slider!!.progress = ((content.currentValue - content.minValue) / content.step).toInt()

                    // HALF_UP with decimalPlaces 0 turns 2.5 into "3". toPlainString keeps large
                    // or small values out of exponent notation.
                    holder.text!!.text = BigDecimal(content.currentValue.toDouble())
                            .setScale(content.decimalPlaces, RoundingMode.HALF_UP)
                            .toPlainString()
                    // Only progress changes are forwarded to the item's seekBarListener; start and
                    // stop of touch tracking are ignored.
                    holder.slider!!.post {
                        holder.slider!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                                content.seekBarListener.onProgressChanged(seekBar, progress, fromUser)
                            }

                            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                        })
                    }

                    // Both step buttons get new handlers built from the current content on each
                    // bind, so a reused holder acts on the row now shown.
                    holder.previousButton!!.setOnClickListener(OnClickDispatcher(content, 20))
                    holder.nextButton!!.setOnClickListener(ClickHandler(content, 19))
                }
                SettingItem.SettingItemType.SPINNER -> {
                    val content = content!! as SpinnerItem

                    holder.label!!.text = content.label

                    // The old listener is removed before the adapter and selection are replaced.
                    // setSelection with animate false then restores the position without reporting
                    // it.
                    holder.spinner!!.onItemSelectedListener = null
                    holder.spinner!!.setAdapter(content.adapter)
                    holder.spinner!!.setSelection(content.selectedPosition, false)

                    holder.spinner!!.post {
                        holder.spinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                // parent is asserted non-null before being passed to the item's
                                // selectionListener.
                                content.selectionListener.onItemSelected(parent!!, view, position, id)
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                        }
                    }
                }
                SettingItem.SettingItemType.SUBTITLE -> {
                    val content = content!! as SubtitleItem
                    holder.label!!.text = content.subtitle
                }
                SettingItem.SettingItemType.SWITCH -> {
                    val content: SwitchItem = content!! as SwitchItem
                    holder.label!!.text = content.label

                    // Same order as the other widgets: detach, restore checked, then reattach
                    // after a post so the restore is not reported.
                    holder.switchView!!.setOnCheckedChangeListener(null)
                    holder.switchView!!.setChecked(content.checked)
                    holder.switchView!!.post {
                        holder.switchView!!.setOnCheckedChangeListener { buttonView, isChecked: Boolean ->
                            content.changeListener.onCheckedChanged(buttonView, isChecked)
                        }
                    }
                }
                SettingItem.SettingItemType.TEXT_VALUE -> {
                    val content: TextValueItem = content!! as TextValueItem
                    holder.label!!.text = content.label
                    holder.text!!.text = content.value
                }
                SettingItem.SettingItemType.TITLE -> {
                    val content: TitleItem = content!! as TitleItem
                    holder.label!!.text = content.title
                }
                else -> throw IllegalArgumentException("Unsupported settings item type")
            }
        }

        /**
         * Each type maps to one layout, and SettingsViewHolder looks up ids for the same type.
         * Every layout must contain the ids its branch expects, or the field stays null and
         * binding fails on !!.
         */
        final override fun getLayoutResInternal(): Int {
            return when ((content!! as SettingItem).type) {
                SettingItemType.BUTTONS -> R.layout.item_settings_buttons
                SettingItemType.BUTTON_WITH_LABEL -> R.layout.item_settings_button_label
                SettingItemType.DECIMAL -> R.layout.item_settings_decimal
                SettingItemType.EDIT_TEXT -> R.layout.item_settings_edittext
                SettingItemType.EMPTY -> R.layout.item_settings_empty
                SettingItemType.LICENSE -> R.layout.item_settings_license
                SettingItemType.TALREREL -> R.layout.item_settings_talrerel
                SettingItemType.SLIDER -> R.layout.item_settings_slider
                SettingItemType.SEPARATOR -> R.layout.item_settings_separator
                SettingItemType.SPINNER -> R.layout.item_settings_spinner
                SettingItemType.SUBTITLE -> R.layout.item_settings_subtitle
                SettingItemType.SWITCH -> R.layout.item_settings_switch
                SettingItemType.TEXT_VALUE -> R.layout.item_settings_text
                SettingItemType.TITLE -> R.layout.item_settings_title
                else -> throw IllegalArgumentException("Unsupported settings item type")
            }
        }

        /**
         * No type is given, so no views are looked up and every field stays null.
         */
        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, view: View): ExpandableViewHolder {
            return SettingsViewHolder(view, adapter)
        }
    }

    /**
     * Each field is set only by the constructor branch for its row type and stays null otherwise.
     * Binding reads fields with !!, so a holder only works with the branch of its own type.
     */
    class SettingsViewHolder : BaseViewHolder {

        var label: TalrerelTextView? = null
        var text: TextView? = null
        var switchView: SwitchCompat? = null
        var spinner: Spinner? = null
        var slider: SeekBar? = null
        var previousButton: View? = null
        var nextButton: View? = null
        var editText: TalrerelEditText? = null
        var editTextLayout: TextInputLayout? = null
        var decimalEditText: DecimalEditText? = null
        var button1: TalrerelButton? = null
        var button2: TalrerelButton? = null
        var button3: TalrerelButton? = null

        constructor(itemView: View, adapter: ExpandableAdapter<*>) : super(itemView, adapter)

        /**
         * The branches compare enum constants by identity, which matches equality for enums.
         * findViewById returns null for an id that is missing from the inflated layout.
         */
        constructor(itemView: View, type: SettingItemType, adapter: ExpandableAdapter<*>) : super(itemView, adapter) {
            when {
                type === SettingItemType.BUTTONS -> {
                    button1 = itemView.findViewById<TalrerelButton>(R.id.item_settings_button1)
                    button2 = itemView.findViewById<TalrerelButton>(R.id.item_settings_button2)
                    button3 = itemView.findViewById<TalrerelButton>(R.id.item_settings_button3)
                }
                type === SettingItemType.BUTTON_WITH_LABEL -> {
                    button1 = itemView.findViewById<TalrerelButton>(R.id.item_settings_button1)
                    label = itemView.findViewById<TalrerelTextView>(R.id.item_settings_label)
                }
                type === SettingItemType.DECIMAL -> {
                    label = itemView.findViewById<TalrerelTextView>(R.id.item_settings_label)
                    decimalEditText = itemView.findViewById<DecimalEditText>(R.id.item_settings_decimal)
                }
                type === SettingItemType.EDIT_TEXT -> {
                    label = itemView.findViewById<TalrerelTextView>(R.id.item_settings_label)
                    editText = itemView.findViewById<TalrerelEditText>(R.id.item_settings_edittext)
                    editTextLayout = itemView.findViewById<TextInputLayout>(R.id.item_settings_edittext_layout)
                }
                type === SettingItemType.EMPTY || type === SettingItemType.TALREREL || type === SettingItemType.SEPARATOR -> {
                    // These layouts have no views to bind.
                }
                type === SettingItemType.LICENSE || type === SettingItemType.SUBTITLE -> label = itemView.findViewById<TalrerelTextView>(R.id.item_settings_label)
                type === SettingItemType.SLIDER -> {
                    label = itemView.findViewById<TalrerelTextView>(R.id.item_settings_label)
                    slider = itemView.findViewById<SeekBar>(R.id.item_settings_slider)
                    text = itemView.findViewById<TextView>(R.id.item_settings_text)
                    previousButton = itemView.findViewById<View>(R.id.item_settings_previous)
                    nextButton = itemView.findViewById<View>(R.id.item_settings_next)
                }
                type === SettingItemType.SPINNER -> {
                    label = itemView.findViewById<TalrerelTextView>(R.id.item_settings_label)
                    spinner = itemView.findViewById<Spinner>(R.id.item_settings_spinner)
                }
                type === SettingItemType.SWITCH -> {
                    label = itemView.findViewById<TalrerelTextView>(R.id.item_settings_label)
                    switchView = itemView.findViewById<SwitchCompat>(R.id.item_settings_switch)
                    // Tapping the label flips the switch. This runs the OnCheckedChangeListener
                    // attached at bind time, so a label tap is reported the same way as a tap on
                    // the switch itself.
                    label!!.setOnClickListener {
                        switchView!!.isChecked = !switchView!!.isChecked
                    }
                }
                type === SettingItemType.TEXT_VALUE -> {
                    label = itemView.findViewById<TalrerelTextView>(R.id.item_settings_label)
                    text = itemView.findViewById<TextView>(R.id.item_settings_text)
                }
                // Any type not listed, including null-safe cases not covered above, throws during
                // holder creation instead of producing a holder with no views.
                type === SettingItemType.TITLE -> label = itemView.findViewById<TalrerelTextView>(R.id.item_settings_label)
                else -> throw IllegalArgumentException("Unsupported settings item type")
            }
        }

        companion object {
            const val NO_POSITION = 0
        }
    }
}
