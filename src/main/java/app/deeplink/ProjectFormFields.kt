/*
 * Builds text fields for a project's name, customer and seller login, and caches each EditText in
 * a caller-owned map keyed by InputField. Later it reads those fields back to decide whether a
 * customer or login tag must be replaced. addFormFields has to fill the map before saveTagField or
 * resolveTagChange read it, and a field that was never added counts as unchanged. The name comes
 * straight from the project, while customer and login each map to the first tag of a fixed
 * category. subscribeToTagSuggestions hands a LoadProjectTags job, built on the same map, to the
 * registry.
 */
package app.deeplink

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.configurator.DisposableRegistry
import app.settings.AppParameters
import app.ui.contract.MessageDisplay
import app.util.Pair2
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project
import ui.widgets.TextInputs

/**
 * Handles form input fields for a [Project].
 */
object ProjectFormFields {
    /**
     * Add all necessary fields to the given [ViewGroup] container and cache EditText references
     */
    fun addFormFields(
        inputProject : Project,
        inputs : MutableMap<InputField, EditText>,
        container : ViewGroup,
        fallbackLogin : Boolean,
        vararg onFocusChangeListeners : View.OnFocusChangeListener )
    {
        // A resource flag decides whether the name field stands alone or is followed by the
        // customer and login fields.
        val showCustomerField = container.resources.getBoolean( R.bool.enable_project_customer_field )
        addInputField( InputField.NAME, inputProject, inputs, container, fallbackLogin, *onFocusChangeListeners )
        if (showCustomerField)
            // When more fields follow, the name field's keyboard action moves to the next field;
            // otherwise its default action is kept.
            inputs[ InputField.NAME ]!!.imeOptions = EditorInfo.IME_ACTION_NEXT
        if (showCustomerField) {
            addInputField(
                InputField.CUSTOMER,
                inputProject,
                inputs,
                container,
                fallbackLogin,
                *onFocusChangeListeners
            )
            inputs[ InputField.CUSTOMER ]!!.imeOptions = EditorInfo.IME_ACTION_NEXT
            // Login is added last and keeps the default IME action.
            addInputField( InputField.LOGIN, inputProject, inputs, container, fallbackLogin, *onFocusChangeListeners )
        }
    }

