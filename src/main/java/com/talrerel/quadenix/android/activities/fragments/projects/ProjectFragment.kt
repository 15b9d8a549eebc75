/*
 * Hosts the project list: a child list fragment, a collapsible search form and a bottom bar of
 * delete, sort and search buttons. onAttach gets a ProjectListView controller for the opening mode
 * and places its fragment in the container. The view holder's onCreate then builds the search
 * fields and buttons from that controller, so the controller must be set before the view is
 * created. Displayed items rebuild the title as a slash-separated breadcrumb. onRefreshed opens a
 * sort dialog whose chosen label comes back through onError and is stored as a sorting ordinal.
 */
package com.talrerel.quadenix.android.activities.fragments.projects

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import app.callbacks3.ErrorCallback
import com.google.common.collect.Lists
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.BaseActivity.ActionBarBehavior
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.BaseFragment.OpeningMode
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.enums.project.ProjectSorting
import com.talrerel.quadenix.core.model.enums.project.SearchField
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch
import app.search.ui.BaseView.NavigationEntry
import app.search.ui.ProjectListView as AppProjectController
import app.search.ui.ProjectListView.ProjectListAction
import app.search.ui.ItemListView
import app.search.ui.ItemView
import app.search.ui.SearchForm as OnProjectListener
import app.search.ui.Refreshable
import app.dialog.SortDialogFragment
import app.model.loader.ModelHelpers
import ui.widgets.ResourceAwareViewHolder
import app.listeners.OnClickDispatcher
import app.navigation.stack.FragmentStack as NavigationStack
import projects.ui.AlwaysFalseCheck
import projects.ui.NavigationItemCopier
import projects.ui.ProjectBackHandler
import projects.ui.ProjectFragmentCloseAction
import projects.ui.ProjectTagSuggestionsSetup
import projects.ui.ProjectTitleProvider
import projects.ui.ProjectToolbarUpdater
import app.configurator2.ConfiguratorSettings.ConfiguratorPanel
import app.settings.AppParameters
import app.settings.SortingDefaults
import strings.StringUtils
import app.deeplink.AnimationMode
import app.deeplink.SlideDirection as BreadcrumbCallback
import views.BreadcrumbSpan
import app.deeplink.ProjectFormFields.InputField
import app.deeplink.Transition2
import app.deeplink.ViewStyleHelper
import app.deeplink.TypefaceUtils.getColorCompat
import app.deeplink.getHolderString

