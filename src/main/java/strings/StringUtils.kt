package strings

/**
 * Text helpers for string resources.
 */
object StringUtils {
    /**
     * A string resource cannot be empty, so a blank one stands for "no text": it gives null.
     */
    fun supportEmptyString(text: String?): String? = if (text.isNullOrBlank()) null else text
}
