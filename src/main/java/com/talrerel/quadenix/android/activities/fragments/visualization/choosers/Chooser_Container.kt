/*
 * Runs a part chooser screen: a row of tabs backed by TabChooserAdapter above a content area that
 * shows one navigation fragment per tab, with one PartChooserView controller per content type plus
 * a null-keyed controller for configurable targets. setConfigurationTarget picks a ChooserLaunch
 * or an in-app configuration and starts a load. Results come back through onConfigurationLoaded to
 * updateTabs, which rebuilds the tab list; updateTabsUi then posts the tabs and has selectTab show
 * one. These methods share the tab list, selectedTab, currentTab, the pending shades flag and the
 * navigation cache. Controllers come from onAttach and the adapter from onCreate, both needed
 * before onCreateView.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers

import app.adapter.RecyclerSetup
import app.adapter.SectionedAdapter
import app.adapter.SelectionActionMode
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings.ConfiguratorPanel
import chooser.navigation.callbacks.SearchStateReset
import app.configurator3.PartChooser.ChooserSection
import app.configurator3.PartChooser.ChooserConfiguration
import app.configurator3.PartChooser.ChooserLaunch
import app.configurator3.PartChooser.ChooserType
import app.chooser.listeners.ChooserClickListener
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.android.util.views.layouts.TalrerelFrameLayout
import com.talrerel.quadenix.android.util.views.layouts.TalrerelLinearLayout
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.utils.parts.AutoApplyMode
import app.search.ui.PartChooserListener
import app.search.ui.PartChooserView
import dialogs.DialogDefaults
import ui.widgets.ResourceAwareViewHolder
import app.list.ListItem as AdapterItem
import app.chooser.listeners.ChooserLoader
import app.listeners.OnClickDispatcher
import app.chooser.listeners.SameGroupFilter
import app.configurator.menu.ConfigurableTargetItem
import app.configurator.menu.ConfigurationItem
import app.configurator.menu.MainMenuItem
import app.configurator.menu.MenuItem2
import app.chooser.navigation.NavigationItem
import configurator.data.ConfiguratorData as ProgressListener
import listeners.ItemSelectionListener
import app.chooser2.TabChooserAdapter
import titles.CloseTitleContainer
import app.configurator4.InAppConfiguration
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.deeplink.ViewStyleHelper
import app.deeplink.getFlavorString
import app.deeplink.getHolderString
import java.util.Objects

/**
 * The fragment is handed to TabChooserAdapter as both of its constructor arguments and to the
 * recycler binding as its data listener, so tab taps arrive in onSelect and data display events in
 * onDataShown.
 */
class Chooser_Container : BaseFragment<ResourceAwareViewHolder>(), PartChooserListener, SectionedAdapter.DataListener, ItemSelectionListener {

    /**
     * Static accessors that give code holding a Chooser_Container read access to its private tab
     * state and a way to call the private updateTabs.
     */
    companion object {
        /**
         * Lives in the companion, so it is shared by every ViewHolder of every instance in the
         * process. It stays null until the first isToolsOpen call fills it from a resource, and
         * each setToolsOpen overwrites it with the latest state.
         */
        private var autoOpenToolsPreference: Boolean? = null

        /**
         * Maps the flag straight to a forced mode and never returns DEFAULT: true gives
         * FORCE_AUTOAPPLY and false gives FORCE_NO_AUTOAPPLY.
         */
        fun forceAutoApplyMode(autoApply: Boolean): AutoApplyMode =
            if (autoApply) AutoApplyMode.FORCE_AUTOAPPLY else AutoApplyMode.FORCE_NO_AUTOAPPLY

        /**
         * The toggle matters only when autoApply is true. For example, autoApply false returns
         * DEFAULT even with the toggle checked, while autoApply true with an unchecked toggle
         * returns FORCE_NO_AUTOAPPLY.
         */
        fun autoApplyModeFromToggle(autoApply: Boolean, toggle: SwitchCompat): AutoApplyMode =
            if (!autoApply) AutoApplyMode.DEFAULT
            else if (toggle.isChecked) AutoApplyMode.FORCE_AUTOAPPLY else AutoApplyMode.FORCE_NO_AUTOAPPLY

        /** The selected tab of [container], the key of its navigation fragments. */
        fun selectedItemStatic(container: Chooser_Container): MenuItem2? = container.selectedTab

        /** The navigation fragment of each tab of [container]. */
        fun fragmentsStatic(container: Chooser_Container): Map<MenuItem2, ChooserNavigation_Base> =
            container.navigationByTab

        /** The tools (targets) controller of [container]. */
        fun toolsControllerStatic(container: Chooser_Container): PartChooserView? = container.toolsController

        /** The data of the current tab of [container]. */
        fun currentTabData(container: Chooser_Container): PartChooserView.PartChooserState? = container.currentTabData

        /** Rebuilds the tabs of [container] for the given chooser configuration. */
        fun updateTabsStatic(container: Chooser_Container, data: ChooserConfiguration?) = container.updateTabs(data)
    }

    /**
     * Keyed by content type, with the null key holding the configurable-targets controller that
     * toolsController reads. Filled in onAttach in the order ACCESSORIES, SHADES, THEMES, null,
     * which is also the order the loops visit them. Cleared in onDetach, so lookups outside the
     * attach lifetime find nothing.
     */
    private val controllersByContentType = LinkedHashMap<ChooserType?, PartChooserView>()
    /**
     * The fragment must be created with an InAppConfiguration under this argument key. The cast is
     * to a non-null type, so a missing argument throws on first read. It is read only through
     * configurationTargetOrDefault.
     */
    private val toolboxTarget: InAppConfiguration by lazy {
        arguments?.getSerializable(
            "ToolChooserTargetKey"
        ) as InAppConfiguration
    }
    /**
     * Takes effect only together with an in-app target; see isThreeTabsLayout.
     */
    private val threeTabsEnabled: Boolean by lazy {
        resources.getBoolean(R.bool.activate_part_chooser_threetabs)
    }
    /**
     * The last target passed to setConfigurationTarget, or null before the first call. It is
     * stored even when the target is not in-app, but configurationTargetOrDefault only returns it
     * when it is.
     */
    private var configurationTarget: InAppConfiguration? = null
    /**
     * Assigned only in the in-app branch of setConfigurationTarget.
     */
    private var toolboxConfigurationTarget: InAppConfiguration? = null
    /**
     * The launch of the current config point or themes target. It is set to null for in-app
     * targets. It decides currentContentType, the column width in onCreateView and the BOTH-mode
     * handling of back presses and accessory events.
     */
    private var chooserConfiguration: ChooserLaunch? = null
    /**
     * Content types the current launch may show; BOTH lists two. updateTabs builds section tabs
     * only for a loaded type found here, so for an in-app target, where the list is empty, no
     * section tabs are built.
     */
    private val availableContentTypes = ArrayList<ChooserType>()
    /**
     * Created in onCreate. Later code dereferences it with !!, so it requires onCreate to have
     * run.
     */
    private var chooserAdapter: TabChooserAdapter? = null
    /**
     * Uses multiple selection so updateSelection can mark both the leading item and the selected
     * tab at once.
     */
    private var selectionTracker: SelectionActionMode<TabChooserAdapter.TabItem>? = null
    /**
     * Ordered tabs. Position 0 matters for onBackPressed, and the non-three-tab layout keeps the
     * targets tab there.
     */
    private val tabs = ArrayList<MenuItem2>()
    /**
     * The highlighted tab. selectTab changes it only when the tab is in the tabs list. A target
     * tab with a direct target becomes selected without becoming currentTab.
     */
    private var selectedTab: MenuItem2? = null
    /**
     * The tab whose content is shown. Only selectTab changes it, after the direct-target and
     * same-tab checks have passed.
     */
    private var currentTab: MenuItem2? = null
    /**
     * A deferred request to show the shades tab once shades sections arrive. selectShadesTabIfAny
     * sets it when no shades tab exists yet; tabsUpdater consumes it, and selectTab and
     * removeShadesTabs clear it.
     */
    private var shouldSelectShadesTab = false
    /**
     * Cache of navigation fragments per tab object, filled by getNavigationFragment. The end of
     * updateTabsUi prunes entries whose tab left the list and is not current.
     */
    private val navigationByTab = LinkedHashMap<MenuItem2, ChooserNavigation_Base>()
    private val fullscreenEnabled: Boolean by lazy {
        resources.getBoolean(R.bool.enable_part_chooser_fullscreen)
    }
    /**
     * Tabs are never shown in fullscreen, whatever the tabs resource says.
     */
    private val displayTabsEnabled: Boolean by lazy {
        !fullscreenEnabled && resources.getBoolean(R.bool.display_part_chooser_tabs)
    }