    fun addInputField(
        inputType : InputField,
        inputProject : Project,
        inputs : MutableMap<InputField, EditText>,
        container : ViewGroup,
        useLoginFallback : Boolean,
        vararg onFocusChangeListeners : View.OnFocusChangeListener
    ) {
        // Set in each supported branch of the when, so it is definitely assigned before the title
        // lookup.
        val titleId : Int
        // Only NAME, CUSTOMER and LOGIN are supported; TAGS reaches the else branch and throws
        // IllegalArgumentException.
        val currentValue : String = when (inputType) {
            InputField.NAME ->                     {
                titleId = R.string.name
                inputProject.name()
            }
            InputField.CUSTOMER ->                     {
                titleId = R.string.customer
                // A project with no customer tag gets an empty field rather than null.
                inputProject.firstTagOfCategory( LocalTag.ProjectTagCategory.CUSTOMER_NAME )?.name()
                    ?: ""
            }
            InputField.LOGIN ->                    {
                titleId = R.string.seller
                // Lookup order: the existing USER_LOGIN tag, then the stored app login (only when
                // useLoginFallback is true), then an empty string.
                inputProject.firstTagOfCategory( LocalTag.ProjectTagCategory.USER_LOGIN )?.name()
                    ?: (if (useLoginFallback) AppParameters.getLogin() else null)
                    ?: ""
            }
            else -> throw IllegalArgumentException( "Unsuported input type : $inputType" )
        }
        val fieldWrapper = TextInputs.createAutocompleteInput(
            container, getFlavorString( container.context,titleId ), null, *onFocusChangeListeners
        )
        if (inputType == InputField.LOGIN) {
            // Login entries get an email-address keyboard.
            fieldWrapper.input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        fieldWrapper.input.setText( currentValue )
        // Caps input at 50 characters and replaces any filters the input already had.
        fieldWrapper.input.filters = arrayOf( InputFilter.LengthFilter( 50 ) )
        // Storing under the field key overwrites any earlier EditText for that field, so adding a
        // field twice leaves only the last one in the map.
        inputs[ inputType ] = fieldWrapper.input
        container.addView( fieldWrapper.parent )
    }

    /**
     * Look for a EditText value of some [Project] field.
     * On change, replace the matching tag.
     */
    fun saveTagField(
        inputs : Map<InputField, EditText>,
        fieldToSave : InputField,
        inputProject : Project )

    {
        // Only tag-backed fields can be saved; NAME or TAGS throws IllegalArgumentException.
        val tagCategory = when (fieldToSave) {
            InputField.CUSTOMER -> LocalTag.ProjectTagCategory.CUSTOMER_NAME
            InputField.LOGIN -> LocalTag.ProjectTagCategory.USER_LOGIN
            else -> throw IllegalArgumentException( "Unsuported project input : $fieldToSave" )
        }
        val changed = resolveTagChange( inputs, fieldToSave, tagCategory, inputProject )
        // Nothing is written when the text is unchanged. Cleared text passes a null tag to
        // replaceUniqueTagOfCategory.
        if (changed.first)
            inputProject.replaceUniqueTagOfCategory( changed.second, tagCategory )
    }

    /**
     * @return a boolean indicating is the field has changed and the new tag to synchronize with the given tag of the [Project].
     *         The tag is not synchronized, this method only return a boolean value to indicate if it has changed and the resulting tag.
     */
    fun resolveTagChange(
        inputs : Map<InputField, EditText>,
        fieldToSave : InputField,
        tagCategory: LocalTag.ProjectTagCategory,
        inputProject : Project
    ) : Pair2<Boolean, LocalTag?> {
        // Empty text gives null, and new or differing text gives a fresh LocalTag built from the
        // category's dbValue. Matching text reuses the old tag. The change flag is simply old !=
        // new. Example: old "Acme" with text "Acme" gives the same object and false. With no old
        // tag and empty text, both sides are null and the flag is false.
        var tag : LocalTag?
        val result = Pair2<Boolean, LocalTag?>( false, null)
        val editedField = inputs[ fieldToSave ]
        if (editedField != null) {
            val newValue = editedField.text.toString()
            val oldTag = inputProject.firstTagOfCategory( tagCategory )
            if (newValue.isEmpty())
                tag = null
            else if (oldTag == null || oldTag.name() != newValue)
            // Create a new tag.
                tag = LocalTag( newValue, tagCategory.dbValue )
            else
            // Unchanged field, keep old tag.
                tag = oldTag

            // Check if the tag has changed
            result.first =  oldTag != tag
            result.second = tag
        } else {
            // Without a cached EditText the result reports no change and carries the project's
            // current tag.
            result.first = false
            result.second = inputProject.firstTagOfCategory( tagCategory )
        }
        return result
    }

    fun subscribeToTagSuggestions(
        subscriptions : DisposableRegistry,
        context : Context,
        inputProject : Project,
        inputs : MutableMap<InputField, EditText>,
        uiNotifier : MessageDisplay
    ) {
        // Registered under the single TAGS_SUGGESTIONS topic, and the job receives the same inputs
        // map that addFormFields filled.
        subscriptions.replaceWith(
            SuggestionTopic.TAGS_SUGGESTIONS,
            LoadProjectTags(
                context,
                inputProject,
                inputs,
                uiNotifier
            )
        )
    }

    /**
     * TAGS is declared here, but addInputField and saveTagField both reject it.
     */
    enum class InputField {
        CUSTOMER,
        LOGIN,
        NAME,
        TAGS
    }

    enum class SuggestionTopic {
        TAGS_SUGGESTIONS
    }
}