class ProjectFragment : BaseFragment<ProjectFragment.ProjectViewHolder>(), Refreshable, ItemListView<ProjectNavigationItem>,
    ItemView<ProjectNavigationItem>, ErrorCallback {
    /**
     * Set in onAttach and cleared in onDetach, so the many controller!! uses below only hold while
     * the fragment is attached.
     */
    var controller: AppProjectController? = null
    override fun isSelected(): Boolean {
        // True when any child that is a BaseFragment reports itself selected; otherwise the result
        // comes from ProjectBackHandler, with AlwaysFalseCheck passed as the default.
        return childFragmentManager.fragments.any { (it as? BaseFragment<*>)?.isSelected() ?: false } ||
            withViewOrDefault(AlwaysFalseCheck(), ProjectBackHandler(this))
    }

    override fun isInUse(): Boolean {
        return false
    }

    override fun onHomeLeft() {
        withView(HideSearchAction)
    }

    override fun hide() {
        withView<ProjectViewHolder> {
            setSearchMode(true)
        }
    }

    override fun isEmpty(): Boolean {
        // Same check as the second half of isSelected, without looking at child fragments.
        return withViewOrDefault(AlwaysFalseCheck(), ProjectBackHandler(this))
    }

    /**
     * Adapts the generic search form to projects: every field is shown as a simple field and the
     * advanced list is always empty. It also keeps each created text input under its project
     * InputField.
     */
    inner class ProjectSearchDelegate(root: View) :
        OnProjectListener.SearchFormFragment<ProjectField, SearchField>(root) {
        val searchFieldsToDisplay: ArrayList<ProjectField>
        val searchFieldsAsProjectInputs: HashMap<InputField, EditText>
        override val simpleFields: List<ProjectField>
            get() = searchFieldsToDisplay
        override val advancedFields: List<ProjectField>
            get() = emptyList()

        override fun getFieldColumnSpan(item: ProjectField, previewMode: Boolean): Int {
            // A MINMAX field such as PRICE takes two columns outside preview mode (two inputs); a
            // CONTAINS field takes one. In preview mode every field takes two columns and two
            // rows.
            return if (previewMode || item.searchType === FieldSearchType.MINMAX) 2 else 1
        }

        override fun getFieldRowSpan(item: ProjectField, previewMode: Boolean): Int {
            return if (previewMode) 2 else 1
        }

        override fun getFieldTitle(context: Context, item: ProjectField): String {
            // Only the five SearchField values below have titles. A null predefined value reaches
            // the else branch and throws, so a new field type needs a case here and in
            // getFieldSubtitle.
            val searchField = item.predefined as SearchField?
            when (searchField) {
                SearchField.CUSTOM_TAGS -> return getHolderString(R.string.keyword)
                SearchField.USER_LOGIN -> return getHolderString(R.string.seller)
                SearchField.PRICE -> return getHolderString(R.string.price)
                SearchField.CUSTOMER -> return getHolderString(R.string.customer)
                SearchField.NAME -> return getHolderString(R.string.name)
                else -> throw IllegalArgumentException(
                    "Unknown search field : " + item.predefined
                )
            }
        }

        override fun getFieldCaption(context: Context, item: ProjectField): String {
            return ""
        }

        override fun getFieldSubtitle(context: Context, item: ProjectField): String {
            val searchField = item.predefined as SearchField?
            when (searchField) {
                // Only PRICE has a subtitle, and it reuses the price string that getFieldTitle
                // also returns.
                SearchField.CUSTOM_TAGS, SearchField.USER_LOGIN, SearchField.CUSTOMER, SearchField.NAME -> return ""
                SearchField.PRICE -> return getHolderString(R.string.price)
                else -> throw IllegalArgumentException(
                    "Unknown search field : " + item.predefined
                )
            }
        }

        override fun getFieldHint(context: Context, item: ProjectField): String {
            return ""
        }

        override fun isSimpleMode(): Boolean {
            return false
        }

        override fun canUseAdvanced(): Boolean {
            return true
        }

        /**
         * Emptied on destroy so a later onCreate does not append duplicate fields.
         */
        override fun onDestroy() {
            super.onDestroy()
            searchFieldsAsProjectInputs.clear()
            searchFieldsToDisplay.clear()
        }

        /**
         * Rebuilds the InputField map from scratch after the form recreates its inputs. Only the
         * first EditText of each field is kept, and PRICE is left out on purpose by the empty
         * else, so its min/max inputs are never mapped.
         */
        override fun onFieldsCreated(map: Map<ProjectField, Array<EditText>>) {
            // Runs ProjectTagSuggestionsSetup on the view before the map is refilled.
            clearSearchInputs(this@ProjectFragment)
            searchFieldsAsProjectInputs.clear()
            for ((projectField, editTexts) in map!!) {
                when (projectField.predefined as SearchField?) {
                    SearchField.USER_LOGIN -> searchFieldsAsProjectInputs[InputField.LOGIN] = editTexts!![0]
                    SearchField.CUSTOMER -> searchFieldsAsProjectInputs[InputField.CUSTOMER] = editTexts!![0]
                    SearchField.NAME -> searchFieldsAsProjectInputs[InputField.NAME] = editTexts!![0]
                    SearchField.CUSTOM_TAGS -> searchFieldsAsProjectInputs[InputField.TAGS] = editTexts!![0]
                    else -> {}
                }
            }
        }

        init {
            searchFieldsToDisplay = ArrayList<ProjectField>()
            searchFieldsAsProjectInputs = HashMap<InputField, EditText>()
        }
    }

    /**
     * Builds the search form and the bottom button bar when the view is created, and tears the
     * form down again in onDestroy.
     */
    inner class ProjectViewHolder(root: View, val searchDelegate: ProjectSearchDelegate) :
        ResourceAwareViewHolder(root) {
        lateinit var bottomButtons: OnProjectListener.AnimatedButtonGroup
        override fun onCreate(savedInstanceState: Bundle?) {
            // Passed to the search form setup; true only when the fragment was opened in DRAWER
            // mode.
            val mainColumnFields = openingMode == OpeningMode.DRAWER
            // This appends without clearing, so the list must be empty on entry. The delegate's
            // onDestroy empties it.
            searchDelegate.searchFieldsToDisplay.add(
                ProjectField.from(
                    FieldType.TEXT,
                    FieldSearchType.CONTAINS,
                    PROJECT_REFERENCE_INDEX_FOR_SEARCH,
                    SearchField.NAME
                )
            )
            searchDelegate.searchFieldsToDisplay.add(
                ProjectField.from(
                    FieldType.NUMERIC,
                    FieldSearchType.MINMAX,
                    PROJECT_PRICE_INDEX_FOR_SEARCH,
                    SearchField.PRICE
                )
            )
            // Optional fields are numbered after the fixed indices 0 and 1. With both flags on,
            // CUSTOMER gets 2, USER_LOGIN 3 and CUSTOM_TAGS 4; with only tags on, CUSTOM_TAGS gets
            // 2.
            var fieldIndex = 2
            if (resources.getBoolean(R.bool.enable_project_customer_field)) {
                searchDelegate.searchFieldsToDisplay.add(
                    ProjectField.from(
                        FieldType.TEXT, FieldSearchType.CONTAINS,
                        fieldIndex++, SearchField.CUSTOMER
                    )
                )
                searchDelegate.searchFieldsToDisplay.add(
                    ProjectField.from(
                        FieldType.TEXT, FieldSearchType.CONTAINS,
                        fieldIndex++, SearchField.USER_LOGIN
                    )
                )
            }
            if (resources.getBoolean(R.bool.enable_project_tags)) {
                searchDelegate.searchFieldsToDisplay.add(
                    ProjectField.from(
                        FieldType.TEXT, FieldSearchType.CONTAINS,
                        fieldIndex++, SearchField.CUSTOM_TAGS
                    )
                )
            }
            // Binds the form to the controller's current search. The first callback reloads
            // projects; the second resets the ProjectSearch and puts the field texts back from it.
            searchDelegate.setup(controller!!.data().search!!,
                controller!!,
                mainColumnFields,
                false, { reloadProjects(this@ProjectFragment) },
                {
                    (controller!!.data()
                        .search!! as ProjectSearch).reset()
                    searchDelegate.restoreFieldTexts()
                }
            )
            // Must run after setup and after the field list is complete, since the form creates
            // its inputs from searchFieldsToDisplay.
            searchDelegate.onCreate(savedInstanceState)
            val searchButtons: HashMap<ProjectListAction, View> = HashMap<ProjectListAction, View>()
            val bottomBar = findView<View>(R.id.fragment_project_bottom_buttons) as LinearLayout
            val inflater: LayoutInflater = LayoutInflater.from(context)
            // Starts at 1 because DELETE is always added; each enabled optional button adds one.
            var count = 1
            // Twelve weight units in landscape when this fragment targets PROJECTS_IN_ACTIVITY,
            // six otherwise.
            val width = if (landscape && targetedController!! === NavigationEntry.PROJECTS_IN_ACTIVITY
            ) 12 else 6
            bottomBar.setWeightSum(width.toFloat())
            // Buttons are added to the bar in the order DELETE, SORT, SEARCH. DELETE is the only
            // one styled as primary, and SEARCH is the only one marked last, so only SEARCH keeps
            // a zero right margin.
            searchButtons.put(
                ProjectListAction.DELETE,
                createBottomButton(
                    this@ProjectFragment, inflater, bottomBar,
                    true, false, ProjectListAction.DELETE
                )
            )
            if (controller!!.isButtonEnabled(ProjectListAction.SORT)) {
                count++
                searchButtons.put(
                    ProjectListAction.SORT,
                    createBottomButton(
                        this@ProjectFragment, inflater, bottomBar,
                        false, false, ProjectListAction.SORT
                    )
                )
            }
            if (controller!!.isButtonEnabled(ProjectListAction.SEARCH)) {
                count++
                searchButtons.put(
                    ProjectListAction.SEARCH,
                    createBottomButton(
                        this@ProjectFragment, inflater, bottomBar,
                        false, true, ProjectListAction.SEARCH
                    )
                )
            }
            // Created after all buttons exist; getButton and setButtonVisible use it, and touching
            // them before onCreate fails because the property is lateinit.
            bottomButtons = OnProjectListener.AnimatedButtonGroup(
                bottomBar,
                Transition2.FROM_SIDE_VERTICAL,
                Transition2.TO_THE_BOTTOM,
                searchButtons
            )
            val spacerParams: LinearLayout.LayoutParams =
                bottomBar.findViewById<View>(R.id.fragment_project_buttons_spacer).getLayoutParams() as LinearLayout.LayoutParams
            // The spacer takes whatever weight the buttons leave. In portrait with SORT and SEARCH
            // enabled, count is 3 and the weight sum is 6, so the spacer gets 3; in that landscape
            // case it gets 9.
            spacerParams.weight = width - count.toFloat()
        }

        override fun onDestroy() {
            searchDelegate.onDestroy()
        }

        fun getButton(button: ProjectListAction): View {
            return bottomButtons.getButtonView(button)
        }

        fun setButtonVisible(button: ProjectListAction, visible: Boolean) {
            bottomButtons.setButtonVisible(button, visible)
        }
    }

    /**
     * Called by the sort dialog with the label the user chose. The label is matched against every
     * sorting's label; a null or unmatched label stores the default sorting instead. For example,
     * the price label stores PRICE.ordinal under PROJECT_SORTING.
     */
    override fun onError(error: String?) {
        // Fallback to default.
        var sorting: ProjectSorting? = null
        for (candidate in ProjectSorting.values()) {
            if (error == getSortingLabel(candidate)) {
                sorting = candidate
                break
            }
        }
        AppParameters.setIntParameter(
            requireContext(), "PROJECT_SORTING",
            if (sorting != null) sorting.ordinal else SortingDefaults.defaultSorting
                .ordinal
        )
        // The stored int alone is not enough: the cached project sorting is invalidated so the
        // next read picks up the new value.
        ItemSorting.invalidateProjectSorting()
        messageDisplay!!.setOptions(ConfiguratorPanel.PROJECTS)
    }

    override fun createViewHolder(root: View): ProjectFragment.ProjectViewHolder {
        // Each holder gets its own search delegate on the same root view.
        return ProjectViewHolder(root, ProjectSearchDelegate(root))
    }

    override fun setOptions(vararg refreshables: ConfiguratorPanel) {
        // Only reacts when shouldRefresh finds the PROJECTS panel among the given panels; other
        // panels leave the view untouched.
        if (BaseActivity.shouldRefresh(
                ConfiguratorPanel.PROJECTS,
                refreshables = *refreshables
            )
        ) {
            withView(ProjectTagSuggestionsSetup(this))
        }
    }

    /**
     * Rebuilds the title from the controller's navigation hierarchy, sets back or drawer
     * behaviour, and shows or hides search for the displayed item. Nothing happens when the
     * controller or its items are null.
     */
    override fun onItemDisplayed(item: ProjectNavigationItem, transitionCallback: BreadcrumbCallback?) {
        val items = controller?.data()?.items
        if (items != null) {
            val context = requireContext()
            val titleProvider =
                ProjectTitleProvider(this)
            val copier = NavigationItemCopier()

            // Build and apply new project title.
            val colorHightlight: Int = getColorCompat(context, R.color.button_themable_default_top_color)
            val title = SpannableStringBuilder()
            // Each level is separated by a slash. Every level except the last gets a
            // BreadcrumbSpan holding a copy of its item. For a hierarchy Root, Folder, Project the
            // title is "Root/Folder/Project", with spans over "Root" (0 to 4) and "Folder" (5 to
            // 11).
            for (i in 0 until items.hierarchy.size) {
                if (title.length > 0) {
                    title.append("/")
                }
                // Recorded after the slash, so a span covers only the level's own text.
                val titleLength = title.length
                val navigationItem = items.hierarchy[i] as ProjectNavigationItem
                title.append(titleProvider.invoke(navigationItem) as CharSequence)
                if (i < items.hierarchy.size - 1) {
                    title.setSpan(
                        BreadcrumbSpan(
                            colorHightlight,
                            controller!!,
                            copier.invoke(navigationItem)
                        ), titleLength,
                        title.length, 0
                    )
                }
            }
            setTitle(title)
            // BACK whenever the list is below its root or the fragment was not opened in NORMAL
            // mode; DRAWER only at the root in NORMAL mode.
            setActionBarBehavior(
                if (!items.isAtRoot || openingMode != OpeningMode.NORMAL
                ) ActionBarBehavior.BACK else ActionBarBehavior.DRAWER
            )
            // A search-result item passes true as setSearchMode's hidden argument; every other
            // display mode passes false.
            setSearchMode(item.displayMode === ProjectNavigationItem.DisplayMode.SEARCH_RESULT)
        }
    }

    /**
     * Opens the sort dialog, but only once the fragment is at least STARTED; otherwise the refresh
     * shows nothing.
     */
    override fun onRefreshed() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        // Labels follow ProjectSorting.values() order, so every constant needs a label in
        // getSortingLabel or this loop throws.
        val labels: ArrayList<String> = Lists.newArrayListWithCapacity(
            ProjectSorting.values().size
        )
        for (sorting in ProjectSorting.values()) {
            labels.add(getSortingLabel(sorting))
        }
        val title = StringUtils.supportEmptyString(getString(R.string.sort))
        val positiveText = getString(R.string.validate)
        val selectedLabel = getSortingLabel(ItemSorting.projectSorting())
        val sortDialog = SortDialogFragment()
        val args = Bundle()
        args.putSerializable("DialogKey", DialogKey.SORT)
        args.putBoolean("DestructiveModeKey", false)
        args.putString("TitleKey", title)
        args.putString("PositiveTextKey", positiveText)
        args.putSerializable("SORT_ITEMS_KEY", labels)
        // The current sorting's position in the list; -1 if its label matches none of them.
        args.putInt("SELECTED_ITEM_KEY", labels.indexOf(selectedLabel))
        sortDialog.setArguments(args)
        // The result comes back through onError. The "SORT" tag equals DialogKey.SORT.name, which
        // onStart uses to find the dialog again.
        sortDialog.callback = this
        sortDialog.show(getChildFragmentManager(), "SORT")
    }

    /**
     * Applies the rounded-corner radius from resources while keeping the button's background;
     * primary is passed through as given.
     */
    fun styleButton(button: View?, primary: Boolean) {
        ViewStyleHelper.applyCornerRadiiKeepBackground(
            button!!,
            resources.getDimensionPixelSize(R.dimen.button_rounded_radius).toFloat(),
            primary,
            false,
            false,
            false
        )
    }

    /**
     * Maps the six known sortings to their labels and throws for anything else. onRefreshed and
     * onError both go through every constant, so an unmapped constant breaks both.
     */
    fun getSortingLabel(sorting: ProjectSorting): String {
        when (sorting) {
            ProjectSorting.DATE -> return getString(R.string.sort_by_date)
            ProjectSorting.DATE_INVERSED -> return getString(R.string.sort_by_date_inversed)
            ProjectSorting.PRICE -> return getString(R.string.sort_by_price)
            ProjectSorting.PRICE_INVERSED -> return getString(R.string.sort_by_price_inversed)
            ProjectSorting.NAME -> return getString(R.string.sort_by_name)
            ProjectSorting.NAME_INVERSED -> return getString(R.string.sort_by_name_inversed)
            else -> throw IllegalArgumentException("Unsupported sorting : $sorting")
        }
    }

    /**
     * The controller is chosen by opening mode: DRAWER uses the drawer entry, any other mode the
     * activity entry. It shows its fragment in the container through the child fragment manager
     * and is then told about this fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        controller = messageDisplay!!.createAdapter(
            if (openingMode == OpeningMode.DRAWER
            ) NavigationEntry.PROJECTS_IN_DRAWER
            else NavigationEntry.PROJECTS_IN_ACTIVITY
        ) as AppProjectController
        controller!!.showFragment(R.id.fragment_project_container, openingMode, getChildFragmentManager())
        controller!!.onValueUpdated(this)
    }

    /**
     * Notifies the controller with this fragment before dropping the reference, so the controller
     * hears from the fragment one last time before the null.
     */
    override fun onDetach() {
        controller!!.onFieldChanged(this)
        controller = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root: View = inflater.inflate(R.layout.fragment_project, container, false)
        // Any later withView call relies on the holder that attachContent sets up from this root.
        attachContent(root, savedInstanceState)
        withView<ProjectViewHolder> {
            // DELETE is the only button given a click listener here; it goes through
            // OnClickDispatcher with this fragment and 10.
            getButton(ProjectListAction.DELETE)
                .setOnClickListener(OnClickDispatcher(this@ProjectFragment, 10))
            if (openingMode == OpeningMode.DRAWER) {
                setTitle(getHolderString(R.string.projects).toString())
                setActionBarBehavior(ActionBarBehavior.BACK)
            }
        }
        // Runs once the view has been laid out. If clearIfUnused returns true, a fresh
        // PROJECT_LIST item is displayed; otherwise the controller's search is reset. Either way
        // the field texts are then restored from the search.
        withViewAfterLayout<ProjectViewHolder> {
            if (controller!!.data().items!!.clearIfUnused(savedInstanceState != null)) {
                controller!!.data().items?.displayItem(
                    ProjectNavigationItem(ProjectNavigationItem.DisplayMode.PROJECT_LIST)
                )
            } else {
                controller!!.onSearchReset()
            }
            searchDelegate.restoreFieldTexts()
        }
        return root
    }

    override fun onStart() {
        super.onStart()
        // Finds a sort dialog shown earlier under the SORT tag and makes this fragment its
        // callback again, so a dialog still on screen keeps reporting its choice here.
        val sortFragment = childFragmentManager.findFragmentByTag(DialogKey.SORT.name) as SortDialogFragment?
        if (sortFragment != null) {
            sortFragment.callback = this
        }
    }

    /**
     * The name hidden is what callers pass; when SEARCH is disabled only the keyboard is hidden.
     * Otherwise the form's visibility is animated and each action in BOTTOM_BUTTONS goes to
     * onModeSelected when hidden is true, or to onButtonClicked when it is false.
     */
    fun setSearchMode(hidden: Boolean) {
        withView<ProjectViewHolder> {
            if (controller!!.isButtonEnabled(ProjectListAction.SEARCH)) {
                searchDelegate.animateVisibility(hidden, AnimationMode.ANIMATE)
                for (action in BOTTOM_BUTTONS) {
                    if (hidden) {
                        controller!!.onModeSelected(action)
                    } else {
                        controller!!.onButtonClicked(action)
                    }
                }
            }
        }
        val activity: Activity = requireActivity()
        // Runs whether or not search is enabled, hiding the keyboard from whichever view has
        // focus.
        ViewStyleHelper.hideKeyboard(activity.getCurrentFocus())
    }

    /**
     * Its names double as fragment tags, so SORT links onRefreshed and onStart.
     */
    enum class DialogKey {
        SORT
    }

    override fun onCurrentItemChanged(currentItem: ProjectNavigationItem) {
        // All toolbar changes for the new item are left to ProjectToolbarUpdater.
        withView(ProjectToolbarUpdater(this, currentItem))
    }

    /**
     * Used by onHomeLeft: when the home screen is left, asks the search form to lay itself out
     * again with false.
     */
    private object HideSearchAction : (ProjectViewHolder) -> Unit {
        override fun invoke(c: ProjectViewHolder) {
            c.searchDelegate.scheduleLayout(false)
        }
    }

    companion object {
        /**
         * The order setSearchMode uses to notify the controller: DELETE, SEARCH, SORT.
         */
        private val BOTTOM_BUTTONS = arrayOf(
            ProjectListAction.DELETE,
            ProjectListAction.SEARCH,
            ProjectListAction.SORT
        )

        /**
         * PROJECTS_IN_ACTIVITY opens in NORMAL mode; any other entry opens in DRAWER mode, which
         * onAttach later turns into the drawer controller.
         */
        fun newInstance(targetedController: NavigationEntry): ProjectFragment {
            val fragment: ProjectFragment = ProjectFragment()
            val args: Bundle = Bundle()
            BaseFragment
                .putArguments(
                    args,
                    if (targetedController === NavigationEntry.PROJECTS_IN_ACTIVITY) OpeningMode.NORMAL else OpeningMode.DRAWER,
                    targetedController
                )
            fragment.setArguments(args)
            return fragment
        }

        /**
         * Passed to the search form as its reload callback; the work is done by
         * ProjectFragmentCloseAction.
         */
        private fun reloadProjects(fragment: ProjectFragment) {
            fragment.withView(ProjectFragmentCloseAction(fragment))
        }

        /**
         * Called from onFieldsCreated before the input map is rebuilt.
         */
        private fun clearSearchInputs(fragment: ProjectFragment) {
            fragment.withView(ProjectTagSuggestionsSetup(fragment))
        }

        /**
         * Inflates with the bar as parent so the layout params are LinearLayout params, but adds
         * the view by hand. Every button except the last gets a negative right margin, so it
         * overlaps its right neighbour. active selects primary styling, and any action other than
         * DELETE, SEARCH or SORT throws.
         */
        private fun createBottomButton(
            fragment: ProjectFragment, inflater: LayoutInflater,
            bottomBar: LinearLayout, active: Boolean, last: Boolean,
            type: ProjectListAction
        ): View {
            val button: View = inflater.inflate(
                R.layout.item_bottom_menu_icon,
                bottomBar, false
            )
            val bottomButton: TalrerelImageButton = button as TalrerelImageButton
            bottomBar.addView(bottomButton)
            val layoutParams: LinearLayout.LayoutParams = bottomButton.getLayoutParams() as LinearLayout.LayoutParams
            layoutParams.rightMargin =
                if (last) 0 else -ModelHelpers.dpToPx(fragment.requireContext(), 1, 3f).toInt()
            fragment.styleButton(bottomButton, active)
            bottomButton.setImageResource(
                when (type) {
                    ProjectListAction.DELETE -> R.drawable.ic_action_delete
                    ProjectListAction.SEARCH -> R.drawable.ic_action_search
                    ProjectListAction.SORT -> R.drawable.ic_action_sort
                    else -> throw IllegalArgumentException("Unsupported button type : $type")
                }
            )
            return bottomButton
        }

        /**
         * These fixed indices must stay 0 and 1. Optional fields are numbered from 2 in onCreate.
         */
        private const val PROJECT_REFERENCE_INDEX_FOR_SEARCH = 0
        /**
         * PRICE sits right after NAME, and onCreate starts the optional fields after both.
         */
        private const val PROJECT_PRICE_INDEX_FOR_SEARCH = 1
    }
}
