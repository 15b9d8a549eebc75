/*
 * Declares an empty settings row of type EMPTY, carrying only its position.
 */
package app.cache.listener

public class EmptyItem(position: Int) : SettingItem(SettingItem.SettingItemType.EMPTY, position)
