/*
 * Material attributes exposed as scene properties, optionally for a given usage.
 */
package material;

import scene.node.Property;
import material.MaterialUsage;

public interface AttributeSource<Type>
{
    Property<Type> asValue();

    Property<Type> asValueFor(MaterialUsage usage);
}
