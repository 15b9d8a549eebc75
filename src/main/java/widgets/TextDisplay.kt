package widgets

import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.deeplink.ViewStyleHelper
import com.talrerel.quadenix.android.acova.R

/**
 * A title text view: its text (faded in when asked), its light or dark theme, and its text kept
 * across the saved instance state.
 */
class TextDisplay(private val view: TextView) {

    fun setText(text: CharSequence?, animate: Boolean) {
        if (animate) {
            ViewStyleHelper.setTextAnimated(view, text, 300L, true, null)
        } else {
            view.text = text
        }
    }

    /** The dark theme's background (background_darker) is a light grey, as the other's: dark text on both. */
    fun setDarkTheme(dark: Boolean) {
        view.setTextColor(ContextCompat.getColor(view.context, R.color.grey_900))
    }

    /**
     * The view saves its text with the instance state from now on; with a saved state the view
     * hierarchy brings that text back.
     */
    fun restore(savedInstanceState: Bundle?) {
        view.freezesText = true
    }
}