    /**
     * BOTH maps to ACCESSORIES, so a BOTH launch first loads into the accessories controller, and
     * shades are loaded later per accessory in onAccessorySelected. Without a launch (in-app
     * target) the result is null.
     */
    private val currentContentType: ChooserType?
        get() = when (chooserConfiguration?.chooserMode) {
            ChooserLaunch.ChooserMode.BOTH, ChooserLaunch.ChooserMode.ACCESSORIES -> ChooserType.ACCESSORIES
            ChooserLaunch.ChooserMode.ACCESSORY_SHADES, ChooserLaunch.ChooserMode.STRUCTURE_SHADES -> ChooserType.SHADES
            ChooserLaunch.ChooserMode.THEMES -> ChooserType.THEMES
            else -> null
        }

    /**
     * Null when no tab is current or the current tab is a MainMenuItem, whose controller lookup
     * gives null.
     */
    private val currentTabData: PartChooserView.PartChooserState?
        get() = currentTab?.let { getControllerForTab(it)?.data() }

    /**
     * Selects the shades tab now if one exists; otherwise it records the wish so tabsUpdater can
     * act when the shades sections load.
     */
    private fun selectShadesTabIfAny() {
        currentShadeTab?.let { selectTab(it) }
            ?: run { shouldSelectShadesTab = true }
    }

    private val currentShadeTab: MenuItem2?
        get() = tabs.firstOrNull { input -> input is ConfigurationItem && input.chooserType == ChooserType.SHADES }

    /**
     * setConfigurationTarget passes force true and reloadData passes false. The loader is
     * registered under one fixed key with this fragment as its second argument.
     */
    private fun loadConfigurableTargetData(target: InAppConfiguration, force: Boolean) {
        disposableRegistry.register("ChooserConfigurableTargetDataKey", ChooserLoader(target, this, force))
    }

    /**
     * Drops every tab that SameGroupFilter matches for the type. It does not refresh the tab row.
     */
    private fun removeTabsOfType(type: ChooserType) {
        tabs.removeAll(SameGroupFilter(type))
    }

    /**
     * Unlike removeTabsOfType, this also cancels a pending shades selection and refreshes the tab
     * row.
     */
    private fun removeShadesTabs() {
        removeTabsOfType(ChooserType.SHADES)
        shouldSelectShadesTab = false
        updateTabsUi()
    }

    /**
     * Chooses what the chooser shows for a target and starts loading it. A launch is resolved for
     * config points and themes, while in-app targets are loaded through ChooserLoader. Reloads are
     * skipped when the same launch already has items on screen.
     */
    fun setConfigurationTarget(configurationTarget: InAppConfiguration) {
        // The presenter is reset only when an earlier target existed and the new one is in-app;
        // the first call never resets it.
        if (this.configurationTarget != null && configurationTarget.target.usesInAppConfig) {
            AppController.getInstance().configurator().presenter.reset()
        }
        // Stored before the UI block, so configurationTargetOrDefault already reflects the new
        // target for any code that runs before that block.
        this.configurationTarget = configurationTarget
        withViewOnUiThread {
            val chooserLaunch: ChooserLaunch?
            val inAppConfig: Boolean
            // Config point targets get the launch for that target, TARGET_THEMES gets the default
            // launch, and in-app targets get no launch. Any other target throws.
            when (configurationTarget.target) {
                InAppConfiguration.ConfigTarget.TARGET_CONFIG_POINT,
                InAppConfiguration.ConfigTarget.TARGET_CONFIG_POINT_ACCESSORIES,
                InAppConfiguration.ConfigTarget.TARGET_CONFIG_POINT_SHADES -> {
                    chooserLaunch = AppController.getInstance().configurator().getChooserSections().launchFor(configurationTarget)
                    inAppConfig = false
                }
                InAppConfiguration.ConfigTarget.TARGET_THEMES -> {
                    chooserLaunch = AppController.getInstance().configurator().getChooserSections().getDefaultLaunch()
                    inAppConfig = false
                }
                InAppConfiguration.ConfigTarget.TARGET_IN_APP_CONFIG,
                InAppConfiguration.ConfigTarget.TARGET_ACCESSORIES_IN_APP_CONFIG,
                InAppConfiguration.ConfigTarget.TARGET_SHADES_IN_APP_CONFIG -> {
                    toolboxConfigurationTarget = configurationTarget
                    chooserLaunch = null
                    inAppConfig = true
                }
                else -> throw IllegalArgumentException("Unsupported type ${configurationTarget.target}")
            }
            // A config point target whose launch resolves to null changes nothing, not even
            // chooserConfiguration.
            if (inAppConfig || chooserLaunch != null) {
                // Compares with equals. changed is also true when going from an in-app target
                // (null launch) to any launch.
                val changed = chooserConfiguration != chooserLaunch
                // In the three-tab layout the tabs survive, because updateTabs rebuilds them
                // itself from the targets.
                if (changed && !isThreeTabsLayout()) {
                    tabs.clear()
                }
                chooserConfiguration = chooserLaunch
                availableContentTypes.clear()
                if (chooserLaunch != null) {
                    // BOTH enables accessories and shades, while each of the other supported modes
                    // enables one type. An unknown mode throws before anything is loaded.
                    when (chooserLaunch.chooserMode) {
                        ChooserLaunch.ChooserMode.BOTH -> {
                            availableContentTypes.add(ChooserType.ACCESSORIES)
                            availableContentTypes.add(ChooserType.SHADES)
                        }
                        ChooserLaunch.ChooserMode.ACCESSORIES -> availableContentTypes.add(ChooserType.ACCESSORIES)
                        ChooserLaunch.ChooserMode.ACCESSORY_SHADES, ChooserLaunch.ChooserMode.STRUCTURE_SHADES ->
                            availableContentTypes.add(ChooserType.SHADES)
                        ChooserLaunch.ChooserMode.THEMES -> availableContentTypes.add(ChooserType.THEMES)
                        else -> throw IllegalArgumentException(
                            "Unsupported content type : ${chooserLaunch.chooserMode.name}"
                        )
                    }
                    // With an unchanged launch, the adapter's otherItems are counted without a
                    // leading HEADER and a trailing FOOTER. [HEADER, A, B, FOOTER] gives 4 − 1 − 1
                    // = 2 and returns without reloading. [HEADER] alone gives 1 − 1 − 0 = 0
                    // because its last item is not a FOOTER, so the load goes ahead.
                    if (!changed) {
                        // Items already shown (headers and footers excluded): nothing to reload
                        val adapter = chooserAdapter!!
                        var itemCount = 0
                        if (adapter.otherItems.isNotEmpty()) {
                            val headerCount =
                                if (adapter.otherItems[0].type() == AdapterItem.ItemType.HEADER) 1 else 0
                            val footerCount =
                                if (adapter.otherItems[adapter.otherItems.size - 1].type() == AdapterItem.ItemType.FOOTER) 1 else 0
                            itemCount = adapter.otherItems.size - headerCount - footerCount
                        }
                        if (itemCount > 0) {
                            return@withViewOnUiThread
                        }
                    }
                    // chooserConfiguration was just set, so currentContentType matches this
                    // launch; for BOTH the accessories controller loads.
                    controllersByContentType[currentContentType]?.loadChooserItem(chooserLaunch.partLoadingInfo)
                } else {
                    // In-app targets always force the load here, unlike reloadData.
                    loadConfigurableTargetData(configurationTarget, true)
                }
            }
        }
    }

