/*
 * Describes a settings row of type LICENSE that names a licence together with an int textRes.
 * Equality and hashing add name and textRes to the base type and position.
 */
package app.cache.listener

import app.util.combineHash
import app.util.equalsNullable

public class LicenseItem(position: Int, public val name: String, public val textRes: Int) : SettingItem(SettingItem.SettingItemType.LICENSE, position) {

    public override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
                                                       else if (other !is LicenseItem) false
                                                       else if (!name.equalsNullable(other.name)) false
                                                       else textRes.equalsNullable(other.textRes)

    public override fun hashCode(): Int = super.hashCode().combineHash(name).combineHash(textRes)
}
