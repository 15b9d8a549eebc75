/*
 * Builds a dialog with a sender form that cannot be cancelled. Each row (store choice, store and
 * manager names, project, room surface, name, email, phone, address) appears only when a resource
 * boolean allows it, and is prefilled from values stored in AppParameters. On the positive button
 * it checks every shown field, writes the inputs back and passes a SenderFormResult to the
 * listener. configureBuilder creates a FormHelper that inflates rows into one vertical container
 * and records each field in its editTexts or spinners map. shouldDismissOnPositive reads those
 * maps, so it works only after configureBuilder runs and before onDestroyView clears the helper.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.callbacks3.FormSentListener
import app.deeplink.TypefaceUtils.getColorCompat
import app.deeplink.getFlavorString
import app.deeplink.getFragmentString
import app.deeplink.getHolderString
import app.settings.AppParameters
import coroutines.ExceptionUtils
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.DecimalEditText
import com.talrerel.quadenix.android.util.views.TalrerelEditText
import com.talrerel.quadenix.core.model.enums.cart.SenderFormCategory
import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import java.io.Serializable
import java.math.BigDecimal
import ui.widgets.ResourceAwareViewHolder

/**
 * A positive press keeps the dialog open until every shown field passes its check, and it returns
 * false outright while listener or helper is null.
 */
class SenderFormDialog : BaseDialogFragment() {

    // ========================================================================
    // region:Properties
    // ------------------------------------------------------------------------

    var helper: FormHelper? = null
    /**
     * Gets the form only after every field is valid. clearCallbacks sets it to null, and from then
     * on a positive press neither reports nor closes the dialog.
     */
    var listener: FormSentListener? = null
    /**
     * Filled from R.array.store_mail_address, while the spinner shows R.array.store_names after a
     * placeholder. Spinner position n therefore maps to storeNames[n - 1]. Entries are appended
     * each time configureBuilder runs.
     */
    private val storeNames = mutableListOf<String>()

    // endregion
    // ========================================================================

    // ========================================================================
    // region:Life cycle
    // ------------------------------------------------------------------------

    override fun clearCallbacks() {
        super.clearCallbacks()
        listener = null
    }