    /**
     * Returns the cached fragment for the tab object or builds and caches one. Accessories and
     * shades fragments receive the tab's configurationId as "TargetedSection", themes get no
     * arguments, and a ConfigurableTargetItem gets its tab type. Any other tab, including a
     * MainMenuItem, throws, so callers must not pass one.
     */
    internal fun getNavigationFragment(tab: MenuItem2): ChooserNavigation_Base {
        var navigation = navigationByTab[tab]
        if (navigation == null) {
            navigation = if (tab is ConfigurationItem) {
                when (tab.chooserType) {
                    ChooserType.THEMES -> {
                        ChooserNavigationThemes()
                    }
                    ChooserType.ACCESSORIES -> {
                        val bundle = Bundle()
                        bundle.putLong("TargetedSection", tab.configurationId)
                        val fragment = ChooserNavigationAccessories()
                        fragment.arguments = bundle
                        fragment
                    }
                    ChooserType.SHADES -> {
                        val bundle = Bundle()
                        bundle.putLong("TargetedSection", tab.configurationId)
                        val fragment = ChooserNavigationShades()
                        fragment.arguments = bundle
                        fragment
                    }
                }
            } else if (tab is ConfigurableTargetItem) {
                val targets = ChooserNavigationTargets()
                val bundle = Bundle()
                bundle.putSerializable("ChooserNavigationTabType", tab.tabType)
                targets.arguments = bundle
                targets
            } else {
                throw IllegalArgumentException("Unsupported chooser tab $tab")
            }
            navigationByTab[tab] = navigation
        }
        return navigation
    }

    /**
     * Example: with a TARGET_THEMES target stored, or none at all, this returns toolboxTarget;
     * only a stored in-app target is returned as is. Every in-app check in the class goes through
     * this value.
     */
    private val configurationTargetOrDefault: InAppConfiguration
        get() {
            val target = configurationTarget
            return if (target != null && target.target.usesInAppConfig) target else toolboxTarget
        }

    private val toolsController: PartChooserView?
        get() = controllersByContentType[null]

    /**
     * Section tabs map to their type's controller and every target tab shares the tools
     * controller. A MainMenuItem has none, and other tab types throw.
     */
    fun getControllerForTab(tab: MenuItem2): PartChooserView? {
        return if (tab is ConfigurationItem) {
            controllersByContentType[tab.chooserType]
        } else if (tab is ConfigurableTargetItem) {
            toolsController
        } else if (tab is MainMenuItem) {
            null
        } else {
            throw IllegalArgumentException("Unsupported chooser tab $tab")
        }
    }

    /**
     * Back navigation is off while the targets tab is shown. Elsewhere it is offered only when the
     * in-app target has several targets to return to.
     */
    override fun hasBackNavigation(): Boolean {
        return if (currentTab?.type == MenuItem2.ItemType.CONFIGURABLE_TARGETS) false else hasMultipleTargets()
    }

    /**
     * Re-applies the tab selection whenever the recycler binding reports its data as shown.
     */
    override fun onDataShown() {
        updateSelection()
    }

    override fun onProgressChanged(newProgress: ProgressListener.Progress) {
        // do nothing
    }

