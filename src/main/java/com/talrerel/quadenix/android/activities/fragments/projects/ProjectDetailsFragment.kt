/*
 * Shows one project's details and writes edits back to it. onStart loads the project on a
 * background coroutine, using the id in the "NAVIGATION_ITEM_KEY" argument, then binds it on the
 * main thread through withView into a DetailsViewHolder. onAttach gets a ProjectListView from
 * messageDisplay by opening mode and registers the fragment with it; onDetach unregisters it.
 * Binding rebuilds the action buttons, form fields, photo, custom tags, optional send buttons, one
 * row per product configuration, the total price and the update date. saveDetails copies the form
 * fields back into the project and passes it to the list's sort state.
 */
package com.talrerel.quadenix.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project
import app.search.ui.ProjectDialogView
import app.search.ui.ProjectListView
import app.search.ui.BaseView as ProjectNavigation
import app.data.row.DataLayerRegistry
import util.DateFormatter
import app.permission.DisplayUtils.convertDimension as dpToPx
import app.project.callbacks.ProjectFormType
import projects.ui.ProjectDetailsTapHandler
import projects.ui.ProjectRemoveTapHandler
import projects.ui.ProjectTagClickListener
import projects.ui.TagViewBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.listeners.CellClickListener
import app.listeners.NeutralButtonListener
import app.util.ScaleType as PhotoStyle
import app.deeplink.LoadProjectTags
import app.deeplink.TypefaceUtils
import app.deeplink.ProjectFormFields
import app.deeplink.ProjectFormFields.InputField
import app.deeplink.QuoteLabels
import app.deeplink.RoundedOutlineProvider
import app.deeplink.ShareLinkFactory
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.deeplink.ViewStyleHelper
import app.deeplink.getHolderString
import app.deeplink.GlideUtils.getRequestOptions as glideOptions
import app.deeplink.GlideUtils.withThumbnail
import ui.widgets.ItemButtonFactory
import ui.widgets.ResourceAwareViewHolder
import ui.widgets.TextInputs
import ui.widgets.TintableButton
import java.util.HashMap

class ProjectDetailsFragment : BaseFragment<ProjectDetailsFragment.DetailsViewHolder>(), ProjectDialogView {
    /**
     * Both are assigned in onCreateView and read at the end of bindDetails, so a bind before the
     * view exists would throw UninitializedPropertyAccessException.
     */
    private lateinit var totalPriceTextView: TextView
    private lateinit var lastDateUpdateTextView: TextView
    /**
     * Stays null until the loading job in onStart succeeds; onCreateView binds only when it is
     * already set, and saveDetails does nothing while it is null.
     */
    private var project: Project? = null
    /**
     * Set in onAttach and cleared in onDetach; the dialog callbacks and saveDetails dereference it
     * with !!, so they must only run while attached.
     */
    var listView: ProjectListView? = null
    override fun createViewHolder(root: View): ProjectDetailsFragment.DetailsViewHolder {
        return DetailsViewHolder(root)
    }

