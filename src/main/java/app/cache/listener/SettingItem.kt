/*
 * Serves as the base for every settings row: it holds a type and a position, orders items by
 * position, and bases equality and hashing on both.
 */
package app.cache.listener

import android.content.Context
import app.util.combineHash
import java.io.Serializable

public abstract class SettingItem(public val type: SettingItemType?, public val position: Int) : Serializable, Comparable<SettingItem> {

    /**
     * Items at the same position compare as 0 even when their types differ, though equals tells
     * them apart.
     */
    public override fun compareTo(other: SettingItem): Int = position.compareTo(other.position)

    /**
     * Does nothing by default; subclasses override it to re-read their current state.
     */
    public open fun refresh(context: Context): Unit = Unit

    public override fun equals(other: Any?): Boolean = if (other == null || other !is SettingItem) false
                                                       else if (type != other.type) false
                                                       else position == other.position

    public override fun hashCode(): Int = 0.combineHash(type).combineHash(position)

    public enum class SettingItemType {
        BUTTONS, BUTTON_WITH_LABEL, DECIMAL, EDIT_TEXT, EMPTY, TALREREL, LICENSE, SEPARATOR, SLIDER, SPINNER, SUBTITLE, SWITCH, TEXT_VALUE, TITLE
    }
}