    /**
     * Registers with AppController and creates the four controllers from messageDisplay, which
     * must be non-null at attach. Each controller gets onValueUpdated(this) here and
     * onFieldChanged(this) in onDetach, bracketing the attach lifetime.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppController.getInstance().addListener(this)
        messageDisplay!!.let { registry ->
            controllersByContentType[ChooserType.ACCESSORIES] =
                registry.createAdapter(ChooserNavigationAccessories.navigationEntry) as PartChooserView
            controllersByContentType[ChooserType.SHADES] =
                registry.createAdapter(ChooserNavigationShades.navigationEntry) as PartChooserView
            controllersByContentType[ChooserType.THEMES] =
                registry.createAdapter(ChooserNavigationThemes.navigationEntry) as PartChooserView
            controllersByContentType[null] =
                registry.createAdapter(ChooserNavigationTargets.navigationEntry) as PartChooserView
        }
        for (part_chooser_view in controllersByContentType.values) {
            part_chooser_view.onValueUpdated(this)
        }
    }

    /**
     * The adapter and tracker must exist before onCreateView, which binds the adapter with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chooserAdapter = TabChooserAdapter(this, this)
        selectionTracker = SelectionActionMode(
            chooserAdapter!!,
            SelectionActionMode.SelectionMode.MULTIPLE_SELECTION
        )
    }

    /**
     * Sizes the chooser and colours its panels, then binds the tab recycler and applies the stored
     * target. Controllers are marked embedded and given the background colour before the layout is
     * inflated, which relies on onAttach having filled the map.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val optional_backgroundId =
            if (fullscreenEnabled) R.color.part_chooser_background_fullscreen else R.color.part_chooser_background
        for (part_chooser_view in controllersByContentType.values) {
            part_chooser_view.data().embedded = true
            part_chooser_view.setBackgroundColor(optional_backgroundId)
        }
        val root = inflateView(inflater, container, savedInstanceState, R.layout.fragment_part_chooser__container)
        withView {
            val viewHolder = this as ViewHolder
            val root_layout_params = viewHolder.root.layoutParams
            val main_content_layout_params = viewHolder.mainContent.layoutParams
            // Three layouts: fullscreen fills the parent, the bottom menu UI spans the width with
            // a fixed height, and the side panel spans the height with a width set by the column
            // count below.
            if (fullscreenEnabled) {
                root_layout_params.width = FrameLayout.LayoutParams.MATCH_PARENT
                root_layout_params.height = FrameLayout.LayoutParams.MATCH_PARENT
                main_content_layout_params.width = FrameLayout.LayoutParams.MATCH_PARENT
                main_content_layout_params.height = FrameLayout.LayoutParams.MATCH_PARENT
            } else if (viewHolder.menuBottomUi) {
                root_layout_params.width = FrameLayout.LayoutParams.MATCH_PARENT
                root_layout_params.height = FrameLayout.LayoutParams.WRAP_CONTENT
                main_content_layout_params.width = FrameLayout.LayoutParams.MATCH_PARENT
                main_content_layout_params.height = viewHolder.resources
                    .getDimensionPixelOffset(R.dimen.part_chooser_height)
            } else {
                val chooser_mode = chooserConfiguration?.chooserMode
                val cols_accessories: Int
                // Reads chooserConfiguration as it stands before the setConfigurationTarget call
                // at the end of this block, so a launch set by that call does not change this
                // width. BOTH takes the larger of the two column counts: 2 accessory columns and 1
                // shade column give 2. No launch gives 1.
                cols_accessories = when (chooser_mode) {
                    ChooserLaunch.ChooserMode.ACCESSORIES ->
                        viewHolder.resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns)
                    ChooserLaunch.ChooserMode.ACCESSORY_SHADES, ChooserLaunch.ChooserMode.STRUCTURE_SHADES ->
                        viewHolder.resources.getInteger(R.integer.part_chooser_shades_recyclers_columns)
                    ChooserLaunch.ChooserMode.THEMES ->
                        viewHolder.resources.getInteger(R.integer.part_chooser_themes_recyclers_columns)
                    ChooserLaunch.ChooserMode.BOTH -> Math.max(
                        viewHolder.resources.getInteger(
                            R.integer.part_chooser_accessories_recyclers_columns
                        ),
                        viewHolder.resources.getInteger(R.integer.part_chooser_shades_recyclers_columns)
                    )
                    null -> 1
                    else -> throw IllegalArgumentException(
                        "Unsupported chooser mode : " + chooserConfiguration?.chooserMode
                    )
                }
                root_layout_params.width = FrameLayout.LayoutParams.WRAP_CONTENT
                root_layout_params.height = FrameLayout.LayoutParams.MATCH_PARENT
                // Any count above 1 selects the wider multiple-columns dimension; 1 keeps the
                // single-column width.
                main_content_layout_params.width = viewHolder.resources.getDimensionPixelOffset(
                    if (cols_accessories > 1) R.dimen.part_chooser_multiple_columns_width else R.dimen.part_chooser_width
                )
                main_content_layout_params.height = FrameLayout.LayoutParams.MATCH_PARENT
            }
            // The same colour resource tints the background, the tools container, the tools opener
            // and the title container, so all of them switch together in fullscreen.
            viewHolder.backgroundView.setBackgroundResource(optional_backgroundId)
            viewHolder.toolsContainer.setBackgroundTint(
                AppCompatResources.getColorStateList(
                    viewHolder.context,
                    optional_backgroundId
                )
            )
            viewHolder.toolsOpener.setBackgroundTint(
                AppCompatResources.getColorStateList(
                    viewHolder.context,
                    optional_backgroundId
                )
            )
            viewHolder.closeTitleContainer.setBackgroundColorRes(optional_backgroundId)
            viewHolder.backView.setOnClickListener(ChooserClickListener(this@Chooser_Container, 0))
            val keptCloseView: View
            // Reads the raw tabs resource rather than displayTabsEnabled. The kept close view
            // is hidden only in fullscreen, and the other one is always hidden.
            val hiddenCloseView =
                if (viewHolder.resources.getBoolean(R.bool.display_part_chooser_tabs)) {
                    keptCloseView = viewHolder.closeButton
                    viewHolder.externalCloseView
                } else {
                    keptCloseView = viewHolder.externalCloseView
                    viewHolder.closeButton
                }
            // The kept close view is hidden in fullscreen but otherwise shown.
            keptCloseView.visibility = if (fullscreenEnabled) View.GONE else View.VISIBLE
            // We have to prevent click through
            keptCloseView.setOnClickListener(DialogDefaults.NO_OP)
            hiddenCloseView.visibility = View.GONE
            viewHolder.closeTitleContainer.setFullscreen(fullscreenEnabled)
            viewHolder.searchButton.setOnClickListener(ChooserClickListener(this@Chooser_Container, 1))
            // The binding is added to recyclerSetups and gets this fragment as data listener
            // before apply(), so onDataShown can run updateSelection for the tabs.
            val binding = RecyclerSetup.createLinear(
                viewHolder.recycler, chooserAdapter!!, 0
            )
            binding.setDataListener(this@Chooser_Container)
            recyclerSetups.add(binding)
            binding.apply()
            // When the stored target is not in-app, this passes toolboxTarget rather than the
            // stored target, so a new view starts from the toolbox target.
            setConfigurationTarget(configurationTargetOrDefault)
        }
        return root
    }

    /**
     * Only in-app targets reload here, and without forcing; config point and themes targets are
     * left as they are.
     */
    override fun reloadData() {
        if (configurationTargetOrDefault.target.usesInAppConfig) {
            loadConfigurableTargetData(configurationTargetOrDefault, false)
        }
    }

    /**
     * The controllers are notified before the map is cleared. Afterwards toolsController is null,
     * so hasMultipleTargets returns false and getControllerForTab finds nothing.
     */
    override fun onDetach() {
        AppController.getInstance().removeListener(this)
        for (part_chooser_view in controllersByContentType.values) {
            part_chooser_view.onFieldChanged(this)
        }
        controllersByContentType.clear()
        super.onDetach()
    }

    /**
     * The panels passed in are ignored; the whole configurator is refreshed.
     */
    override fun setOptions(vararg refreshables: ConfiguratorPanel) {
        AppController.getInstance().configurator().refresh()
    }

    /**
     * The top-selection line collapses or expands only when its visibility flips, tracked by the
     * holder flag. Before expanding, its text is cleared so the fade-in that follows starts from
     * empty.
     */
    override fun onTopSelectionChanged() {
        withView {
            val viewHolder = this as ViewHolder
            val topSelection = currentTabData?.topSelection
            val visibility_chooser_text_top = topSelection != null
            if (viewHolder.topSelectionVisible != visibility_chooser_text_top) {
                if (visibility_chooser_text_top) viewHolder.topSelectionText.text = null
                ViewAnimator.create(
                    viewHolder.topSelectionText,
                    if (visibility_chooser_text_top) Transition2.EXPAND_HEIGHT else Transition2.COLLAPSE_HEIGHT
                ).start()
                viewHolder.topSelectionVisible = visibility_chooser_text_top
            }
            if (visibility_chooser_text_top) ViewStyleHelper.setTextWithFade(
                viewHolder.topSelectionText,
                topSelection
            )
        }
    }

    /**
     * Returns false when there is no view. In BOTH mode with a later tab selected, back returns to
     * the first tab; indexOf gives −1 for a selected tab not in the list, so that case falls
     * through. Next, with several in-app targets, the toolbox target is reopened. Both steps need
     * a launch, so they never run for an in-app target.
     */
    override fun onBackPressed(): Boolean {
        return withView({ false }) { defaultValue ->
            val chooser_configuration = chooserConfiguration
            if (chooser_configuration != null) {
                if (chooser_configuration.chooserMode == ChooserLaunch.ChooserMode.BOTH && tabs.indexOf(
                        selectedTab
                    ) > 0 && tabs.isNotEmpty()
                ) {
                    onSelect(tabs[0])
                    return@withView true
                }
                if (tryOpenInAppConfiguration()) return@withView true
            }
            defaultValue()
        }
    }

    override fun onConfigurationLoaded(data: ChooserConfiguration?) {
        updateTabs(data)
    }

