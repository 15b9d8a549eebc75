package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import material.MaterialUsage;

/**
 * Visual elements whose material attributes can be created and then updated. Attributes are keyed
 * by a material usage, optionally with a tag, and the value type is left to the caller.
 */
public interface Shadable {
    /**
     * Createt an Attribute with t on the Visual Element
     *
     * @param attributeTag         - attribute Tag
     * @param materialAttributeUsage - materialAttributeUsage for this model material
     * @param t                      - t initial t
     */
    <Data> void createAttribute(final String attributeTag, final MaterialUsage materialAttributeUsage, final Data t);

    /**
     * Createt an Attribute with t on the Visual Element
     *
     * @param materialAttributeUsage - materialAttributeUsage for this model material
     * @param t                      - t initial t
     */
    <Data> void createAttribute(final MaterialUsage materialAttributeUsage, final Data t);

    /**
     * Updates an Attribute with the new value on the Visual Element
     *
     * @param attributeTag  - attribute Tag
     * @param materialAttributeUsage  - materialAttributeUsage for this model material
     * @param t             - t new t
     */
    <Data> void updateAttribute(final String attributeTag, final MaterialUsage materialAttributeUsage, final Data t);
}