    @SuppressLint("InflateParams")
    override fun configureBuilder(builder: AlertDialog.Builder) {
        // Back press or a touch outside cannot close the form; only the dialog buttons can.
        isCancelable = false
        val inflater = LayoutInflater.from(activity)
        // A ScrollView takes a single child, so every row goes into this vertical LinearLayout,
        // and long forms can still scroll.
        val scrollView = ScrollView(context)
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        scrollView.addView(
            container,
            ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )

        val helper = FormHelper(scrollView, container)
        // colorIndex is shared by all FormHelper instances. Resetting it gives the first row title
        // of every newly built form the first color of the cycle.
        FormHelper.setColorIndex(0)

        // Collects the shown edit fields in screen order; the loop near the end chains keyboard
        // focus through them in that same order.
        val editTexts = mutableListOf<EditText>()
        val stringArray = resources.getStringArray(R.array.store_mail_address)
        storeNames.addAll(listOf(*stringArray))

        // With no store addresses there is nothing for selection - 1 to index. The chooser row is
        // then skipped, and STORE is never bound or checked.
        if (storeNames.isNotEmpty()) {
            val storeRow = helper.inflateRow(
                inflater,
                R.layout.dialog_quote_form_store_chooser,
                R.id.fragment_store_form_title_store_chooser,
                R.string.choose_store
            )
            val storeChooser = storeRow.findViewById<Spinner>(R.id.fragment_store_form_store_chooser)
            helper.bindField(SenderFormField.STORE, storeChooser)

            // Set items to spinner.
            val items = mutableListOf(helper.getHolderString(R.string.sentence_warning_empty_store))
            val resArray = helper.resources.getStringArray(R.array.store_names)
            items.addAll(listOf(*resArray))
            val adapter = ArrayAdapter<String>(helper.context, android.R.layout.simple_spinner_item)
            adapter.addAll(items)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            storeChooser.adapter = adapter

            // Retrieve the last selected value.
            var lastValue = 0
            val key = getLastValueKey(SenderFormField.STORE)
            if (key != null) {
                lastValue = AppParameters.getInt(helper.context, key)
            }
            // A stored index past the current list falls back to the placeholder. For example,
            // with a placeholder plus three stores items.size is 4, so a saved 5 becomes 0.
            if (lastValue >= items.size) {
                lastValue = 0
            }
            storeChooser.setSelection(lastValue)
        }
        val isStoreDisplayed = resources.getBoolean(R.bool.quote_form_store_name_display)
        val isStoreManagerDisplayed = resources.getBoolean(R.bool.quote_form_store_manager_name_display)
        // Store name and manager name share one row layout. It is inflated when either is shown,
        // and the half that is not shown is removed below.
        if (isStoreDisplayed || isStoreManagerDisplayed) {
            val storeRow = helper.inflateRow(inflater, R.layout.dialog_quote_form_store, R.id.fragment_store_form_title_store, R.string.store)
            val storeName = storeRow.findViewById<EditText>(R.id.fragment_store_form_store_name)
            if (isStoreDisplayed) {
                helper.bindField(SenderFormField.STORE_NAME, storeName)
                val key = getLastValueKey(SenderFormField.STORE_NAME)
                if (key != null) {
                    storeName.setText(AppParameters.getString(helper.context, key))
                }
                editTexts.add(storeName)
            } else {
                // Takes the unused field's parent out of the row, so the field is not shown and is
                // never bound or checked.
                helper.removeRow(storeName)
            }
            val storeMgrName = storeRow.findViewById<EditText>(R.id.fragment_store_form_store_manager_name)
            if (isStoreManagerDisplayed) {
                helper.bindField(SenderFormField.STORE_MANAGER_NAME, storeMgrName)

                // Retrieve the last typed value.
                val key = getLastValueKey(SenderFormField.STORE_MANAGER_NAME)
                if (key != null) {
                    storeMgrName.setText(AppParameters.getString(helper.context, key))
                }
                editTexts.add(storeMgrName)
            } else {
                helper.removeRow(storeMgrName)
            }
        }
        // Each optional row below follows the same steps: inflate, bind, prefill from the field's
        // last-value key, then add to the focus chain.
        if (resources.getBoolean(R.bool.quote_form_project_name_display)) {
            val projectRow = helper.inflateRow(inflater, R.layout.dialog_quote_form_project_name, R.id.fragment_store_form_title_project_name, R.string.project)
            val projectName = projectRow.findViewById<EditText>(R.id.fragment_store_form_project_name)
            helper.bindField(SenderFormField.PROJECT_NAME, projectName)

            // Retrieve the last typed value.
            val key = getLastValueKey(SenderFormField.PROJECT_NAME)
            // getLastValueKey returns null for PROJECT_NAME, so this branch is skipped and the
            // project name is neither prefilled nor saved.
            if (key != null) {
                projectName.setText(AppParameters.getString(helper.context, key))
            }
            editTexts.add(projectName)
        }
        if (resources.getBoolean(R.bool.quote_form_room_display)) {
            val surfaceRow = helper.inflateRow(inflater, R.layout.dialog_quote_form_room, R.id.fragment_store_form_title_room_surface, R.string.room_surface)
            val surface = surfaceRow.findViewById<DecimalEditText>(R.id.fragment_store_form_room_surface)
            helper.bindField(SenderFormField.ROOM_SURFACE, surface)

            // Retrieve the last typed value.
            val key = getLastValueKey(SenderFormField.ROOM_SURFACE)
            if (key != null) {
                // Going through toString keeps the short decimal form of the float: 12.5f becomes
                // "12.5" and then BigDecimal("12.5"). Building a BigDecimal from the binary value
                // of a float such as 0.1f would carry many extra digits.
                surface.setValue(BigDecimal(AppParameters.getFloat(helper.context, key).toString()))
            }
            editTexts.add(surface)
        }
        if (resources.getBoolean(R.bool.quote_form_name_display)) {
            val nameRow = helper.inflateRow(inflater, R.layout.dialog_quote_form_name, R.id.fragment_store_form_title_name, R.string.name)
            // First and last name share one row; both are bound, prefilled and added to the focus
            // chain in that order.
            val fName = nameRow.findViewById<EditText>(R.id.fragment_store_form_first_name)
            helper.bindField(SenderFormField.FIRST_NAME, fName)

            // Retrieve the last typed value.
            val key = getLastValueKey(SenderFormField.FIRST_NAME)
            if (key != null) {
                fName.setText(AppParameters.getString(helper.context, key))
            }
            editTexts.add(fName)
            val lName = nameRow.findViewById<EditText>(R.id.fragment_store_form_last_name)
            helper.bindField(SenderFormField.LAST_NAME, lName)

            // Retrieve the last typed value.
            val key1 = getLastValueKey(SenderFormField.LAST_NAME)
            if (key1 != null) {
                lName.setText(AppParameters.getString(helper.context, key1))
            }
            editTexts.add(lName)
        }
        if (resources.getBoolean(R.bool.quote_form_email_display)) {
            val emailRow = helper.inflateRow(inflater, R.layout.dialog_quote_form_email, R.id.fragment_store_form_title_email, R.string.email)
            val email = emailRow.findViewById<EditText>(R.id.fragment_store_form_email)
            helper.bindField(SenderFormField.EMAIL, email)

            // Retrieve the last typed value.
            val key = getLastValueKey(SenderFormField.EMAIL)
            if (key != null) {
                email.setText(AppParameters.getString(helper.context, key))
            }
            editTexts.add(email)
        }
        if (resources.getBoolean(R.bool.quote_form_phone_number_display)) {
            val phoneRow = helper.inflateRow(inflater, R.layout.dialog_quote_form_phone, R.id.fragment_store_form_title_phone, R.string.phone_number)
            val phone = phoneRow.findViewById<EditText>(R.id.fragment_store_form_phone)
            helper.bindField(SenderFormField.PHONE, phone)

            // Retrieve the last typed value.
            val key = getLastValueKey(SenderFormField.PHONE)
            if (key != null) {
                phone.setText(AppParameters.getString(helper.context, key))
            }
            editTexts.add(phone)
        }
        if (resources.getBoolean(R.bool.quote_form_address_display)) {
            // Street, zip code and city share one row. They are added in that order, so the
            // keyboard's Next key moves from street to zip code to city.
            val addressRow = helper.inflateRow(inflater, R.layout.dialog_quote_form_address, R.id.fragment_store_form_title_address, R.string.address)
            val street = addressRow.findViewById<EditText>(R.id.fragment_store_form_address_street)
            helper.bindField(SenderFormField.STREET, street)

            // Retrieve the last typed value.
            val key = getLastValueKey(SenderFormField.STREET)
            if (key != null) {
                street.setText(AppParameters.getString(helper.context, key))
            }
            editTexts.add(street)
            val zipCode = addressRow.findViewById<EditText>(R.id.fragment_store_form_address_zipcode)
            helper.bindField(SenderFormField.ZIPCODE, zipCode)

            // Retrieve the last typed value.
            val key1 = getLastValueKey(SenderFormField.ZIPCODE)
            if (key1 != null) {
                zipCode.setText(AppParameters.getString(helper.context, key1))
            }
            editTexts.add(zipCode)
            val city = addressRow.findViewById<EditText>(R.id.fragment_store_form_address_city)
            helper.bindField(SenderFormField.CITY, city)

            // Retrieve the last typed value.
            val key2 = getLastValueKey(SenderFormField.CITY)
            if (key2 != null) {
                city.setText(AppParameters.getString(helper.context, key2))
            }
            editTexts.add(city)
        }
        if (resources.getBoolean(R.bool.cart_store_form_display_validation_text)) {
            // Inflating with a root attaches the layout and returns the root, so findViewById
            // searches the whole container for the validation title.
            inflater.inflate(R.layout.dialog_quote_form_validation_text, helper.container)
                .findViewById<TextView>(R.id.fragment_store_form_title_validation)
                .setText(R.string.cart_phone_and_store_validation)
        }

        // Set editor action.
        for (i in editTexts.indices) {
            // Each field except the last moves focus to the following one with Next, and the last
            // gets Done. With three fields: 0 goes to 1, 1 goes to 2, and 2 gets Done. An empty
            // list leaves the loop with nothing to do.
            if (i >= editTexts.size - 1) {
                editTexts[i].imeOptions = EditorInfo.IME_ACTION_DONE
            } else {
                editTexts[i].nextFocusDownId = editTexts[i + 1].id
                editTexts[i].imeOptions = EditorInfo.IME_ACTION_NEXT
            }
        }
        // Set only after every field is bound, so shouldDismissOnPositive never sees a half-built
        // helper. onDestroyView sets it back to null.
        this.helper = helper
        builder.setView(scrollView)
    }

