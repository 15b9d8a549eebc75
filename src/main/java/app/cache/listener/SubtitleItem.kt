/*
 * Describes a subtitle row of type SUBTITLE; equality and hashing add the subtitle text to the
 * base type and position.
 */
package app.cache.listener

public class SubtitleItem(position: Int, public val subtitle: String) : SettingItem(SettingItem.SettingItemType.SUBTITLE, position) {

    public override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
                                                       else if (other !is SubtitleItem) false
                                                       else subtitle == other.subtitle

    public override fun hashCode(): Int = 31 * super.hashCode() + subtitle.hashCode()
}