    /**
     * Rebuilds the tabs after a configuration load or a null result. Calls arriving after detach
     * or without a context are dropped. A null result clears every tab. Section tabs are built
     * only for a loaded type the current launch enables.
     */
    private fun updateTabs(data: ChooserConfiguration?) {
        if (isDetached || context == null) {
            return
        }
        if (data == null) {
            tabs.clear()
        }
        val new_section_tabs = ArrayList<ConfigurationItem>()
        if (data != null) {
            val type = data.configurationType
            if (availableContentTypes.contains(type)) {
                // Themes make one tab with a null section, while accessories and shades make one
                // tab per section: sections [s1, s2] give two ConfigurationItems.
                val categories: List<ChooserSection?> = when (type) {
                    ChooserType.THEMES -> listOf(null)
                    ChooserType.ACCESSORIES, ChooserType.SHADES -> data.sections
                }
                new_section_tabs.addAll(categories.map { category -> ConfigurationItem(data, category) })
            }
            // Picks which existing target tab to highlight for the loaded type, looking at tabs as
            // they stand before the rebuild below. Accessories choose MODULES only when a parent
            // modifiable exists, an accessory AssemblyLocation passes the first part target's
            // compatibility filter, and that location reports modular for the accessory configured
            // there. Any missing link keeps ACCESSORIES.
            if (isThreeTabsLayout()) {
                val targetTabType =
                    when (type) {
                        ChooserType.ACCESSORIES -> {
                            var splitModulesFromAccessoires = false
                            if (data.configurationType == ChooserType.ACCESSORIES) {
                                val loadInfo = data.partLoadingInfo
                                val parentModifiable = loadInfo.parentModifiable
                                if (parentModifiable != null) {
                                    val compatibilityPart =
                                        loadInfo.partTargets.firstOrNull() as PartInstance.PartTarget?
                                    val targetFilter = compatibilityPart?.targetForCompatibility()
                                    val parentLocation = parentModifiable.filteredTargets<AssemblyLocation>(
                                        Modifiable.ModifiableType.ACCESSORIES,
                                        targetFilter
                                    ).firstOrNull() as AssemblyLocation?
                                    if (parentLocation != null) {
                                        val configuration = parentModifiable.configuration()
                                        splitModulesFromAccessoires = parentLocation.isModularLocation(
                                            configuration?.accessoryOnParentAndLocation(
                                                parentModifiable.idAsParent(),
                                                parentLocation.id()
                                            )
                                        )
                                    }
                                }
                            }
                            if (splitModulesFromAccessoires) ConfigurableTargetItem.TabType.MODULES else ConfigurableTargetItem.TabType.ACCESSORIES
                        }
                        ChooserType.SHADES -> ConfigurableTargetItem.TabType.SHADES
                        else -> null
                    }
                tabs.firstOrNull { tab -> tab is ConfigurableTargetItem && tab.tabType == targetTabType }
                    ?.let { tab ->
                        selectedTab = tab
                    }
            }
        }

        // Deferred so each branch below can decide whether section tabs join the list. It removes
        // the loaded type's old tabs and appends the new ones, then serves a pending shades
        // selection once shades tabs exist.
        val tabsUpdater = {
            data?.let { dataValue ->
                val type = dataValue.configurationType
                if (availableContentTypes.contains(type)) {
                    removeTabsOfType(type)
                    tabs.addAll(new_section_tabs)
                    if (type == ChooserType.SHADES && shouldSelectShadesTab)
                        selectShadesTabIfAny()
                }
            }
        }
        // In-app targets build target tabs from the tools controller's data. Each tab gets a
        // direct target only when its list holds exactly one, via singleOrNull. Example: two other
        // targets give an ACCESSORIES tab with a null target, so choosing it shows the targets
        // navigation instead of setting the presenter target.
        if (configurationTargetOrDefault.target.usesInAppConfig) {
            val controller = toolsController
            val controllerData = controller?.data()
            val configuratorElement = controllerData?.targets
            // The three-tab layout rebuilds only the target tabs, in the order MODULES,
            // ACCESSORIES, SHADES, each present only when it has targets. tabsUpdater is not
            // called here, so no section tabs are added.
            if (isThreeTabsLayout()) {
                tabs.clear()
                configuratorElement?.let { element ->
                    element.selfReplacement?.let { moduleBase ->
                        tabs.add(
                            ConfigurableTargetItem(
                                requireContext(), configurationTargetOrDefault.target,
                                ConfigurableTargetItem.TabType.MODULES,
                                moduleBase
                            )
                        )
                    }
                    if (element.otherTargets.isNotEmpty()) {
                        tabs.add(
                            ConfigurableTargetItem(
                                requireContext(), configurationTargetOrDefault.target,
                                ConfigurableTargetItem.TabType.ACCESSORIES,
                                element.otherTargets.singleOrNull()
                            )
                        )
                    }
                    if (element.shadeTargets.isNotEmpty()) {
                        tabs.add(
                            ConfigurableTargetItem(
                                requireContext(), configurationTargetOrDefault.target,
                                ConfigurableTargetItem.TabType.SHADES,
                                element.shadeTargets.singleOrNull()
                            )
                        )
                    }
                }
            } else {
                // Otherwise a single ALL target tab replaces the previous target tabs at position
                // 0, ahead of the section tabs that tabsUpdater adds.
                tabs.removeAll { el -> el is ConfigurableTargetItem }
                tabs.add(
                    0, ConfigurableTargetItem(
                        requireContext(), configurationTargetOrDefault.target,
                        ConfigurableTargetItem.TabType.ALL,
                        configuratorElement?.targets?.singleOrNull()
                    )
                )
                tabsUpdater()
            }
            // Shows the first new section tab, or failing that the tab chosen as selected above.
            selectTab(new_section_tabs.firstOrNull() ?: selectedTab, false, false)
        } else {
            // Non-in-app targets only merge the section tabs; updateTabsUi picks a tab when the
            // selection no longer exists.
            tabsUpdater()
        }
        updateTabsUi()
    }

    /**
     * Tapping the already selected tab sends back to the current tab's navigation fragment,
     * stepping back one level. In the non-three-tab layout, tapping a target tab first tries to
     * reopen the in-app configuration when it has several targets.
     */
    override fun onSelect(tab: MenuItem2) {
        if (selectedTab == tab) {
            currentTab?.let { current ->
                getNavigationFragment(
                    current
                ).onBackPressed()
            }
        } else {
            if (tab.type == MenuItem2.ItemType.CONFIGURABLE_TARGETS && !isThreeTabsLayout()) {
                if (tryOpenInAppConfiguration()) {
                    return
                }
            }
            selectTab(tab, false, false)
        }
    }

    private fun isThreeTabsLayout(): Boolean {
        return configurationTargetOrDefault.target.usesInAppConfig && threeTabsEnabled
    }

    /**
     * Reapplies configurationTargetOrDefault when several targets exist, and reports whether it
     * did so.
     */
    fun tryOpenInAppConfiguration(): Boolean {
        return if (hasMultipleTargets()) {
            setConfigurationTarget(configurationTargetOrDefault)
            true
        } else {
            false
        }
    }

    /**
     * A selected target tab with a direct target already settles the choice, so this returns
     * false. Otherwise only in-app targets count. Example: 3 targets give true, while 1 target, or
     * no data because the controller is gone, gives false.
     */
    fun hasMultipleTargets(): Boolean {
        val tab = selectedTab
        if (tab is ConfigurableTargetItem && tab.configurableTarget != null) {
            return false
        }
        if (configurationTargetOrDefault.target.usesInAppConfig) {
            val controller = toolsController
            val controller_data = controller?.data()
            val configurator_element = controller_data?.targets
            return (configurator_element?.targets ?: emptyList()).size > 1
        }
        return false
    }