    /**
     * Returns true to close the dialog. It walks SenderFormField values in declaration order and
     * skips fields not bound in this form. Each bound field is checked, shows or clears its error,
     * is saved under its last-value key and goes into the result. Checking does not stop at the
     * first failure, so one press marks every wrong field, and the listener is called only if all
     * of them passed.
     */
    override fun shouldDismissOnPositive(): Boolean {
        var everythingFine = listener != null && helper != null
        if (everythingFine) {
            val formResult = SenderFormResult()
            for (field in SenderFormField.values()) {
                val editText = helper?.editTexts?.containsKey(field)
                val isSpinner = helper?.spinners?.containsKey(field)
                // Fields whose display boolean was false, and STORE when there are no store
                // addresses, are in neither map and are left out of the result.
                if (editText != true && isSpinner != true) {
                    continue
                }
                // Stays empty when a text or spinner value is rejected, so an empty string is what
                // is stored and put in the result for that field.
                var finalField = ""
                // isPredefinedList fields are read from the spinners map, and the cast assumes
                // such a field was bound as a Spinner.
                if (field.isPredefinedList) {
                    val spinner = helper?.spinners?.get(field) as Spinner
                    val selection = spinner.selectedItemPosition
                    val valueToTest = BigDecimal.valueOf(selection.toLong())
                    // The position is passed as a BigDecimal so one validator serves both the
                    // store index and the room surface. Position 0 fails and any real store
                    // passes.
                    if (isValidValue(field, valueToTest)) {
                        finalField = storeNames[selection - 1]
                    } else {
                        everythingFine = false
                        // A spinner has no TextInputLayout, so the error goes on the selected
                        // item's own text view, which is also colored red.
                        val selectedView = spinner.selectedView as TextView
                        selectedView.error = ""
                        selectedView.setTextColor(Color.RED)
                    }

                    // Save the user's choice.
                    val key: String? = getLastValueKey(field)
                    // The position is stored even when it is the placeholder, so the next form
                    // opens on that same choice.
                    if (key != null) {
                        AppParameters.setInt(requireContext(), key, selection)
                    }
                    formResult.save(field, finalField)
                } else {
                    val editText = helper?.editTexts?.get(field)!!
                    val errorMsg: String?
                    if (editText is DecimalEditText) {
                        // Evaluate decimal field content; an invalid value is neither kept nor saved.
                        var surface: BigDecimal? = editText.commitValue(true)
                        // A surface must be above zero. A blank optional surface is accepted but
                        // stored nowhere. Every other case shows the error, including anything
                        // commitValue returns as null. For example, "0" in an optional field is
                        // not blank, so the error still appears.
                        if (isValidValue(field, surface)) {
                            errorMsg = null
                        } else if (editText.text.isNullOrBlank() && !isFieldMandatory(requireContext(), field)) {
                            errorMsg = null
                            surface = null
                        } else {
                            errorMsg = getEmptyFieldMessage(field)
                            everythingFine = false
                            surface = null
                        }
                        // Only a positive surface reaches AppParameters and the result. It is
                        // stored as a Float, so long decimals can lose digits.
                        if (surface != null) {
                            val key: String? = getLastValueKey(field)
                            if (key != null) {
                                AppParameters.setFloat(requireContext(), key, surface.toFloat())
                            }
                            formResult.save(field, surface)
                        }
                    } else {
                        // Evaluate text field content.
                        val value = editText.text ?: ""
                        // An optional field left blank counts as valid without the format checks
                        // below, and its blank text is saved as it is.
                        val isFieldOmitted =
                            value.isNullOrBlank() && !isFieldMandatory(requireContext(), field)
                        // Picks the format rule per field. Any other bound text field throws
                        // IllegalArgumentException, so a new text field needs a case here and in
                        // getEmptyFieldMessage.
                        val fieldValid = isFieldOmitted || when (field) {
                            SenderFormField.FIRST_NAME, SenderFormField.LAST_NAME, SenderFormField.STREET, SenderFormField.CITY ->
                                !value.isNullOrBlank()
                            // Only the length is checked: "75001" passes, "7500" fails, and
                            // letters are not rejected.
                            SenderFormField.ZIPCODE -> value.length == 5
                            // Needs exactly 10 characters that also match the platform phone
                            // pattern: "0612345678" passes, while "06 12 34 56 78" fails on
                            // length.
                            SenderFormField.PHONE -> (!value.isNullOrBlank()
                                    && value.length == 10
                                    && Patterns.PHONE.matcher(value).matches())
                            SenderFormField.EMAIL -> (!value.isNullOrBlank()
                                    && Patterns.EMAIL_ADDRESS.matcher(value).matches())
                            SenderFormField.STORE_MANAGER_NAME, SenderFormField.STORE_NAME, SenderFormField.PROJECT_NAME ->
                                !value.isNullOrBlank()
                            else -> throw IllegalArgumentException("Unsupported field : ${field.name}")
                        }
                        if (fieldValid) {
                            finalField = editText.text.toString()
                            errorMsg = null
                        } else {
                            everythingFine = false
                            errorMsg = getEmptyFieldMessage(field)
                        }

                        // Save the user's input.
                        val key: String? = getLastValueKey(field)
                        if (key != null) {
                            AppParameters.setString(requireContext(), key, finalField)
                        }
                        formResult.save(field, finalField)
                    }

                    // Set the error message.
                    helper?.getInputLayout(field)?.error = errorMsg
                }
            }
            if (everythingFine) {
                // Only a form with no failed field reaches the listener. Otherwise false is
                // returned, and the dialog stays open with its errors shown.
                listener!!.onFormSent(getDialogKey()!!, formResult)
            }
        }
        return everythingFine
    }

