/*
 * Presents a catalog contact form. It inflates the layout, sets every label and hint, pre-fills
 * the contact fields from cached application parameters, and wires four photo slots and a validate
 * button. Outside the views, the form keeps its state in two fields: photoUris holds the picked
 * photo URI for each slot index, and pendingPhotoIndex names the slot that a pick result belongs
 * to, which PhotoPickedHandler reads. Validation flags every empty mandatory field and only then
 * hands a ContactFormMailSender to withView. The controller is built in onAttach and the picker
 * launcher is registered at construction, both before the view exists.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.catalog.ClearClickListener
import app.catalog.ContactFormMailSender
import app.catalog.PickerClickListener
import app.deeplink.getHolderString as holderString
import app.listeners.ActivityResultHandler
import app.listeners.OnClickDispatcher
import catalog.CatalogView
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.android.util.views.TalrerelEditText
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelProgressBar
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import app.settings.AppParameters
import ui.widgets.ResourceAwareViewHolder

/**
 * Contact form fragment displayed in the catalog
 */
class CatalogContactFormFragment : BaseFragment<CatalogContactFormFragment.ContactFormViewHolder>() {

    /**
     * Groups the four views of one photo slot (the photo, its add and remove buttons and its
     * loading indicator) so that listeners and the pick handler can work on them together.
     */
    class PhotoSlot(
        val photo: TalrerelImageView,
        val addButton: TalrerelImageButton,
        val removeButton: TalrerelImageButton,
        val progressIndicator: TalrerelProgressBar,
    )

    /**
     * Resolves the form's views from the inflated root; the text views and inputs are looked up
     * lazily, on first access.
     */
    class ContactFormViewHolder(root: View) : ResourceAwareViewHolder(root) {

        val title: TalrerelTextView by lazy { findView(R.id.catalog_contact_form_title) }

        val presentation: TalrerelTextView by lazy { findView(R.id.catalog_contact_form_presentation) }

        val validateButton: TalrerelButton by lazy { findView(R.id.catalog_contact_form_validate) }

        val addPhotosTitle: TalrerelTextView by lazy { findView(R.id.catalog_contact_form_add_photos_title) }

        /**
         * Unlike the lazy fields, all sixteen slot views are looked up as soon as the holder is
         * constructed. Keys 0 to 3 match the indices of photoUris, so a slot index names the same
         * position in both.
         */
        val photoSlots: Map<Int, PhotoSlot> = mapOf(
            0 to PhotoSlot(
                findView(R.id.catalog_contact_form_photo_1),
                findView(R.id.catalog_contact_form_add_photo_1),
                findView(R.id.catalog_contact_form_remove_photo_1),
                findView(R.id.catalog_contact_form_photo_loading_1),
            ),
            1 to PhotoSlot(
                findView(R.id.catalog_contact_form_photo_2),
                findView(R.id.catalog_contact_form_add_photo_2),
                findView(R.id.catalog_contact_form_remove_photo_2),
                findView(R.id.catalog_contact_form_photo_loading_2),
            ),
            2 to PhotoSlot(
                findView(R.id.catalog_contact_form_photo_3),
                findView(R.id.catalog_contact_form_add_photo_3),
                findView(R.id.catalog_contact_form_remove_photo_3),
                findView(R.id.catalog_contact_form_photo_loading_3),
            ),
            3 to PhotoSlot(
                findView(R.id.catalog_contact_form_photo_4),
                findView(R.id.catalog_contact_form_add_photo_4),
                findView(R.id.catalog_contact_form_remove_photo_4),
                findView(R.id.catalog_contact_form_photo_loading_4),
            ),
        )

        /**
         * Each input comes as a pair: a TextInputLayout, which carries the hint and the error
         * text, and the TalrerelEditText inside it, which holds the typed value.
         */
        val companyLayout: TextInputLayout by lazy { findView(R.id.catalog_contact_form_company) }
        val companyEditText: TalrerelEditText
            by lazy { findView(R.id.catalog_contact_form_company_edit_text) }

