/*
 * Declares a settings row of type TALREREL, carrying only its position.
 */
package app.cache.listener

public class TalrerelItem(position: Int) : SettingItem(SettingItem.SettingItemType.TALREREL, position)
