package ui.widgets

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import parameters.AppParameters

/**
 * A screen's help: an overlay over the activity with the screen's illustration ([layoutRes]), its
 * title and text, and up to two buttons. Shown once it is asked for (the screen's help parameter);
 * closing it turns that parameter off.
 */
class Showcase private constructor(
    private val activity: Activity,
    private val screenId: String,
    @JvmField val buttons: ShowcaseButtons
) {
    /** What the help's buttons say and do; a button without text is not shown. */
    class ShowcaseButtons {
        var button1Text: String? = null
        var button1Listener: ((View) -> Unit)? = null
        var button2Text: String? = null
        var button2Listener: ((View) -> Unit)? = null
        /** Run with the clicked view when the help's content is tapped. */
        @JvmField
        var callback: ((View) -> Unit)? = null
        val onClick: ((View) -> Unit)? get() = callback
        /** Whether a tap on the content closes the help first. */
        var dismissOnClick = true
    }

    /** The whole overlay, added to the activity's content frame. */
    lateinit var container: ViewGroup
        private set
    /** The dimmed backdrop; a tap on it closes the help. */
    lateinit var background: View
        private set
    /** The card that holds the illustration, the texts and the buttons. */
    lateinit var content: View
        private set
    /** The frame that the card slides in with, when there is one. */
    var contentWrapper: View? = null
        private set

    private fun build(@LayoutRes layoutRes: Int, @StringRes titleRes: Int, @StringRes textRes: Int) {
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val density = activity.resources.displayMetrics.density
        val padding = (16 * density).toInt()
        container = FrameLayout(activity).apply {
            visibility = View.INVISIBLE
            isClickable = true
        }
        background = View(activity).apply {
            setBackgroundColor(Color.argb(0xB0, 0, 0, 0))
            setOnClickListener(ClickListener(this@Showcase, 0))
        }
        container.addView(background, FrameLayout.LayoutParams(MATCH, MATCH))
        val card = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(padding, padding, padding, padding)
            isClickable = true
        }
        val illustration = LayoutInflater.from(activity).inflate(layoutRes, card, false)
        illustration.setOnClickListener { view ->
            if (buttons.dismissOnClick) dismiss()
            buttons.onClick?.invoke(view)
        }
        card.addView(illustration)
        card.addView(TextView(activity).apply {
            setText(titleRes)
            textSize = 20f
            setTextColor(Color.BLACK)
        })
        card.addView(TextView(activity).apply {
            setText(textRes)
            setTextColor(Color.DKGRAY)
            setPadding(0, padding / 2, 0, padding / 2)
        })
        val buttonRow = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
        }
        addButton(buttonRow, buttons.button1Text, buttons.button1Listener)
        addButton(buttonRow, buttons.button2Text, buttons.button2Listener)
        addButton(buttonRow, activity.getString(android.R.string.ok), null)
        card.addView(buttonRow)
        content = card
        val wrapper = FrameLayout(activity)
        wrapper.addView(card, FrameLayout.LayoutParams(MATCH, WRAP, Gravity.CENTER))
        contentWrapper = wrapper
        container.addView(wrapper, FrameLayout.LayoutParams(MATCH, MATCH).apply {
            setMargins(padding, padding, padding, padding)
        })
        root.addView(container, ViewGroup.LayoutParams(MATCH, MATCH))
    }

    private fun addButton(row: LinearLayout, text: String?, listener: ((View) -> Unit)?) {
        if (text.isNullOrBlank()) return
        row.addView(Button(activity).apply {
            this.text = text
            setOnClickListener { view ->
                dismiss()
                listener?.invoke(view)
            }
        })
    }

    /** Closes the help and does not show it again until it is asked for. */
    fun dismiss() {
        AppParameters.disableScreen(activity, screenId)
        (container.parent as? ViewGroup)?.removeView(container)
    }

    companion object {
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT

        /** Shows the help of [screenId] over [activity]. */
        @JvmStatic
        fun show(
            activity: Activity,
            @LayoutRes layoutRes: Int,
            @StringRes titleRes: Int,
            @StringRes textRes: Int,
            screenId: String,
            buttons: ShowcaseButtons = ShowcaseButtons()
        ): Showcase = Showcase(activity, screenId, buttons).also {
            it.build(layoutRes, titleRes, textRes)
            it.container.post(ShowPanelAnimation(it))
        }
    }
}
