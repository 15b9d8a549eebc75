/*
 * Declares a separator row of type SEPARATOR, carrying only its position.
 */
package app.cache.listener

public class SeparatorItem(position: Int) : SettingItem(SettingItem.SettingItemType.SEPARATOR, position)