        val firstNameLayout: TextInputLayout by lazy { findView(R.id.catalog_contact_form_first_name) }
        val firstNameEditText: TalrerelEditText
            by lazy { findView(R.id.catalog_contact_form_first_name_edit_text) }

        val lastNameLayout: TextInputLayout by lazy { findView(R.id.catalog_contact_form_last_name) }
        val lastNameEditText: TalrerelEditText
            by lazy { findView(R.id.catalog_contact_form_last_name_edit_text) }

        val emailLayout: TextInputLayout by lazy { findView(R.id.catalog_contact_form_email) }
        val emailEditText: TalrerelEditText
            by lazy { findView(R.id.catalog_contact_form_email_edit_text) }

        val streetLayout: TextInputLayout by lazy { findView(R.id.catalog_contact_form_street) }
        val streetEditText: TalrerelEditText
            by lazy { findView(R.id.catalog_contact_form_street_edit_text) }

        val zipcodeLayout: TextInputLayout by lazy { findView(R.id.catalog_contact_form_zipcode) }
        val zipcodeEditText: TalrerelEditText
            by lazy { findView(R.id.catalog_contact_form_zipcode_edit_text) }

        val cityLayout: TextInputLayout by lazy { findView(R.id.catalog_contact_form_city) }
        val cityEditText: TalrerelEditText
            by lazy { findView(R.id.catalog_contact_form_city_edit_text) }

        val wishLayout: TextInputLayout by lazy { findView(R.id.catalog_contact_form_wish) }
        val wishEditText: TalrerelEditText
            by lazy { findView(R.id.catalog_contact_form_wish_edit_text) }
    }

    /**
     * Assigned in onAttach; as a lateinit property, reading it before then throws.
     */
    lateinit var controller: CatalogView