    /**
     * Covers only the two fields that carry numbers. STORE is a spinner position and must be above
     * 0; ROOM_SURFACE must be above 0.0, so 0.4 passes. Any other field throws, so call it only
     * for these two.
     */
    fun isValidValue(field: SenderFormField, valueToTest: BigDecimal?): Boolean = when (field) {
        SenderFormField.STORE -> valueToTest != null && valueToTest.toInt() > 0
        SenderFormField.ROOM_SURFACE -> valueToTest != null && valueToTest.toDouble() > 0.0
        else -> throw IllegalArgumentException("Unsupported field : ${field.name}")
    }

    /**
     * Gives the message shown under a rejected text or decimal field; the three address fields
     * share one message, and EMAIL gets the bad-email text. STORE has no case and would throw, but
     * the spinner path never calls this.
     */
    fun getEmptyFieldMessage(field: SenderFormField): String = when (field) {
        SenderFormField.STORE_MANAGER_NAME, SenderFormField.STORE_NAME -> getFragmentString(R.string.sentence_warning_empty_name)
        SenderFormField.PROJECT_NAME -> getFragmentString(R.string.sentence_warning_empty_project_name)
        SenderFormField.ROOM_SURFACE -> getFragmentString(R.string.sentence_warning_empty_room_surface)
        SenderFormField.FIRST_NAME -> getFragmentString(R.string.sentence_warning_empty_fname)
        SenderFormField.LAST_NAME -> getFragmentString(R.string.sentence_warning_empty_lname)
        SenderFormField.CITY, SenderFormField.STREET, SenderFormField.ZIPCODE -> getFragmentString(R.string.sentence_warning_empty_address)
        SenderFormField.PHONE -> getFragmentString(R.string.sentence_warning_empty_phone)
        SenderFormField.EMAIL -> getFragmentString(R.string.error_bad_email)
        else -> throw IllegalArgumentException("Unsupported field : ${field.name}")
    }

