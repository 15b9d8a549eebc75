/*
 * Base class for screen fragments that holds a lazily attached view holder and defers work until
 * that view exists and its fragment manager can still take transactions. Fragment work requested
 * through childFragmentOperation or activityFragmentOperation goes through postOrRun. With
 * content, the work is posted to the main-thread handler and runs if the manager's state is not
 * saved; otherwise it is queued in a pending list that onStart copies, clears and replays.
 * onAttach reads the opening mode and targeted entry from the arguments and registers with a host
 * MessageDisplay; the opening mode then routes titles and action bar listeners. The fragment is
 * also a drawer item ordered by a stored position that survives state saving, and onStop disposes
 * subscriptions, cancels jobs and drops posted callbacks.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment.OpeningMode.DRAWER
import com.talrerel.quadenix.android.activities.fragments.BaseFragment.OpeningMode.NORMAL
import com.talrerel.quadenix.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import app.adapter.RecyclerSetup
import app.configurator.DisposableRegistry
import app.configurator.JobRegistry
import app.configurator2.ConfiguratorSettings
import app.deeplink.RunIfReadyAction
import app.deeplink.ViewStyleHelper
import app.search.ui.BaseView
import app.ui.contract.DrawerItem
import app.ui.contract.MessageDisplay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ui.widgets.LazyContentHolder
import ui.widgets.ResourceAwareViewHolder

abstract class BaseFragment<VIEW_CONTENT : ResourceAwareViewHolder> : Fragment(), DrawerItem,
    DefaultLifecycleObserver {

    /**
     * Kept as one stored lambda, which showNavigationHelp posts; it calls dismissVisualizeTooltip,
     * a no-op unless a subclass overrides it.
     */
    val navigationHelpAction: () -> Unit = { dismissVisualizeTooltip() }
    /**
     * Emptied in onStop through disposeAll, as the job registry below is through cancelAll; the
     * job scope runs on the IO dispatcher.
     */
    var disposableRegistry = DisposableRegistry()
    var jobs = JobRegistry(CoroutineScope(Dispatchers.IO))

    /**
     * Set in onAttach only when the host context implements MessageDisplay, and cleared in
     * onDetach; while it is null, setTitle and setActionBarBehavior return without doing anything.
     */
    var messageDisplay: MessageDisplay? = null
    var targetedController: BaseView.NavigationEntry? = null

    /** [targetedController], the name the screens read it by. */
    val navigationEntry: BaseView.NavigationEntry?
        get() = targetedController

    /**
     * Blocks that could not run, either because there was no content or because the manager's
     * state was saved or missing; onStart replays them in the order they were added.
     */
    val pendingActivityOperations = mutableListOf<VIEW_CONTENT.(FragmentManager) -> Unit>()
    val pendingChildOperations = mutableListOf<VIEW_CONTENT.(FragmentManager) -> Unit>()
    /**
     * Holds the view holder from attachContent until onDestroyView; its hasContent flag gates
     * every posted operation.
     */
    val contentHolder = LazyContentHolder<VIEW_CONTENT>()

    /**
     * Main-looper handler; onStop removes every callback and message on it, so posted work that
     * has not run by then is dropped rather than queued.
     */
    val handler = Handler(Looper.getMainLooper())
    val recyclerSetups = mutableSetOf<RecyclerSetup>()

    var openingMode = NORMAL
    /**
     * Wall-clock milliseconds taken at the start of onAttach; only this class can write it.
     */
    var viewCreatedAt = 0L
        private set
    /**
     * Starts at -1, takes the host's color in onAttach, can be overwritten by setPosition, and is
     * saved and restored as GLOBAL_LISTENER_PRIORITY. onAttach runs before onCreate, so after
     * recreation the saved value replaces the host's color.
     */
    private var globalListenerPriority = -1

    /**
     * Registers the setup and applies it; it is released in [onDestroy].
     */
    fun addRecyclerSetup(setup: RecyclerSetup) {
        // The set keeps one entry for a repeated setup, but apply still runs on every call.
        recyclerSetups.add(setup)
        setup.apply()
    }

    fun childTransaction(block: FragmentTransaction.() -> Unit) {
        // Passes true, so when there is no content or the child manager's state is saved the
        // transaction is dropped instead of queued; otherwise it is committed on a later
        // main-thread pass.
        childFragmentOperation(true) {
            val transaction = childFragmentManager.beginTransaction()
            block(transaction)
            transaction.commit()
        }
    }

    /**
     * Posts [action] when the content exists, otherwise runs [fallback] right away.
     */
    fun postOrRun(action: () -> Unit, fallback: (() -> Unit)?) {
        // Content is checked again inside the posted action because the view can be destroyed
        // between posting and running; then the fallback runs instead. Without content, the
        // fallback runs at once on the caller's thread.
        if (contentHolder.hasContent) {
            handler.post {
                if (contentHolder.hasContent) action() else fallback?.invoke()
            }
        } else {
            fallback?.invoke()
        }
    }

    fun setActionBarBehavior(behavior: BaseActivity.ActionBarBehavior) {
        val display = messageDisplay ?: return
        when (openingMode) {
            // A drawer-opened fragment removes the behavior from the display, and a normal one
            // adds it.
            DRAWER -> display.removeListener(behavior)
            NORMAL -> display.addListener(behavior)
            else -> display.addListener(behavior)
        }
    }

    fun setTitle(title: CharSequence) {
        val display = messageDisplay ?: return
        when (openingMode) {
            // Drawer mode writes the subtitle and normal mode writes the title.
            DRAWER -> display.setSubtitle(title)
            NORMAL -> display.setTitle(title)
            else -> display.setTitle(title)
        }
    }

    fun showNavigationHelp() {
        // Only VisualizationMainFragment ignores the disable flag; every other fragment skips the
        // help when the resource flag is true.
        if (this !is VisualizationMainFragment
            && resources.getBoolean(R.bool.disable_app_navigation_help)) return

        // Runs after 1000 ms, unless onStop clears the handler first.
        handler.postDelayed(navigationHelpAction, 1000)
    }

    fun runOnLaidOutView(block: VIEW_CONTENT.() -> Unit) {
        val action = {
            useContentOr<Unit>({ }) { block() }
        }
        // Requires attached content: content is read with !!, so a call before attachContent or
        // after onDestroyView throws. When the view is laid out, the action checks content again
        // and does nothing without it.
        contentHolder.content!!.root?.let {
            with(ViewStyleHelper) {
                it.whenLaidOut(RunIfReadyAction(contentHolder, action))
            }
        }
    }

    fun runOnContent(block: VIEW_CONTENT.() -> Unit) {
        // There is no fallback, so without content the block is dropped rather than queued.
        postOrRun(
            action = {
                useContentOr<Unit>({ }) { block() }
            },
            fallback = null
        )
    }

    final override fun isInDrawer(): Boolean {
        return openingMode == DRAWER
    }

    override fun onAttach(context: Context) {
        // Taken before super.onAttach, so the value covers the whole attach call.
        viewCreatedAt = System.currentTimeMillis()
        super.onAttach(context)
        val args = arguments

        try {
            (context as MessageDisplay).let {
                messageDisplay = it
                globalListenerPriority = it.color
                it.setValue(this)
            }
        } catch (exception: ClassCastException) {
            System.err.println("Base controller functionnality not available, implement BaseActivityInterface if necessary")
        }

        args?.let {
            // Missing arguments or a missing key leave NORMAL and a null targeted entry.
            openingMode = it.getSerializable(OPENING_MODE_KEY) as OpeningMode? ?: NORMAL
            targetedController = it.getSerializable(TARGETED_CONTROLLER_KEY) as BaseView.NavigationEntry?
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<Fragment>.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // If the key is absent, the value from onAttach is kept.
            globalListenerPriority = it.getInt(GLOBAL_LISTENER_PRIORITY, globalListenerPriority)
        }

        // Observes its own lifecycle, so the DefaultLifecycleObserver onStart(owner) below runs on
        // every start; it is a separate callback from Fragment.onStart.
        lifecycle.addObserver(this)
    }

    final override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val parent = parentFragment
        return if (!enter && parent != null && parent.isRemoving) {
            // Keeps this fragment visible while its parent plays its exit animation.
            AlphaAnimation(1.0f, 1.0f).apply {
                // Example: if the parent is removed with a 300 ms exit animation, this child gets
                // a constant-alpha animation lasting 300 ms. If that duration can't be read, 250
                // ms is used.
                duration = getNextAnimationDuration(parent)
            }
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun onDestroy() {
        // Each setup is released and then the set is emptied, so a later addRecyclerSetup starts
        // fresh.
        recyclerSetups.forEach(RecyclerSetup::release)
        recyclerSetups.clear()
        super<Fragment>.onDestroy()
    }

    override fun onDestroyView() {
        // After detaching, posted actions that run later find no content and take their fallback.
        contentHolder.detach()
        super.onDestroyView()
    }

    override fun onDetach() {
        // Reports itself through select before the display reference is dropped.
        messageDisplay?.let { it.select(this) }
        messageDisplay = null
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the position so onCreate can restore it after recreation.
        outState.putInt(GLOBAL_LISTENER_PRIORITY, globalListenerPriority)
    }

    override fun onStart(owner: LifecycleOwner) {
        // Activity operations are replayed before child operations. Each replay goes back through
        // the normal path, which posts it again while content exists. The list is copied and
        // cleared first, so each entry is replayed once from here.
        val activityOperations = pendingActivityOperations.toList()
        pendingActivityOperations.clear()
        activityOperations.forEach { activityFragmentOperation(block = it) }

        val childOperations = pendingChildOperations.toList()
        pendingChildOperations.clear()
        childOperations.forEach { childFragmentOperation(block = it) }

        // Called with no panels; it does nothing unless a subclass overrides it.
        setOptions()

        // By default this is true for every fragment except DatasheetFragment.
        if (shouldConsumeBack()) {
            showNavigationHelp()
        }
    }

    override fun onStop() {
        // Cancels work started while the fragment was visible. Handler work is cleared too, so
        // queued fragment operations that were posted but had not run are lost; they are not added
        // to the pending lists.
        disposableRegistry.disposeAll()
        jobs.cancelAll()
        handler.removeCallbacksAndMessages(null)

        super<Fragment>.onStop()
    }

    fun childFragmentOperation(
        queueWhenStopped: Boolean = false,
        block: VIEW_CONTENT.(FragmentManager) -> Unit
    ) {
        postOrRun(
            action = {
                useContentOr<Unit>({ }) {
                    // The state is saved after onSaveInstanceState, and committing then would
                    // throw IllegalStateException. With queueWhenStopped false, the block is
                    // queued for the next onStart instead.
                    if (!childFragmentManager.isStateSaved) {
                        block(this, childFragmentManager)
                    } else if (!queueWhenStopped) {
                        pendingChildOperations.add(block)
                    }
                }
            },
            fallback = {
                if (!queueWhenStopped) pendingChildOperations.add(block)
            }
        )
    }

    fun activityFragmentOperation(
        queueWhenStopped: Boolean = false,
        block: VIEW_CONTENT.(FragmentManager) -> Unit
    ) {
        postOrRun(
            action = {
                useContentOr<Unit>({ }) {
                    // The activity is null once the fragment is detached; a null manager is
                    // treated like a saved state.
                    val manager = activity?.supportFragmentManager
                    if (manager != null && !manager.isStateSaved) {
                        block(this, manager)
                    } else if (!queueWhenStopped) {
                        pendingActivityOperations.add(block)
                    }
                }
            },
            fallback = {
                if (!queueWhenStopped) pendingActivityOperations.add(block)
            }
        )
    }

    override fun isExpanded(): Boolean = true

    override fun isEmpty(): Boolean = false

    final override fun setPosition(position: Int) {
        globalListenerPriority = position
    }

    final override fun getPosition(): Int {
        return globalListenerPriority
    }

    override fun isSelected(): Boolean = false

    /**
     * Sorts by position in descending order. Example: this fragment at 5 against another at 3
     * gives -1, so this one comes first. Ties are broken by hashCode, also descending, and the
     * result is 0 only when both match.
     */
    override fun compareTo(other: DrawerItem): Int {
        return when {
            other.getPosition() < globalListenerPriority -> -1
            other.getPosition() == globalListenerPriority -> 0
            else -> 1
        }.let { p ->
            when {
                p != 0 -> p
                other.hashCode() < hashCode() -> -1
                other.hashCode() == hashCode() -> 0
                else -> 1
            }
        }
    }

    override fun contains(item: Any?): Boolean {
        // Always false: this item holds no sub-items.
        return false
    }

    /** Handles a back press; true when the fragment consumed it: by default when one of its child fragments (the 3D screen's panels) does. */
    open fun onBackPressed(): Boolean = childFragmentManager.fragments.any { (it as? BaseFragment<*>)?.onBackPressed() ?: false }

    /**
     * Decides whether onStart shows the navigation help.
     */
    open fun shouldConsumeBack(): Boolean {
        return this !is DatasheetFragment
    }

    /**
     * Called by attachContent with the inflated or supplied root view.
     */
    internal abstract fun createViewHolder(view: View): VIEW_CONTENT

    override fun setOptions(vararg refreshables: ConfiguratorSettings.ConfiguratorPanel) = Unit

    protected open fun dismissVisualizeTooltip() {}

    protected fun isConfiguratorMenuBottomUi(): Boolean = resources.getBoolean(R.bool.configurator_menu_bottom_ui)

    protected fun isLandscape(): Boolean = resources.getBoolean(R.bool.is_landscape)

    fun isTablet(): Boolean = resources.getBoolean(R.bool.is_tablet)

    protected fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        @LayoutRes layout: Int
    ): View {
        // Inflated with attachToRoot false and attached to the content holder before returning, so
        // the holder exists as soon as the view is handed back.
        return inflater.inflate(layout, container, false).apply {
            attachContent(this, savedInstanceState)
        }
    }

    protected fun attachContent(containerView: View, savedInstanceState: Bundle?) {
        contentHolder.attach(containerView, savedInstanceState) { createViewHolder(it!!) }
    }

    /**
     * The block receives the default supplier as its parameter, so it can fall back on that value
     * itself.
     */
    protected fun <RETURN> useContentOr(
        defaultValue: () -> RETURN,
        block: VIEW_CONTENT.(() -> RETURN) -> RETURN
    ): RETURN = contentHolder.useContentOr(defaultValue, block)

    protected fun withContent(block: VIEW_CONTENT.() -> Unit) = contentHolder.withContent(block)

    /** Runs [block] on the view holder when the view exists. */
    fun withView(block: VIEW_CONTENT.() -> Unit) = contentHolder.withContent(block)

    /** [withView] for blocks that take the holder as their parameter. */
    fun onRecycler(block: (VIEW_CONTENT) -> Unit) = contentHolder.withContent { block(this) }

    fun withViewAfterLayout(block: VIEW_CONTENT.() -> Unit) = runOnLaidOutView(block)

    /** Runs [block] on the view holder when the view exists; the caller names the holder's type. */
    @Suppress("UNCHECKED_CAST")
    @JvmName("withViewAs")
    fun <HOLDER> withView(block: HOLDER.() -> Unit) = contentHolder.withContent { (this as HOLDER).block() }

    /** [block]'s result on the view holder, or [defaultValue]'s without a view. */
    fun <RETURN> withView(defaultValue: () -> RETURN, block: VIEW_CONTENT.(() -> RETURN) -> RETURN): RETURN =
        useContentOr(defaultValue, block)

    /** [block]'s result on the view holder, or [defaultValue]'s without a view. */
    @Suppress("UNCHECKED_CAST")
    @JvmName("withViewAs")
    fun <HOLDER, RETURN> withView(defaultValue: () -> RETURN, block: HOLDER.(() -> RETURN) -> RETURN): RETURN =
        useContentOr(defaultValue) { (this as HOLDER).block(it) }

    fun <RETURN> withViewOr(defaultValue: () -> RETURN, block: VIEW_CONTENT.(() -> RETURN) -> RETURN): RETURN =
        useContentOr(defaultValue, block)

    @JvmName("withViewAsOr")
    fun <HOLDER, RETURN> withViewOr(defaultValue: () -> RETURN, block: HOLDER.(() -> RETURN) -> RETURN): RETURN =
        withView(defaultValue, block)

    @JvmName("withViewAsOrDefault")
    fun <HOLDER, RETURN> withViewOrDefault(defaultValue: () -> RETURN, block: HOLDER.(() -> RETURN) -> RETURN): RETURN =
        withView(defaultValue, block)

    /** [withView] once the view has been laid out. */
    @Suppress("UNCHECKED_CAST")
    @JvmName("withViewAsAfterLayout")
    fun <HOLDER> withViewAfterLayout(block: HOLDER.() -> Unit) = runOnLaidOutView { (this as HOLDER).block() }

    /** [withView] posted to the main thread. */
    fun withViewOnUiThread(block: VIEW_CONTENT.() -> Unit) {
        // Posted even when called on the main thread; onStop drops it if it has not run yet.
        handler.post { withView(block) }
    }

    /** [withView] posted to the main thread; the caller names the holder's type. */
    @JvmName("withViewAsOnUiThread")
    fun <HOLDER> withViewOnUiThread(block: HOLDER.() -> Unit) {
        // Posted like the untyped version, with the same unchecked cast.
        handler.post { withView<HOLDER>(block) }
    }

    enum class OpeningMode {
        DRAWER,
        NORMAL
    }

    companion object {
        /**
         * Indicates if this fragment was opened from the drawer menu list.
         */
        const val OPENING_MODE_KEY = "BaseFragmentOPENING_MODE_KEY"

        /**
         * Indicates which controller this fragment was opened for.
         */
        const val TARGETED_CONTROLLER_KEY = "BaseFragmentTARGETED_CONTROLLER_KEY"

        /**
         * Bundle key for the drawer position across state saving.
         */
        private const val GLOBAL_LISTENER_PRIORITY = "BaseFragmentGLOBAL_LISTENER_PRIORITY"

        /**
         * Reads the parent's pending animation through reflection to get its duration.
         */
        private fun getNextAnimationDuration(fragment: Fragment): Long {
            // Used when the pending animation can't be read.
            var duration = 250L
            try {
                // Reads private fields of the framework Fragment by reflection. Only the three
                // caught exception types keep the 250 ms default; any other exception propagates.
                val animationInfoField = Fragment::class.java.getDeclaredField("mAnimationInfo")
                animationInfoField.isAccessible = true
                val animationInfo = animationInfoField.get(fragment)
                if (animationInfo != null) {
                    val nextAnimField = animationInfo.javaClass.getDeclaredField("mNextAnim")
                    nextAnimField.isAccessible = true
                    val nextAnim = nextAnimField.getInt(animationInfo)
                    // A zero or unknown animation id makes loadAnimation throw
                    // Resources.NotFoundException, which is caught below.
                    val animation = AnimationUtils.loadAnimation(fragment.activity, nextAnim)
                    if (animation != null) {
                        duration = animation.duration
                    }
                }
            } catch (exception: NoSuchFieldException) {
                Log.d("ExampleFragment", "Unable to load next animation from parent.", exception)
            } catch (exception: IllegalAccessException) {
                Log.d("ExampleFragment", "Unable to load next animation from parent.", exception)
            } catch (exception: Resources.NotFoundException) {
                Log.d("ExampleFragment", "Unable to load next animation from parent.", exception)
            }
            return duration
        }

        /**
         * @param mode               Indicates if it has been opened from the drawer menu
         * @param targetedController Indicates if it has been opened from a specific view
         */
        fun putArguments(
            dest: Bundle,
            mode: OpeningMode,
            targetedController: BaseView.NavigationEntry?
        ) {
            // onAttach reads these values back with the same keys; a null targetedController is
            // stored as null.
            dest.putSerializable(OPENING_MODE_KEY, mode)
            dest.putSerializable(TARGETED_CONTROLLER_KEY, targetedController)
        }
    }
}