    /**
     * Entries start as null; PhotoPickedHandler stores a picked URI at the pending slot's index.
     */
    val photoUris = arrayOfNulls<Uri>(4)
    /**
     * Slot that the next picker result is meant for; PhotoPickedHandler ignores a result while
     * this is null or outside 0 to 3, since no slot matches.
     */
    var pendingPhotoIndex: Int? = null
    /**
     * Registered in the field initializer because an activity result launcher has to be registered
     * before the fragment reaches the created state; results go to an ActivityResultHandler built
     * with this fragment and the value 2.
     */
    internal val photoPickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 2) as ActivityResultCallback<ActivityResult>)

    override fun createViewHolder(root: View): CatalogContactFormFragment.ContactFormViewHolder {
        return ContactFormViewHolder(root)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both messageDisplay and navigationEntry are asserted non-null, so attaching without them
        // throws; onAttach runs before onCreateView, so the controller exists by the time the view
        // is built.
        controller = messageDisplay!!.createAdapter(navigationEntry!!) as CatalogView
    }

    // region Fragment lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflateView(inflater, container, savedInstanceState, R.layout.fragment_catalog_contact_form)
        withView<ContactFormViewHolder> {
            // Set texts
            title.text = holderString(R.string.contact_form)
            presentation.text = holderString(R.string.sentence_contact_form)
            validateButton.text = holderString(R.string.validate)

            // Set click listeners
            validateButton.setOnClickListener(OnClickDispatcher(this@CatalogContactFormFragment, 6))

            // Set up contact fields
            companyLayout.hint = holderString(R.string.company)
            // Each contact field is pre-filled from the cached string stored under its own key;
            // the wish field has no cached value and starts empty.
            companyEditText.setText(AppParameters.getCachedString(context, "LAST_COMPANY"))
            // A trailing asterisk marks the four mandatory fields (first name, last name, email
            // and wish), which are exactly the ones validateFields checks.
            firstNameLayout.hint = holderString(R.string.firstname) + "*"
            firstNameEditText.setText(AppParameters.getCachedString(context, "LAST_FIRST_NAME"))
            lastNameLayout.hint = holderString(R.string.name) + "*"
            lastNameEditText.setText(AppParameters.getCachedString(context, "LAST_LAST_NAME"))
            emailLayout.hint = holderString(R.string.email) + "*"
            emailEditText.setText(AppParameters.getCachedString(context, "LAST_EMAIL"))
            streetLayout.hint = holderString(R.string.street)
            streetEditText.setText(AppParameters.getCachedString(context, "LAST_ADDRESS_STREET"))
            zipcodeLayout.hint = holderString(R.string.postal_code)
            zipcodeEditText.setText(AppParameters.getCachedString(context, "LAST_ADDRESS_ZIPCODE"))
            cityLayout.hint = holderString(R.string.city)
            cityEditText.setText(AppParameters.getCachedString(context, "LAST_ADDRESS_CITY"))
            wishLayout.hint = holderString(R.string.specify_wish) + "*"

            // Labels
            addPhotosTitle.text = holderString(R.string.add_photos)

            // Set up photo slots
            setUpPhotoSlot(0)
            // Together with slot 0 above, these calls cover every key of photoSlots.
            setUpPhotoSlot(1)
            setUpPhotoSlot(2)
            setUpPhotoSlot(3)
        }
        return view
    }

    // endregion Fragment lifecycle

    /**
     * Hides the loading indicator of the given photo slot and wires its add and remove buttons.
     */
    fun ContactFormViewHolder.setUpPhotoSlot(index: Int) {
        // An index with no entry in photoSlots leaves everything untouched.
        val photoSlot = photoSlots[index]
        if (photoSlot != null) {
            // The indicator starts hidden; PhotoPickedHandler hides it again after a pick.
            photoSlot.progressIndicator.visibility = View.GONE
            // Both listeners receive this fragment, the slot index and that slot's views, so each
            // listener is bound to one slot index.
            photoSlot.addButton.setOnClickListener(PickerClickListener(this@CatalogContactFormFragment, index, photoSlot))
            photoSlot.removeButton.setOnClickListener(ClearClickListener(this@CatalogContactFormFragment, index, photoSlot))
        }
    }

    fun sendContactForm() {
        // Sends without validating; onValidate is the path that checks the fields first.
        withView(ContactFormMailSender(this))
    }

    /** The validate button: sends the form once every mandatory field is filled. */
    fun onValidate() = withView { if (validateFields()) sendContactForm() }

    /**
     * Flags every empty mandatory field and returns whether all of them are filled.
     */
    fun ContactFormViewHolder.validateFields(): Boolean {
        // All four checks run even after one fails, so every empty mandatory field is flagged in
        // one pass rather than only the first.
        var valid: Boolean = true

        val firstName = firstNameEditText.text
        // isNullOrBlank treats whitespace-only text as empty, so a first name of three spaces is
        // flagged; a filled field clears any error left over from an earlier attempt.
        if (firstName.isNullOrBlank()) {
            firstNameLayout.error = holderString(R.string.sentence_warning_empty_fname)
            valid = false
        } else {
            firstNameLayout.error = null
        }

        val lastName = lastNameEditText.text
        if (lastName.isNullOrBlank()) {
            lastNameLayout.error = holderString(R.string.sentence_warning_empty_lname)
            valid = false
        } else {
            lastNameLayout.error = null
        }

        val email = emailEditText.text
        // The email passes as soon as it holds any non-blank text.
        if (email.isNullOrBlank()) {
            emailLayout.error = holderString(R.string.error_bad_email)
            valid = false
        } else {
            emailLayout.error = null
        }

        val wish = wishEditText.text
        if (wish.isNullOrBlank()) {
            wishLayout.error = holderString(R.string.sentence_warning_empty_wish)
            valid = false
        } else {
            wishLayout.error = null
        }

        // True only if none of the four fields is null or blank; for example, a blank wish alone
        // gives false, while the other three layouts lose their errors.
        return valid
    }

    companion object
}