    override fun createViewHolder(root: View): ResourceAwareViewHolder {
        return ViewHolder(root)
    }

    /**
     * Clears the selection, then in the non-three-tab layout marks the adapter's first item, the
     * leading target or menu tab. Then it passes a fresh TabItem wrapping selectedTab. Multiple
     * selection lets both stay marked.
     */
    private fun updateSelection() {
        val tracker = selectionTracker
        if (tracker != null) {
            tracker.clearSelection()
            val adapter = chooserAdapter!!
            if (!isThreeTabsLayout()) {
                adapter.listItems.firstOrNull()?.let { tracker.selectItem(it) }
            }
            val tab = selectedTab
            val target = if (tab != null) TabChooserAdapter.TabItem(tab) else null
            target?.let { tracker.selectItem(it) }
        }
    }

    /**
     * A MAIN_MENU tab leaves the tabs alone and only resets the search state of the current tab's
     * navigation. selectedTab changes only for a listed tab, and null is never listed. A target
     * tab with a direct target hands it to the presenter and returns without changing currentTab.
     */
    fun selectTab(tab: MenuItem2?, haveToHideVisorsThenOpen: Boolean = false, backToPreviousVisorsAfterSelection: Boolean = false) {
        if (tab?.type == MenuItem2.ItemType.MAIN_MENU) {
            currentTab?.let { current ->
                val navigation = getNavigationFragment(current)
                navigation.withView(SearchStateReset(navigation))
            }
            return
        }
        if (tabs.contains(tab)) {
            selectedTab = tab
        }
        val await_result = tab is ConfigurableTargetItem
        val target = if (tab is ConfigurableTargetItem) tab.configurableTarget else null
        if (target != null) {
            AppController.getInstance().configurator().presenter.setTarget(target)
            return
        }
        // Re-selecting the shown tab reloads only the tools controller, and only for a target tab;
        // section tabs keep their content.
        if (currentTab == tab) {
            if (await_result && tab != null) getControllerForTab(tab)?.reloadData()
            return
        }
        // Each controller is flagged resetPending before the UI work, and any deferred shades
        // selection is dropped.
        currentTab = tab
        shouldSelectShadesTab = false
        for ((_, content) in controllersByContentType.entries) {
            content.data().resetPending = true
        }
        // On the UI thread the selection and button states are refreshed before the fragment
        // switch. With no tab, the fragment currently in the main content is passed to
        // ChooserFragmentAction instead.
        withViewOnUiThread {
            val viewHolder = this as ViewHolder
            updateSelection()
            withViewOnUiThread(ViewStateUpdater(this@Chooser_Container))
            if (tab != null) {
                childFragmentOperation(block = 
                    ChooserTabSelection(
                        haveToHideVisorsThenOpen,
                        backToPreviousVisorsAfterSelection,
                        viewHolder,
                        this@Chooser_Container,
                        tab
                    )
                )
            } else {
                val fragmentOpt: Fragment? = childFragmentManager.findFragmentById(
                    viewHolder.mainContent.id
                )
                if (fragmentOpt != null) {
                    childFragmentOperation(block = ChooserFragmentAction(fragmentOpt))
                }
            }
        }
    }

    /**
     * Requires onCreate's adapter; before that it does nothing. The visibility and empty-view work
     * waits for the view on the UI thread, but the tab list, selection and cache pruning below run
     * right away.
     */
    fun updateTabsUi() {
        val adapter = chooserAdapter
        if (adapter != null) {
            withViewOnUiThread {
                val viewHolder = this as ViewHolder
                // The tab row fades only when its visibility flips. It stays hidden when tabs are
                // disabled or fullscreen is on, even if tabs exist.
                val visibility_tabs = displayTabsEnabled && tabs.isNotEmpty()
                if (viewHolder.recyclerVisible != visibility_tabs) {
                    ViewAnimator.create(
                        viewHolder.recycler,
                        if (visibility_tabs) Transition2.ALPHA_IN else Transition2.ALPHA_OUT
                    ).start()
                    viewHolder.recyclerVisible = visibility_tabs
                }
                val animation_mode: AnimationMode
                val transition: Transition2
                // With no tabs the empty text follows the content type: accessories show
                // no_accessory, shades and themes show no_shade, and no launch sets null. It fades
                // in animated, while a non-empty list fades it out instantly.
                if (tabs.isEmpty()) {
                    viewHolder.mainEmptyView.text = when (currentContentType) {
                        ChooserType.ACCESSORIES -> viewHolder.getHolderString(R.string.no_accessory)
                        ChooserType.SHADES, ChooserType.THEMES -> viewHolder.getHolderString(R.string.no_shade)
                        else -> null
                    }
                    transition = Transition2.ALPHA_IN
                    animation_mode = AnimationMode.ANIMATE
                } else {
                    transition = Transition2.ALPHA_OUT
                    animation_mode = AnimationMode.INSTANT
                }
                val view_animator = ViewAnimator.create(viewHolder.mainEmptyView, transition)
                view_animator.setTiming(animation_mode)
                view_animator.start()
            }
            val selectable_elements: MutableList<MenuItem2> = ArrayList()
            // In the non-three-tab layout the leading tab is the first themes section or target
            // tab. If none exists and the main menu resource is on, a MainMenuItem is made and
            // placed ahead of all tabs. Its flag is the negation of the target's
            // includeAccessories.
            val configurable_tab: MenuItem2? = if (!isThreeTabsLayout()) {
                tabs.firstOrNull { tab: MenuItem2 ->
                    tab is ConfigurationItem && tab.chooserType == ChooserType.THEMES || tab is ConfigurableTargetItem
                } ?: run {
                    if (resources.getBoolean(R.bool.display_part_chooser_main_menu)) {
                        val menu = MainMenuItem(
                            !configurationTargetOrDefault.target.includeAccessories
                        )
                        selectable_elements.add(menu)
                        menu
                    } else {
                        null
                    }
                }
            } else {
                null
            }
            selectable_elements.addAll(tabs)
            // Every item is first reset to unselected and visible, so flags from an earlier pass
            // do not linger.
            for (tab in selectable_elements) {
                tab.selected = false
                tab.visible = true
            }
            // With iconified tabs the leading tab is always marked selected but stays visible only
            // when the list holds one tab. For example, [ALL, s1, s2] hides ALL. A MainMenuItem is
            // not counted in tabs.size.
            if (configurable_tab != null) {
                val iconify_tabs =
                    resources.getBoolean(R.bool.iconify_part_chooser_tabs)
                if (iconify_tabs) {
                    configurable_tab.selected = true
                    configurable_tab.visible = tabs.size == 1
                }
            }
            val items = ArrayList<TabChooserAdapter.TabItem>(selectable_elements.size)
            for (tab in selectable_elements) {
                items.add(TabChooserAdapter.TabItem(tab))
            }
            adapter.postItems(items)
            // A new tab is needed when the selected tab left the list. In the non-three-tab layout
            // it is also needed when several tabs exist and the targets tab is shown. For example,
            // [ALL, s1] with ALL current moves to s1.
            val selected_tab: MenuItem2? = tabs.firstOrNull { e: MenuItem2 -> e == selectedTab }
            var need_new_tab = selected_tab == null
            if (!isThreeTabsLayout()) {
                if (!need_new_tab && tabs.size > 1 && currentTab?.type == MenuItem2.ItemType.CONFIGURABLE_TARGETS) {
                    need_new_tab = true
                }
            }
            if (need_new_tab) {
                // Prefers the first tab that is not of type CONFIGURABLE_TARGETS when any
                // non-target tab exists, otherwise the first tab. With no tabs this passes null.
                // The last flag is true when leaving the targets tab.
                val first_configurator: MenuItem2? =
                    tabs.firstOrNull { menu_item: MenuItem2 -> menu_item !is ConfigurableTargetItem }
                val first_tool: MenuItem2? =
                    if (first_configurator != null) tabs.firstOrNull { menu_item: MenuItem2 ->
                        menu_item.type !=
                                MenuItem2.ItemType.CONFIGURABLE_TARGETS
                    } else tabs.firstOrNull()
                selectTab(first_tool, true, currentTab?.type == MenuItem2.ItemType.CONFIGURABLE_TARGETS)
            } else {
                selectedTab = selected_tab
            }
            // Lets the shown tab's controller re-apply its selection after the tab list changed.
            val controller = currentTab?.let { getControllerForTab(it) }
            controller?.refreshSelection()
            // Drop the navigation fragments of tabs that are gone
            @Suppress("NAME_SHADOWING")
            run {
                // Here tabs names the cache's key set, while this.tabs is the tab list. Keys are
                // collected first and removed afterwards, so the map is not changed while its keys
                // are iterated. The current tab's fragment is kept even when its tab is gone.
                val tabs = navigationByTab.keys
                val to_remove = ArrayList<MenuItem2>()
                for (tab in tabs) {
                    if (!this.tabs.contains(tab) && currentTab != tab) {
                        to_remove.add(tab)
                    }
                }
                for (tab in to_remove) {
                    navigationByTab.remove(tab)
                }
            }
        }
    }