    /**
     * Keeps the top padding increase in bindDetails to one per created view, so rebinding the same
     * view does not add the extra padding again.
     */
    private var isFirstBind = true
    /**
     * Both onCreateView and the loading job can bind the same holder, so every container is
     * emptied first; otherwise buttons, inputs, tags and products would be duplicated on each
     * bind.
     */
    protected fun bindDetails(holder: DetailsViewHolder, project: Project) {
        val inflater: LayoutInflater = getLayoutInflater()

        // Clear current widgets
        holder.buttonsContainer.removeAllViews()
        holder.inputContainer.removeAllViews()
        holder.tagsContainer.removeAllViews()
        holder.productsList.removeAllViews()

        // Buttons
        holder.buttonsContainer.addView(ItemButtonFactory.createItemButton(
            inflater,
            holder.buttonsContainer,
            holder.getHolderString(R.string.display_in_3d),
            R.drawable.ic_visualization,
            ProjectDetailsTapHandler(this@ProjectDetailsFragment, project)
        ).itemView)
        // The delete button is added after the 3D button, so it appears second in the container.
        holder.buttonsContainer.addView(ItemButtonFactory.createItemButton(
            inflater,
            holder.buttonsContainer,
            holder.getHolderString(R.string.delete),
            R.drawable.ic_delete,
            ProjectRemoveTapHandler(this@ProjectDetailsFragment, project)
        ).itemView)
        holder.titleList.text = holder.getHolderString(R.string.products)

        // Padding
        if (isFirstBind) {
            // In NORMAL mode the top padding becomes the layout's own padding plus
            // messageDisplay's layoutId; DRAWER and any other mode keep the layout padding
            // unchanged.
            var top = holder.mainContainer.paddingTop
            if (openingMode == BaseFragment.OpeningMode.NORMAL) {
                top += messageDisplay!!.layoutId
            }
            holder.mainContainer.setPadding(holder.mainContainer.paddingLeft, top, holder.mainContainer.paddingRight, holder.mainContainer.paddingBottom)
        }
        // onCreateView sets it back to true, so it stays false only for later binds of the same view.
        isFirstBind = false

        // Inputs
        val fields: HashMap<InputField, EditText> = holder.editTexts
        // fields is the holder's own map, so the inputs registered here are the ones saveDetails
        // later reads for NAME, CUSTOMER and LOGIN.
        ProjectFormFields.addFormFields(project, fields, holder.inputContainer, false)
        // Zero width with weight 1 makes the inputs take the leftover width of the landscape row
        // instead of their measured width.
        if (holder.landscape) {
            holder.inputContainer.setLayoutParams(LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }

        // Photo
        val photoUrl: String? = project.mainPhoto()
        // A missing main photo shows the static placeholder; a present one goes through
        // GLIDE_OPTIONS, which also supplies loading and error drawables.
        if (photoUrl != null) {
            holder.photo.set(
                withThumbnail(
                    Glide.with(this)
                        .load(photoUrl)
                        .apply(GLIDE_OPTIONS)
                )
            )
        } else {
            holder.photo.setImageResource(R.drawable.placeholder_no_photo)
        }

        // Keywords
        val showTags: Boolean =
            holder.resources.getBoolean(R.bool.enable_project_tags)
        // A resource boolean hides the whole tags section; when it is false no tag input is
        // created and the TAGS entry is never put in fields.
        holder.tagsLayout.visibility = if (showTags) View.VISIBLE else View.GONE
        if (showTags) {
            // Add input
            val tagInput: View = inflater.inflate(
                R.layout.item_tag_add, holder.tagsContainer, false
            )
            val tagInputContainer = tagInput.findViewById<ViewGroup>(R.id.item_tag_add_input_container)
            val tagInputHolder = TextInputs.inflateInput(
                tagInputContainer,
                holder.getHolderString(R.string.keyword),
                false,
                TextInputs.InputType.AUTOCOMPLETE_TEXT,
                null
            )
            // The tag input joins the same map as the form fields, so LoadProjectTags, which
            // receives fields, can reach it along with the others.
            fields[InputField.TAGS] = tagInputHolder.input
            tagInputContainer.addView(tagInputHolder.parent)
            tagInput.findViewById<View>(R.id.item_tag_add).setOnClickListener(
                ProjectTagClickListener(tagInputHolder, project, this, holder)
            )
            // The add row is added before the tag items, so it is the first child of
            // tagsContainer.
            holder.tagsContainer.addView(tagInput)

            // Keywords items
            val tags = project.tagsOfCategory(LocalTag.ProjectTagCategory.CUSTOM)
            for (tag in tags) {
                withView(
                    TagViewBuilder(inflater, tag, project)
                )
            }
        }

        // Load autocomplete suggestions
        disposableRegistry.replaceWith(
            ProjectFormFields.SuggestionTopic.TAGS_SUGGESTIONS,
            LoadProjectTags(holder.context!!, project, fields, messageDisplay!!)
        )

        // Animate for appearance
        val animator = ViewAnimator.create(holder.mainContainer, Transition2.ALPHA_IN)
        // The container fades in over 500 ms on every bind, not only the first.
        animator.duration = 500L
        animator.start()
        // Each configuration becomes one product row in productsView below.
        val configurations: MutableCollection<out Configuration> = project.basicConfigurations()
        val productsView = LinearLayout(
            requireContext()
        )
        val layoutInflater = LayoutInflater.from(requireContext())
        productsView.removeAllViews()
        productsView.orientation = LinearLayout.VERTICAL
        // add buttons
        this.project?.let { project ->
            if (ShareLinkFactory.isSendable(requireContext())) {
                val primary: ProjectFormType? = ShareLinkFactory.mainFormType(
                    requireContext()
                )
                val secondary: ProjectFormType? = ShareLinkFactory.secondaryFormType(
                    requireContext()
                )
                // The button row is built only when at least one form type exists, so a sendable
                // context with neither type adds nothing.
                if (primary != null || secondary != null) {
                    val buttonLayout = LinearLayout(requireContext())
                    val linearParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    linearParams.bottomMargin = dpToPx(requireContext(), 1, 15f).toInt()
                    buttonLayout.gravity = Gravity.END
                    // Each button has weight 1, so two buttons with a sum of 2 fill the row, while
                    // a sum of 3 on a tablet outside the drawer leaves them two thirds of it,
                    // pushed to the end by the gravity; a single button takes a half or a third.
                    buttonLayout.weightSum = if (isTablet() && !isInDrawer()) 3f else 2f
                    buttonLayout.orientation = LinearLayout.HORIZONTAL
                    buttonLayout.layoutParams = linearParams
                    // The same params object is shared by both buttons, so any change to it
                    // affects both.
                    val buttonParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        /* weight = */ 1.0f
                    )
                    // Start and end margins are both 10 dp converted to pixels, one through the
                    // helper and one through TypedValue.applyDimension.
                    buttonParams.marginStart = dpToPx(requireContext(), TypedValue.COMPLEX_UNIT_DIP, 10f).toInt()
                    buttonParams.marginEnd = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10f,
                        requireContext().getResources().displayMetrics
                    ).toInt()
                    // add buttons if some
                    if (primary != null) {
                        val button = TalrerelButton(requireContext())
                        button.layoutParams = buttonParams
                        button.text = QuoteLabels.getQuoteLabel(requireContext(), primary, QuoteLabels.LabelKey.SEND)
                        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from
                        // being scaled a second time.
                        button.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            requireContext().getResources()
                                .getDimensionPixelOffset(R.dimen.text_smaller)
                                .toFloat()
                        )
                        button.setOnClickListener(NeutralButtonListener(this, project, 6))
                        ViewStyleHelper.applyStyle(button, TintableButton.ButtonStyle.THEMABLE_NEUTRAL, TintableButton.ButtonShape.ROUNDED)
                        buttonLayout.addView(button)
                    }

                    if (secondary != null) {
                        val button = TalrerelButton(requireContext())
                        button.layoutParams = buttonParams
                        // Both buttons use the SEND label key and differ only in the form type
                        // passed to QuoteLabels.
                        button.text = QuoteLabels.getQuoteLabel(requireContext(), secondary, QuoteLabels.LabelKey.SEND)
                        button.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            requireContext().getResources()
                                .getDimensionPixelOffset(R.dimen.text_smaller)
                                .toFloat()
                        )
                        button.setOnClickListener(CellClickListener(this, project, 5))
                        ViewStyleHelper.applyStyle(button, TintableButton.ButtonStyle.THEMABLE_NEUTRAL, TintableButton.ButtonShape.ROUNDED)
                        buttonLayout.addView(button)
                    }
                    productsView.addView(buttonLayout)
                }
            }
        }
        // Add products
        for (configuration in configurations) {
            // Specific project item layout
            val view = layoutInflater.inflate(R.layout.product_item_project, productsView, /* attachToRoot = */false)

            // Reference
            val reference = view.findViewById<TextView>(R.id.product_item_project_reference)
            val configurationReference: String? = configuration.reference()
            // A null reference hides the view, while an empty string still leaves it visible with
            // no text.
            if (configurationReference == null) {
                reference.visibility = View.GONE
            } else {
                reference.visibility = View.VISIBLE
                reference.text = configurationReference
            }

            // Price
            val priceView = view.findViewById<TextView>(R.id.product_item_project_price)
            val price: String? = configuration.priceAsString()
            // The price follows the same rule: null hides it, and any string, including an empty
            // one, is shown.
            if (price == null) {
                priceView.visibility = View.GONE
            } else {
                priceView.visibility = View.VISIBLE
                priceView.text = price
            }

            // Name
            val textView = view.findViewById<TalrerelTextView>(R.id.product_item_project_name)
            textView.text = configuration.name()

            // Photo
            val photoUrl: String? = configuration.mainPhoto()
            val imageView = view.findViewById<TalrerelImageView>(R.id.product_item_project_image)
            // Product photos use centerCrop without GLIDE_OPTIONS, so they get the thumbnail
            // request but not its placeholder or error drawables.
            if (photoUrl != null) {
                imageView.set(
                    withThumbnail(
                        Glide
                            .with(this)
                            .load(photoUrl)
                            .centerCrop()
                    )
                )
            } else {
                imageView.setImageResource(R.drawable.placeholder_no_photo)
            }
            val cornerSize = getResources().getDimensionPixelOffset(R.dimen.button_slightly_rounded_radius)
            // The rounded outline plus clipToOutline draws the image clipped to corners of
            // button_slightly_rounded_radius.
            imageView.outlineProvider = RoundedOutlineProvider(cornerSize.toFloat())
            imageView.clipToOutline = true
            productsView.addView(view)
        }
        // All product rows go into a single new LinearLayout, which becomes the only child of the
        // productsList cleared at the start of the bind.
        holder.productsList.addView(productsView)
        val display: Boolean = project.displayPrice()
        totalPriceTextView.visibility = if (display) View.VISIBLE else View.GONE
        // The text is cleared when the price is hidden, so a previous project's total is not kept
        // in the view.
        totalPriceTextView.text = if (display) project.priceAsString() else null
        lastDateUpdateTextView.text = DateFormatter.format(project.lastUpdateDate)
    }

    /**
     * The adapter is chosen by opening mode: DRAWER gets the drawer entry, while NORMAL and any
     * other mode get the activity entry.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listView = (messageDisplay!!.createAdapter(
            when (openingMode) {
                BaseFragment.OpeningMode.NORMAL -> ProjectNavigation.NavigationEntry.PROJECTS_IN_ACTIVITY
                BaseFragment.OpeningMode.DRAWER -> ProjectNavigation.NavigationEntry.PROJECTS_IN_DRAWER
                else -> ProjectNavigation.NavigationEntry.PROJECTS_IN_ACTIVITY
            }
        ) as ProjectListView?)
        // The nullable cast throws on its own for a non-null object of the wrong type; this
        // explicit throw covers the case where createAdapter returns null.
        if (listView == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement AppProjectController")
        }
        // This registration pairs with onFieldChanged(this) in onDetach.
        listView!!.onValueUpdated(this)
        // If the list is not ready yet, it is opened with this fragment's mode.
        if (!listView!!.isReady2) {
            listView!!.openWithMode(openingMode)
        }
    }

    /**
     * The static views are set up here, and the project is bound right away only if it is already
     * loaded, for example when the view is recreated after a load.
     */
    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Views
        val view = inflater.inflate(R.layout.fragment_project_details, container, false)
        val productsDetailsContainer = view.findViewById<ConstraintLayout>(R.id.fragment_project_details_list_and_tags)
        val cornerSize = productsDetailsContainer.getResources()
            .getDimensionPixelOffset(R.dimen.cells_rounding)
        productsDetailsContainer.outlineProvider = RoundedOutlineProvider(cornerSize.toFloat())
        productsDetailsContainer.clipToOutline = true
        totalPriceTextView = view.findViewById<TextView>(R.id.fragment_project_details_total_price)
        lastDateUpdateTextView = view.findViewById<TextView>(R.id.fragment_project_details_lastDateUpdate)
        attachContent(view, savedInstanceState)
        // Reset after attachContent so the first bind of this new view applies the top padding
        // once.
        isFirstBind = true

        // With views
        withView {
            if (project != null) {
                bindDetails(
                    this, project!!
                )
            }
            val editionLayout = findView<LinearLayout>(R.id.fragment_project_details_edition_layout)
            val cornerRadius = editionLayout.getResources().getDimensionPixelOffset(R.dimen.cells_rounding)
            editionLayout.outlineProvider = RoundedOutlineProvider(cornerRadius.toFloat())
            editionLayout.clipToOutline = true
        }

        // Done
        return view
    }

    /**
     * The listener is unregistered and cleared before super.onDetach; this assumes onAttach set
     * listView.
     */
    override fun onDetach() {
        listView!!.onFieldChanged(this)
        listView = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // The job runs under the "PROJECT_LOADING" key on Dispatchers.Default. A missing argument
        // or id returns quietly, while a null result from loadProject throws at !! and ends in the
        // catch block.
        jobs.launch("PROJECT_LOADING", Dispatchers.Default) {
            try {
                val item: ProjectNavigationItem = requireArguments()
                    .getParcelable<ProjectNavigationItem>("NAVIGATION_ITEM_KEY") ?: return@launch
                val projectId: Long = item.projectId ?: return@launch
                project = DataLayerRegistry.projectData.loadProject(projectId)!!
                // A local copy gives the main-thread block a non-null value to bind without
                // reading the mutable field again.
                val copiedProject = project!!
                withContext(Dispatchers.Main) {
                    withView {
                        bindDetails(this, copiedProject)
                    }
                }
            } catch (ignored: Throwable) {
                // Project not found, "navigate" back
                withContext(Dispatchers.Main) {
                    listView?.data()?.items?.goBack()
                }
            }
        }
    }

    /**
     * Pending edits are saved each time this is called, and the result is always false.
     */
    override fun isSelected(): Boolean {
        saveDetails()
        return false
    }

    /**
     * Loading state is not shown by this fragment.
     */
    override fun setLoading(isLoading: Boolean) {
    }

    /**
     * Like isSelected, this saves first and always returns false.
     */
    override fun isEmpty(): Boolean {
        saveDetails()
        return false
    }

    /**
     * Both dialog callbacks reload the project list with false; the deleted project itself is not
     * used.
     */
    override fun showDialog(deletedProject: Project) {
        listView!!.loadProjects(false)
    }

    override fun dismissDialog() {
        listView!!.loadProjects(false)
    }

    /**
     * Writes only what the form holds: the name if a NAME input exists, then CUSTOMER and LOGIN
     * through saveTagField, then hands the project to the list's sort state. Nothing happens while
     * the project is null.
     */
    fun saveDetails() {
        withView {
            project?.let { project ->
                // Name
                val fields: HashMap<InputField, EditText> = editTexts
                val nameTextView = fields[InputField.NAME]
                if (nameTextView != null) {
                    project.setName(nameTextView.text.toString())
                }

                // Customer and Login
                ProjectFormFields.saveTagField(fields, InputField.CUSTOMER, project)
                ProjectFormFields.saveTagField(fields, InputField.LOGIN, project)

                // Update in list
                listView!!.getSortState().saveProject(project)
            }
        }
    }

    /**
     * The view lookups are lazy, so each id is resolved on first access and then cached for the
     * life of the holder.
     */
    class DetailsViewHolder(root: View) : ResourceAwareViewHolder(root) {
        val productsList: LinearLayout by lazy { findView<LinearLayout>(R.id.fragment_project_details_list_products) }
        val photo: TalrerelImageView by lazy { findView<TalrerelImageView>(R.id.fragment_project_details_photo) }
        val inputContainer: LinearLayout by lazy { findView<LinearLayout>(R.id.fragment_project_details_input_container) }
        val buttonsContainer: ViewGroup by lazy { findView<ViewGroup>(R.id.fragment_project_details_buttons_container) }
        val tagsContainer: ViewGroup by lazy { findView<ViewGroup>(R.id.fragment_project_details_tags_container) }
        val tagsLayout: View by lazy { findView<View>(R.id.fragment_project_details_tags_layout) }
        val mainContainer: View by lazy { findView<View>(R.id.fragment_project_details_main_container) }
        val titleList: TextView by lazy { findView<TextView>(R.id.fragment_project_details_title_list) }

        /**
         * Filled during bindDetails with the form and tag inputs, and emptied in onDestroy so no
         * EditText outlives its view.
         */
        val editTexts: HashMap<InputField, EditText> = HashMap<InputField, EditText>()
        override fun onCreate(savedInstanceState: Bundle?) {
            // Nothing to do
        }

        override fun onDestroy() {
            editTexts.clear()
        }
    }

    companion object {
        /**
         * Shared by all instances and used only for the main project photo: it fits the image to
         * center, scales the size by TypefaceUtils.memoryScale, and shows the placeholder while
         * loading and the error drawable when loading fails.
         */
        @JvmField
        val GLIDE_OPTIONS = glideOptions(PhotoStyle.FIT_CENTER)
            .sizeMultiplier(TypefaceUtils.memoryScale)
            .fitCenter()
            .placeholder(R.drawable.placeholder_no_photo)
            .error(R.drawable.placeholder_photo_error)
    }
}
