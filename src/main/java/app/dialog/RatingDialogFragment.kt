/*
 * Runs a two-stage rating prompt inside an alert dialog. configureBuilder inflates the layout,
 * keeps its views in fields, fills a radio group with six feedback choices and sets up the first
 * stage: a question with Yes, No and Next time buttons. Yes is handed to OnClickDispatcher, and
 * Next time dispatches RATING_TEST_LATER. No dispatches a decline action and turns the same views
 * into the second stage, where the choices appear and Send and Close dispatch their own actions.
 * Each stage change starts a delayed transition first, so its visibility changes animate.
 */
package app.dialog

import analytics2.AnalyticsDelegate.EventAction
import analytics2.AnalyticsHub
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RadioGroup
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import app.configurator2.AppController
import app.deeplink.getFragmentString
import app.listeners.OnClickDispatcher
import app.ui.callback.ActionDispatcher
import app.model.loader.ModelHelpers
import app.rating.RatingPromptActions
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.android.util.views.TalrerelTextView

class RatingDialogFragment : BaseDialogFragment() {

    companion object {

    }

    /**
     * These views are found once in configureBuilder. Every setter below uses safe calls, so if
     * the layout lacks one of the ids, the matching step silently does nothing.
     */
    private var contentGroup: ViewGroup? = null
    internal var choicesView: View? = null
    private var choicesGroup: RadioGroup? = null
    private var messageView: TalrerelTextView? = null
    internal var positiveButton: TalrerelButton? = null
    internal var negativeButton: TalrerelButton? = null
    internal var laterButton: TalrerelButton? = null
    private var closeButton: TalrerelButton? = null

    /**
     * The order matters. The views are bound and the choices added first, then the transition is
     * started, so the first-stage text and visibility changes after it can animate. The choices
     * and the close button start hidden. closeButton gets no listener until onNegativeClicked
     * runs.
     */
    override fun configureBuilder(builder: AlertDialog.Builder) {
        val content = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null)
        val group = content as ViewGroup
        contentGroup = group
        choicesView = group.findViewById(R.id.dialog_rating_choices)
        choicesGroup = group.findViewById(R.id.dialog_rating_choices_group)
        messageView = group.findViewById(R.id.dialog_rating_message)
        positiveButton = group.findViewById(R.id.dialog_rating_positive)
        negativeButton = group.findViewById(R.id.dialog_rating_negative)
        laterButton = group.findViewById(R.id.dialog_rating_later)
        closeButton = group.findViewById(R.id.dialog_rating_close)

        // If the layout has no choices group, no choice is added, and Send later reports a null
        // category.
        choicesGroup?.let { choices ->
            addChoice(choices, R.string.sentence_rating_cause_download, RatingPromptActions.FeedbackCategory.DOWNLOAD_PROBLEMS)
            addChoice(choices, R.string.sentence_rating_cause_missing_products, RatingPromptActions.FeedbackCategory.MISSING_PRODUCTS)
            addChoice(choices, R.string.sentence_rating_cause_ar, RatingPromptActions.FeedbackCategory.AR_PROBLEMS)
            addChoice(choices, R.string.sentence_rating_cause_purchase, RatingPromptActions.FeedbackCategory.MISSING_PURCHASE)
            addChoice(choices, R.string.sentence_rating_cause_bug, RatingPromptActions.FeedbackCategory.BUGS)
            // OTHER is pre-checked, and a RadioGroup cannot be unchecked by tapping. So Send
            // always finds a checked choice, OTHER unless the user picks another.
            val id = addChoice(choices, R.string.sentence_rating_cause_other, RatingPromptActions.FeedbackCategory.OTHER)
            choices.check(id)
        }

        beginTransition()

        setMessage(R.string.sentence_rating_test)
        setPositiveText(R.string.yes)
        setNegativeText(R.string.no)
        setLaterText(R.string.next_time)
        setCloseText(null)

        choicesView?.visibility = View.GONE

        positiveButton?.setOnClickListener { onPositiveClicked() }
        negativeButton?.setOnClickListener { onNegativeClicked() }
        laterButton?.setOnClickListener { onLaterClicked() }