    /**
     * Clears the helper's maps and drops it along with the view, so a positive press after this
     * returns false.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        helper?.onDestroy()
        helper = null
    }

    // endregion
    // ========================================================================

    // ========================================================================
    // region:Helpers
    // ------------------------------------------------------------------------

    /**
     * Unique use utility class used to ease the handling of form into dialog.
     *
     * @param view View on which this helper will operate.
     * @param container Container of the main layout.
     */
    class FormHelper(
        view: View,
        val container: LinearLayout
    ) : ResourceAwareViewHolder(view) {

        /**
         * Shared by every FormHelper: row titles cycle through five colors, and colorIndex keeps
         * counting across instances until setColorIndex resets it.
         */
        companion object {
            @ColorRes
            private val colors = intArrayOf(
                R.color.orange_600,
                R.color.purple_600,
                R.color.cyan_700,
                R.color.brown_600,
                R.color.light_green_800
            )

            /**
             * Incremented once per inflated row. The sixth row uses index 5 % 5 = 0 and wraps back
             * to the first color.
             */
            private var colorIndex = 0

            fun setColorIndex(value: Int) {
                colorIndex = value
            }
        }

        /**
         * Maps each bound text or decimal field to its view. shouldDismissOnPositive visits fields
         * in enum order, not in this map's order.
         */
        val editTexts = mutableMapOf<SenderFormField, TalrerelEditText>()
        /**
         * Typed Any, but bindField only ever stores Spinner values here, which
         * shouldDismissOnPositive casts back to Spinner.
         */
        val spinners = mutableMapOf<SenderFormField, Any>()

        /**
         * Drops the field references, so no view is reached through the helper once the dialog
         * view is gone.
         */
        override fun onDestroy() {
            editTexts.clear()
            spinners.clear()
        }

        /**
         * Attaches the layout to container and colors and titles its header. Inflating with a root
         * returns the root, so the returned View is the container itself. Later findViewById calls
         * on it search every row added so far, so each id must be unique in the form.
         */
        fun inflateRow(
            layoutInflater: LayoutInflater,
            @LayoutRes layoutId: Int,
            @IdRes rowTitleId: Int,
            @StringRes indexTitle: Int
        ): View {
            val rootView = layoutInflater.inflate(layoutId, container)
            val context = container.context

            val titleView = rootView.findViewById<TextView>(rowTitleId)
            titleView.setTextColor(context.getColorCompat(colors[colorIndex++ % colors.size]))
            titleView.text = ExceptionUtils.toDisplayTitle(getHolderString(indexTitle))
            return rootView
        }

        /**
         * Removes the given view's direct parent from that parent's own parent. A view that is not
         * attached, or whose parent has no parent, leaves the layout unchanged.
         */
        fun removeRow(view: View) {
            val layoutView = view.parent as View?
            val parent = layoutView?.parent as ViewGroup?
            if (layoutView != null && parent != null) {
                parent.removeView(layoutView)
            }
        }

        /**
         * Records the view in editTexts or spinners according to its type; any other view type
         * throws. For text fields it also sets the hint on the enclosing TextInputLayout, adding
         * "*" when isFieldMandatory says the field is required. For example, a mandatory phone
         * field shows the phone number string followed by "*".
         */
        fun bindField(field: SenderFormField, theView: Any) {
            when (theView) {
                is EditText -> {
                    // Every bound EditText must be an TalrerelEditText, or this cast throws.
                    editTexts[field] = theView as TalrerelEditText
                    val context = context
                    val hintRes = when (field) {
                        SenderFormField.FIRST_NAME -> R.string.firstname
                        SenderFormField.LAST_NAME -> R.string.name
                        SenderFormField.STREET -> R.string.street
                        SenderFormField.ZIPCODE -> R.string.postal_code
                        SenderFormField.CITY -> R.string.city
                        SenderFormField.PHONE -> R.string.phone_number
                        SenderFormField.EMAIL -> R.string.email
                        SenderFormField.PROJECT_NAME -> R.string.project
                        SenderFormField.ROOM_SURFACE -> R.string.room_surface
                        SenderFormField.STORE_NAME -> R.string.store_name
                        SenderFormField.STORE_MANAGER_NAME -> R.string.store_manager_name
                        else -> null
                    }
                    // Fields with no hint string, such as STORE, keep their layout's own hint.
                    var hint: String? = null
                    if (hintRes != null) {
                        hint = context.getFlavorString(hintRes)
                        if (isFieldMandatory(context, field)) {
                            hint += "*"
                        }
                    }
                    if (hint != null) {
                        // getInputLayout looks the view up in editTexts, so this call must come
                        // after the map insert above.
                        getInputLayout(field).hint = hint
                    }
                }
                is Spinner -> spinners[field] = theView
                else -> throw IllegalArgumentException("Unrecognized class : ${theView.javaClass.simpleName}")
            }
        }

        /**
         * Expects the TextInputLayout two levels above the edit field. An unbound field fails on
         * !!, and any other ancestor type fails the cast.
         */
        fun getInputLayout(field: SenderFormField): TextInputLayout {
            val viewAtRoot = editTexts[field]!!.parent.parent
            return viewAtRoot as TextInputLayout
        }
    }

