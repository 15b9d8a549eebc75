package com.talrerel.quadenix.core.model.objects.runtime;

import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.objects.server.Theme;

/**
 * The theme of a furniture inside its configuration.
 */
public class ThemeInstance extends BaseThemeInstance<Theme>
{

    /**
     * @param configuration The configuration that contains the furniture to which this theme instance applies.
     */

    public ThemeInstance( final Configuration configuration )
    {
        // Theme instances of furniture are registered under the SHADES modifiable type.
        super( configuration, Modifiable.ModifiableType.SHADES );
    }

    @Override
    public final boolean hasThemeWithPrice()
    {
        // False when no theme is set.
        return theme() != null && theme().useThemePrice();
    }

    @Override
    public Theme copyOf( Theme object )
    {
        // Null-safe: a missing theme copies as null.
        return object != null ? object.copy() : null;
    }
}
