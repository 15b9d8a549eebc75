/*
 * Describes a title row of type TITLE; equality and hashing add the title text to the base type
 * and position.
 */
package app.cache.listener

public class TitleItem(position: Int, public val title: String) : SettingItem(SettingItem.SettingItemType.TITLE, position) {

    public override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
                                                       else if (other !is TitleItem) false
                                                       else title == other.title

    public override fun hashCode(): Int = 31 * super.hashCode() + title.hashCode()
}
