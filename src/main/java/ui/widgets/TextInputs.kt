package ui.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.DecimalEditText

/**
 * Text inputs built in code: a [TextInputLayout] holding one input. Each built input is tagged
 * with its [InputType] under R.id.text_inputs_tag_key, so a screen can keep the inputs it drops in
 * a pool and hand the pool back here to reuse them.
 */
object TextInputs {

    enum class InputType {
        NUMBER,
        AUTOCOMPLETE_TEXT,
    }

    /** The layout ([parent], the view to add to a container) and its input. */
    class TextInputHolder(
        @JvmField val parent: View,
        @JvmField val inputLayout: TextInputLayout,
        @JvmField val input: EditText,
    ) {
        fun getInput(): EditText = input
    }

    /**
     * An input of [type] with [hint], reused from [recycled] when it holds a free one of that
     * type (it is then taken out of the pool).
     */
    @JvmStatic
    fun inflateInput(
        container: ViewGroup,
        hint: String,
        floatingHint: Boolean,
        type: InputType,
        recycled: MutableSet<View>?,
    ): TextInputHolder {
        val reused = recycled?.firstOrNull {
            it is TextInputLayout && it.getTag(R.id.text_inputs_tag_key) == type && it.parent == null
        } as TextInputLayout?
        val layout = if (reused != null) {
            recycled!!.remove(reused)
            reused
        } else {
            TextInputLayout(container.context).also { layout ->
                val input: EditText = when (type) {
                    InputType.NUMBER -> DecimalEditText(container.context)
                    InputType.AUTOCOMPLETE_TEXT -> AutoCompleteTextView(container.context)
                }
                // The layout hands these parameters on to its own input frame, a child of its
                // LinearLayout, as an inflated input's would be.
                layout.addView(
                    input,
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                )
                layout.setTag(R.id.text_inputs_tag_key, type)
            }
        }
        val input = layout.editText!!
        input.onFocusChangeListener = null
        input.setText("")
        layout.error = null
        layout.isHintEnabled = floatingHint || hint.isNotEmpty()
        layout.hint = hint
        return TextInputHolder(layout, layout, input)
    }

    /** A text input that suggests values, with [focusListeners] told of its focus changes. */
    @JvmStatic
    fun createAutocompleteInput(
        container: ViewGroup,
        hint: String,
        recycled: MutableSet<View>?,
        vararg focusListeners: View.OnFocusChangeListener,
    ): TextInputHolder {
        val holder = inflateInput(container, hint, true, InputType.AUTOCOMPLETE_TEXT, recycled)
        if (focusListeners.isNotEmpty()) {
            holder.input.setOnFocusChangeListener { view, hasFocus ->
                focusListeners.forEach { it.onFocusChange(view, hasFocus) }
            }
        }
        return holder
    }
}
