/*
 * Shows a form for the serialized Project taken from the arguments and turns the edited fields
 * into a ProjectSummary. configureBuilder passes the inputs map to ProjectFormFields to build the
 * fields and subscribe to tag suggestions. When showOptions is set, it also adds new, duplicate,
 * empty and delete buttons that report to secondaryListener and close the dialog. The positive
 * button collects the summary and hands it to the listener set through setListener.
 * collectProjectParams reads the inputs map, so it reflects the form only after configureBuilder
 * has run.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import app.caldaro.ProjectSummary
import app.callbacks3.ConfigurationCallback
import app.callbacks3.ItemCallback
import app.deeplink.ProjectFormFields
import app.deeplink.ProjectFormFields.InputField
import app.deeplink.getFlavorString
import app.deeplink.getFragmentString
import app.ui.contract.MessageDisplay
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project

class ProjectCreationDialog : BaseDialogFragment() {
    companion object {
        /**
         * Stores non-destructive mode, title, positive text and the project in the arguments.
         * Project must be Serializable to go into the bundle.
         */
        fun newInstance(context: Context, project: Project): ProjectCreationDialog {
            return ProjectCreationDialog().also {
                val bundle = Bundle()
                bundle.putBoolean("DestructiveModeKey", false)
                bundle.putString("TitleKey", context.getFlavorString(R.string.project))
                bundle.putString("PositiveTextKey", context.getFlavorString(R.string.create_project))
                bundle.putSerializable("PROJECT_CREATION_PROJECT_KEY", project)
                it.arguments = bundle
            }
        }
    }

    /**
     * Set only through setListener. shouldDismissOnPositive throws if it is still null when the
     * positive button is handled.
     */
    private var listener: ConfigurationCallback? = null
    /**
     * Read in configureBuilder, so it must be set before the dialog is built to have any effect.
     */
    var showOptions = false
    var secondaryListener: ItemCallback? = null

    override fun clearCallbacks() {
        super.clearCallbacks()
        this.listener = null
    }

    /**
     * Passed to ProjectFormFields.addFormFields and resolveTagChange, and iterated by
     * collectProjectParams.
     */
    private val inputs = hashMapOf<InputField, EditText>()
    val project: Project by lazy {
        requireArguments().getSerializable("PROJECT_CREATION_PROJECT_KEY") as Project
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        // Back and outside taps do not close the dialog, so it closes only through its buttons.
        isCancelable = false
        val inflater = LayoutInflater.from(requireContext())
        val content = inflater.inflate(R.layout.dialog_project_creation, null, false) as ViewGroup
        ProjectFormFields.addFormFields(project, inputs, content, true)
        ProjectFormFields.subscribeToTagSuggestions(scope, requireContext(), project, inputs, activity as MessageDisplay)
        if (showOptions) {
            val options = inflater.inflate(R.layout.project_creation_dialog_options, null, false) as ConstraintLayout
            content.addView(options)
            options.findViewById<Button>(R.id.project_creation_dialog_option_newproject).apply {
                text = getFragmentString(R.string.new_word)
                setOnClickListener { v: View -> secondaryListener?.onNewProjectClicked(); dismiss() }
            }
            options.findViewById<Button>(R.id.project_creation_dialog_option_duplicate).apply {
                text = getFragmentString(R.string.duplicate)
                // Duplicate passes copyMode true so that an unchanged name gets the copy suffix.
                // Delete below passes false.
                setOnClickListener { v: View -> secondaryListener?.onItemAdded(collectProjectParams(copyMode = true)); dismiss() }
            }
            options.findViewById<Button>(R.id.project_creation_dialog_option_empty).apply {
                text = getFragmentString(R.string.empty)
                setOnClickListener { v: View -> secondaryListener?.onEmptyClicked(); dismiss() }
            }
            options.findViewById<Button>(R.id.project_creation_dialog_option_delete).apply {
                text = getFragmentString(R.string.delete)
                setOnClickListener { v: View -> secondaryListener?.onItemRemoved(collectProjectParams(copyMode = false)); dismiss() }
            }
        }
        builder.setView(content)
    }

    /**
     * Builds the summary without the copy suffix and reports it before returning true.
     */
    override fun shouldDismissOnPositive(): Boolean {
        val params = collectProjectParams(copyMode = false)
        listener!!.onConfigured(params)
        return true
    }

    /**
     * Starts from the project's current values and sets isNew when the name or either tag changes.
     * For example, with a project named "A", an unchanged name input and copyMode true, the result
     * is "A " followed by the copy string; a renamed input gets no suffix.
     */
    fun collectProjectParams(copyMode: Boolean): ProjectSummary {
        val params = ProjectSummary()
        params.loadFromProject(project)
        // Only NAME is read in this loop. The other fields are handled by the tag resolution
        // below.
        for ((field, input) in inputs) {
            when (field) {
                InputField.NAME -> {
                    val newName = input.text.toString()
                    if (params.name != newName) {
                        params.name = newName
                        params.isNew = true
                    }
                }
                else -> {
                }
            }
        }
        // Tags
        val customerTagResult = ProjectFormFields.resolveTagChange(inputs, InputField.CUSTOMER, LocalTag.ProjectTagCategory.CUSTOMER_NAME, project)
        params.customerTag = customerTagResult.second
        // The first value of the pair is a change flag and the second is the tag. The or keeps
        // isNew true once any earlier step has set it.
        params.isNew = customerTagResult.first or params.isNew
        val loginTagResult = ProjectFormFields.resolveTagChange(inputs, InputField.LOGIN, LocalTag.ProjectTagCategory.USER_LOGIN, project)
        params.userLoginTag = loginTagResult.second
        params.isNew = loginTagResult.first or params.isNew

        val sb = StringBuilder()
        sb.append(params.name)
        // Compares against the project's own name, so the suffix applies only when the user kept
        // that name.
        if (project.name() == params.name && copyMode) {
            sb.append(" ")
            sb.append(getString(R.string.copy_parenthesis))
        }
        params.name = sb.toString()
        return params
    }

    fun setListener(listener: ConfigurationCallback) {
        this.listener = listener
    }
}