    /**
     * Only BOTH launches react. An accessory with shades drops the old shades tabs and loads the
     * shades for that accessory within the launch's section into the shades controller. Without
     * shades, the shades tabs and any pending shades selection are dropped and the row is
     * refreshed.
     */
    override fun onAccessorySelected(accessory: Accessory) {
        withView {
            val chooser_configuration = chooserConfiguration
            if (chooser_configuration != null && chooser_configuration.chooserMode == ChooserLaunch.ChooserMode.BOTH) {
                if (accessory.hasShades()) {
                    removeTabsOfType(ChooserType.SHADES)
                    val loadingInfo = AppController.getInstance().configurator().getChooserSections()
                        .createLoadingInfo(accessory, chooser_configuration.partLoadingInfo.sectionId)
                    controllersByContentType[ChooserType.SHADES]!!.loadChooserItem(loadingInfo)
                } else {
                    removeShadesTabs()
                }
            }
        }
    }

    /**
     * Builds the subtitle from the current tab's state when the guidance resource is on. With no
     * navigation item, the plain guidance is used. ITEMS and CATEGORIES_OF_SECTION items prefer
     * the section guidance and fall back to the plain one, and the path goes on a new line. An
     * empty result passes null, clearing the subtitle.
     */
    override fun onGuidanceChanged() {
        withView {
            val viewHolder = this as ViewHolder
            val closeTitleContainer = viewHolder.closeTitleContainer
            val state = currentTabData
            var guidance: String? = null
            if (state != null) {
                val context = viewHolder.context
                if (context.resources.getBoolean(R.bool.display_part_chooser_guidance)) {
                    val navigationItem = state.navigationStack?.currentItem
                    val builder = StringBuilder(20)
                    if (navigationItem == null) {
                        builder.append(state.guidance ?: "")
                    } else {
                        when (navigationItem.displayMode) {
                            NavigationItem.DisplayMode.ITEMS, NavigationItem.DisplayMode.CATEGORIES_OF_SECTION -> {
                                state.guidanceSection?.let { builder.append(it) }
                            }
                            else -> {
                            }
                        }
                        if (builder.isEmpty()) {
                            state.guidance?.let { builder.append(it) }
                        }
                        val path = navigationItem.path(state)
                        if (path != null && path.text.isNotEmpty()) {
                            if (builder.isNotEmpty()) {
                                builder.append('\n')
                            }
                            // Keep only the last 40 characters of the path, prefixed by an ellipsis
                            var text: CharSequence = path.text
                            // Example: a 55-character path loses its first 15 characters, then the
                            // ellipsis symbol is put in front of the remaining 40.
                            if (path.text.length > 40) {
                                val ellipsized = SpannableStringBuilder(text)
                                ellipsized.delete(0, ellipsized.length - 40)
                                ellipsized.insert(0, context.getFlavorString(R.string.inn_ellipsize_symbol))
                                text = ellipsized
                            }
                            builder.append(text)
                        }
                    }
                    if (builder.isNotEmpty()) {
                        guidance = builder.toString()
                    }
                }
            }
            closeTitleContainer.setSubtitle(guidance, true)
        }
    }

    /**
     * In BOTH mode, applying an accessory moves to the shades tab, or defers that until the shades
     * sections arrive.
     */
    override fun onAccessoryApplied(accessory: Accessory) {
        withView {
            if (chooserConfiguration?.chooserMode == ChooserLaunch.ChooserMode.BOTH) {
                selectShadesTabIfAny()
            }
        }
    }

    override fun onButtonStatesChanged() {
        withViewOnUiThread(ViewStateUpdater(this))
    }

    /**
     * Shades tabs go only when the removed accessory sat in the launch's section under the
     * launch's parent; removals elsewhere leave them.
     */
    override fun onAccessoryRemoved(sectionId: Long, accessory: Accessory) {
        withView {
            val loadingInfo = chooserConfiguration?.partLoadingInfo
            if (loadingInfo != null) {
                if (loadingInfo.sectionId == sectionId && loadingInfo.parentId == accessory.relationship().location().parentId) {
                    removeShadesTabs()
                }
            }
        }
    }

    /**
     * The four visibility flags mirror the animated state of the views, so each animation runs
     * only when the wanted state differs. recycler and mainEmptyView are assigned in onCreate, and
     * reading them earlier throws.
     */
    class ViewHolder(root: View) : ResourceAwareViewHolder(root) {
        internal var backVisible = false
        internal var searchVisible = false
        internal var topSelectionVisible = false
        /**
         * Starts false to match the recycler being set GONE in onCreate.
         */
        internal var recyclerVisible = false

        lateinit var recycler: RecyclerView
        lateinit var mainEmptyView: TalrerelTextView

