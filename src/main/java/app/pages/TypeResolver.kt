/*
 * Loads a property's constant through the owner's loader, typed by the property's return type, and
 * casts it to PropertyConstant.
 */
package app.pages

import constants.PropertyConstant
import descriptors.ResolvedProperty
import metadata.ProtoProperty
import kotlin.Function0

class TypeResolver(private val owner: ModuleContext, private val descriptor: ProtoProperty, private val property: ResolvedProperty) : Function0<PropertyConstant> {
    override fun invoke(): PropertyConstant {
        // The !! makes an unresolved container throw, where ResultListProvider returns an empty
        // list.
        return ModuleContext.contextOf(owner).components.loader.loadConstant(ModuleContext.asContainer(owner, ModuleContext.contextOf(owner).declaration)!!, descriptor, property.returnType) as PropertyConstant
    }
}