    companion object {
        /**
         * Puts the key, title and button text in the arguments Bundle so they survive fragment
         * recreation; destructive mode is always off for this form.
         */
        fun newInstance(key: Serializable, title: String?, positiveButtonText: String?): SenderFormDialog {
            val dialog = SenderFormDialog()
            val arguments = Bundle()
            arguments.putSerializable("DialogKey", key)
            arguments.putBoolean("DestructiveModeKey", false)
            arguments.putString("TitleKey", title)
            arguments.putString("PositiveTextKey", positiveButtonText)
            dialog.arguments = arguments
            return dialog
        }

        /**
         * Reads each category's mandatory flag from resources. The same answer drives the "*" hint
         * and the blank check on submit, so they agree. In the STORE category only the two name
         * fields have their own flags, and the STORE spinner is always mandatory.
         */
        fun isFieldMandatory(context: Context, field: SenderFormField): Boolean {
            val res = context.resources
            return when (field.category) {
                SenderFormCategory.ROOM -> res.getBoolean(R.bool.quote_form_room_mandatory)
                SenderFormCategory.NAME -> res.getBoolean(R.bool.quote_form_name_mandatory)
                SenderFormCategory.EMAIL -> res.getBoolean(R.bool.quote_form_email_mandatory)
                SenderFormCategory.PHONE -> res.getBoolean(R.bool.quote_form_phone_number_mandatory)
                SenderFormCategory.STORE -> when (field) {
                    SenderFormField.STORE_NAME -> res.getBoolean(R.bool.quote_form_store_name_mandatory)
                    SenderFormField.STORE_MANAGER_NAME -> res.getBoolean(R.bool.quote_form_store_manager_name_mandatory)
                    else -> true
                }
                SenderFormCategory.ADDRESS -> res.getBoolean(R.bool.quote_form_address_mandatory)
                SenderFormCategory.PROJECT -> res.getBoolean(R.bool.quote_form_project_name_mandatory)
            }
        }

        /**
         * Gives the preference key under which each field's last input is stored and read back.
         * Null, as for PROJECT_NAME, means the field is neither prefilled nor saved. Renaming a
         * key here loses the values saved under the old name.
         */
        fun getLastValueKey(field: SenderFormField): String? = when (field) {
            SenderFormField.STORE -> "LAST_SELECTED_STORE"
            SenderFormField.ROOM_SURFACE -> "LAST_ROOM_SURFACE"
            SenderFormField.FIRST_NAME -> "LAST_FIRST_NAME"
            SenderFormField.LAST_NAME -> "LAST_LAST_NAME"
            SenderFormField.STREET -> "LAST_ADDRESS_STREET"
            SenderFormField.CITY -> "LAST_ADDRESS_CITY"
            SenderFormField.ZIPCODE -> "LAST_ADDRESS_ZIPCODE"
            SenderFormField.PHONE -> "LAST_PHONE_NUMBER"
            SenderFormField.EMAIL -> "LAST_EMAIL"
            SenderFormField.STORE_NAME -> "LAST_STORE_NAME"
            SenderFormField.STORE_MANAGER_NAME -> "LAST_STORE_MANAGER_NAME"
            else -> null
        }
    }

    // endregion
    // ========================================================================
}