        val backgroundView: View by lazy { findView(R.id.fragment_part_chooser_background) }
        val backView: View by lazy { findView(R.id.fragment_part_chooser_back) }
        val externalCloseView: View by lazy { findView(R.id.fragment_part_chooser_external_close) }
        val closeText: View by lazy { findView(R.id.fragment_part_chooser_close_text) }
        /**
         * The close and search buttons are looked up inside this line rather than in the whole
         * root.
         */
        private val tabsLine: View by lazy { findView(R.id.fragment_part_chooser_tabs_line) }
        val closeButton: TalrerelImageButton by lazy {
            tabsLine.findViewById<TalrerelImageButton>(
                R.id.fragment_configurator_title_close_button
            )
        }
        val searchButton: TalrerelImageButton by lazy {
            tabsLine.findViewById<TalrerelImageButton>(
                R.id.fragment_configurator_title_search_button
            )
        }
        val closeTitleContainer: CloseTitleContainer by lazy {
            CloseTitleContainer(
                findView(R.id.fragment_configurator_close_title_container)
            )
        }
        val topSelectionText: TalrerelTextView by lazy {
            findView(R.id.fragment_part_chooser_top_selection) as TalrerelTextView
        }
        val mainContent: ViewGroup by lazy { findView(R.id.fragment_part_chooser_main_content) as ViewGroup }
        val toolsView: TalrerelLinearLayout by lazy {
            findView(R.id.fragment_part_chooser_tools) as TalrerelLinearLayout
        }
        val toolsContainer: TalrerelFrameLayout by lazy {
            findView(R.id.fragment_part_chooser_tools_container) as TalrerelFrameLayout
        }
        val toolsOpener: TalrerelLinearLayout by lazy {
            findView(R.id.fragment_part_chooser_tools_opener) as TalrerelLinearLayout
        }
        val toolsOpenerIcon: TalrerelImageView by lazy {
            findView(R.id.fragment_part_chooser_tools_opener_icon) as TalrerelImageView
        }
        val shadeToolsText: TalrerelTextView by lazy {
            findView(R.id.fragment_part_chooser_tools_opener_text) as TalrerelTextView
        }
        val rotateView: View by lazy { findView(R.id.fragment_part_chooser_rotate) }
        val rotateText: TextView by lazy {
            findView(R.id.fragment_part_chooser_rotate_text) as TextView
        }
        val rotateIconMinus: View by lazy {
            findView(R.id.fragment_part_chooser_rotate_icon_minus)
        }
        val rotateIconPlus: View by lazy {
            findView(R.id.fragment_part_chooser_rotate_icon_plus)
        }
        val doubledToggle: SwitchCompat by lazy {
            findView(R.id.fragment_part_chooser_opacity) as SwitchCompat
        }
        val applyEverywhereToggle: SwitchCompat by lazy {
            findView(R.id.fragment_part_chooser_apply_everywhere_toggle) as SwitchCompat
        }
        /** The tools layout is shown (some tool applies to the selected section). */
        internal var toolsOpen = false
        /**
         * The open state this holder last applied through setToolsOpen, which initialToolsOpen
         * exposes.
         */
        internal var toolsOpenFlag = false
        /** The open state of the tools panel before the user's preference is applied. */
        val initialToolsOpen: Boolean get() = toolsOpenFlag
        /**
         * These are Lazy values rather than delegated properties; each lookup happens once, on the
         * first read of value.
         */
        val animatedLayout: Lazy<View> = lazy { toolsView }
        val firstButton: Lazy<View> = lazy { findView(R.id.fragment_part_chooser_catalog_button) }
        val secondButton: Lazy<View> = lazy { findView(R.id.fragment_part_chooser_action_button) }

        /**
         * Returns the shared preference rather than this holder's flag. Example: with the resource
         * true and no toggling, the result is true; after any holder calls setToolsOpen(false),
         * every holder returns false.
         */
        fun isToolsOpen(): Boolean {
            if (autoOpenToolsPreference == null) {
                autoOpenToolsPreference = resources.getBoolean(R.bool.auto_open_chooser_tools)
            }
            return autoOpenToolsPreference!!
        }

        /**
         * Compares against this holder's own flag, not the shared preference, so a fresh holder
         * still animates when asked to open. On a change it stores the choice for all holders,
         * animates the container's height and swaps the arrow icon.
         */
        fun setToolsOpen(to_show: Boolean) {
            if (toolsOpenFlag == to_show) {
                return
            }
            autoOpenToolsPreference = to_show
            toolsOpenFlag = to_show
            val animator = ViewAnimator.create(
                toolsContainer,
                if (toolsOpenFlag) Transition2.EXPAND_HEIGHT else Transition2.COLLAPSE_HEIGHT
            )
            animator.setTiming(AnimationMode.ANIMATE)
            animator.start()
            val icon_res =
                if (toolsOpenFlag) R.drawable.ic_action_arrow_bottom else R.drawable.ic_action_arrow_top
            toolsOpenerIcon.setImageResource(icon_res)
        }

        /**
         * Hides the tab recycler and empty view until updateTabsUi shows them. On a tablet the
         * tools container wraps its content with corner radii from the tablet flag; otherwise it
         * spans the width.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            recycler = findView(R.id.fragment_configurator_title_tabs) as RecyclerView
            recycler.visibility = View.GONE
            toolsContainer.layoutParams.width =
                if (tablet) FrameLayout.LayoutParams.WRAP_CONTENT else FrameLayout.LayoutParams.MATCH_PARENT
            ViewStyleHelper.applyCornerRadiiKeepBackground(
                toolsContainer,
                resources.getDimensionPixelOffset(R.dimen.button_rounded_radius).toFloat(),
                tablet,
                tablet
            )
            recyclerVisible = false
            mainEmptyView = findView(R.id.fragment_part_chooser_main_emptyview) as TalrerelTextView
            mainEmptyView.visibility = View.GONE
            closeText.visibility =
                if (resources.getBoolean(R.bool.configurator_menu_button_texts)) View.VISIBLE else View.GONE
            closeTitleContainer.onCreate(savedInstanceState)
            toolsOpener.setOnClickListener(OnClickDispatcher(this, 16))
            applyEverywhereToggle.text = getHolderString(R.string.apply_everywhere)
            doubledToggle.text = getHolderString(R.string.doubled)
            rotateText.text = getHolderString(R.string.rotate)
            // The shade tools label is hidden when its string is blank and shown with that text
            // otherwise.
            val shade_tools =
                getHolderString(R.string.shade_tools)
            if (shade_tools.isBlank()) {
                shadeToolsText.visibility = View.GONE
            } else {
                shadeToolsText.visibility = View.VISIBLE
                shadeToolsText.text = shade_tools
            }
        }

        override fun onDestroy() {
            // Reading the property also triggers its lazy lookup if it has not run yet.
            Objects.requireNonNull(closeTitleContainer)
        }
    }

    /**
     * Shows the back and search buttons from the current tab's button states, animating only when
     * a visibility flips. With no state both are hidden. The search button is activated only while
     * shown and selected.
     */
    private class ViewStateUpdater(private val container: Chooser_Container) :
        (ViewHolder) -> Unit {
        override fun invoke(viewHolder: ViewHolder) {
            val chooser_state = container.currentTabData
            val state = chooser_state?.buttonStates
            val show_back = state != null && state.isButtonOn(PartChooserView.PartChooserAction.BACK)
            if (viewHolder.backVisible != show_back) {
                ViewAnimator.create(
                    viewHolder.backView,
                    if (show_back) Transition2.ALPHA_IN else Transition2.ALPHA_OUT
                ).start()
                viewHolder.backVisible = show_back
            }
            val show_search = state != null && state.isButtonOn(PartChooserView.PartChooserAction.SEARCH)
            if (viewHolder.searchVisible != show_search) {
                ViewAnimator.create(
                    viewHolder.searchButton,
                    if (show_search) Transition2.ALPHA_IN else Transition2.ALPHA_OUT
                ).start()
                viewHolder.searchVisible = show_search
            }
            viewHolder.searchButton.isActivated =
                show_search && state != null && state.isButtonSelected(PartChooserView.PartChooserAction.SEARCH)
        }
    }

}