        builder.setView(group)
    }

    /**
     * Builds one radio button labelled with textRes and tagged with category, which the Send
     * listener reads back. The id is read after addView because RadioGroup gives a generated id to
     * a child button that has none. Read before, it would be View.NO_ID, and check(id) would clear
     * the selection instead of selecting OTHER.
     */
    @IdRes
    private fun addChoice(choicesGroup: RadioGroup, @StringRes textRes: Int, category: RatingPromptActions.FeedbackCategory): Int {
        val context = choicesGroup.context
        val padding = ModelHelpers.dpToPx(context, 1, 6f).toInt()
        val choice = AppCompatRadioButton(this.context)
        choice.text = getFragmentString(textRes)
        choice.tag = category
        choice.setPaddingRelative(0, padding, 0, padding)
        choicesGroup.addView(choice)
        return choice.id
    }

    /**
     * One transition is shared by every beginTransition call. It is created on first use, runs for
     * 200 ms and uses a decelerating curve.
     */
    private val transition by lazy { AutoTransition().setDuration(200).setInterpolator(DecelerateInterpolator()) }

    /**
     * Must be called before the changes it should animate, since beginDelayedTransition captures
     * the current state and animates toward what the next frame shows. Before configureBuilder
     * sets contentGroup, it does nothing.
     */
    internal fun beginTransition() {
        contentGroup?.let { TransitionManager.beginDelayedTransition(it, transition) }
    }

    internal fun setMessage(@StringRes textRes: Int) {
        messageView?.text = getFragmentString(textRes)
    }

    /**
     * A null resource hides the button, and any resource shows it with that text. setNegativeText,
     * setLaterText and setCloseText apply the same rule to their own buttons.
     */
    internal fun setPositiveText(@StringRes textRes: Int?) {
        positiveButton?.apply {
            if (textRes == null) {
                visibility = View.GONE
            } else {
                text = getFragmentString(textRes)
                visibility = View.VISIBLE
            }
        }
    }

    internal fun setNegativeText(@StringRes textRes: Int?) {
        negativeButton?.apply {
            if (textRes == null) {
                visibility = View.GONE
            } else {
                text = getFragmentString(textRes)
                visibility = View.VISIBLE
            }
        }
    }

    internal fun setLaterText(@StringRes textRes: Int?) {
        laterButton?.apply {
            if (textRes == null) {
                visibility = View.GONE
            } else {
                text = getFragmentString(textRes)
                visibility = View.VISIBLE
            }
        }
    }

    /** Yes to the first question: the dialog asks for a store rating (see OnClickDispatcher's kind 9). */
    private fun onPositiveClicked() = OnClickDispatcher(this, 9).onClick(positiveButton!!)

    /** No to the first question: the dialog asks what went wrong, among the choices. */
    private fun onNegativeClicked() {
        // The decline action is dispatched first, then the transition starts before relabelling.
        // Yes becomes Send, No and Next time vanish, and Close and the choices appear.
        AppController.getInstance().dispatch(ActionDispatcher.Action.RATING_TEST_DECLINE)
        beginTransition()
        setPositiveText(R.string.send)
        setNegativeText(null)
        setLaterText(null)
        setCloseText(R.string.close)
        choicesView?.visibility = View.VISIBLE
        // This replaces the first-stage listener, so the next tap on the same button sends
        // feedback instead of going to OnClickDispatcher.
        positiveButton?.setOnClickListener {
            // The checked choice's tag is its FeedbackCategory, sent as the bad rating's label.
            val category = choicesGroup?.run { findViewById<View>(checkedRadioButtonId)?.tag } as? RatingPromptActions.FeedbackCategory
            // analyticsKey is sent as null when no button is checked or the checked tag is not a
            // FeedbackCategory.
            AnalyticsHub.generalAnalytics.sendEvent(EventAction.RATING_BAD, category?.analyticsKey)
            AppController.getInstance().dispatch(ActionDispatcher.Action.RATING_UNHAPPY_ACCEPT)
        }
        closeButton?.setOnClickListener {
            AppController.getInstance().dispatch(ActionDispatcher.Action.RATING_UNHAPPY_DECLINE)
        }
    }

    /**
     * This only dispatches the action. Nothing in this class dismisses or changes the dialog here.
     */
    private fun onLaterClicked() {
        AppController.getInstance().dispatch(ActionDispatcher.Action.RATING_TEST_LATER)
    }

    private fun setCloseText(@StringRes textRes: Int?) {
        closeButton?.apply {
            if (textRes == null) {
                visibility = View.GONE
            } else {
                text = getFragmentString(textRes)
                visibility = View.VISIBLE
            }
        }
    }

}
