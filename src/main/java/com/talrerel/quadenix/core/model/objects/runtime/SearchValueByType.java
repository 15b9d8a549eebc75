package com.talrerel.quadenix.core.model.objects.runtime;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * Stores search values, text or numeric, by field.
 *
 * @param <ITEM> The enum of the searchable fields.
 */
public class SearchValueByType<ITEM extends Enum>
{
    /**
     * A key is present only while its field holds a value, so non-empty maps mean an active
     * search.
     */
    private final HashMap<ITEM, String> stringFields = new HashMap<>();
    private final HashMap<ITEM, BigDecimal> numberFields = new HashMap<>();

    /**
     * @param fieldsToIgnore These fields are fully ignored during the detection of search activation.
     *
     * @return True if a value has been set for any field that is not ignored.
     */
    public final boolean isSearchActivated( List<ITEM> fieldsToIgnore )
    {
        // Any set field outside fieldsToIgnore activates the search, whether text or numeric.
        if ( !isSearchActivated() )
        {
            return false;
        }
        for ( ITEM item : stringFields.keySet() )
        {
            if ( !fieldsToIgnore.contains( item ) )
            {
                return true;
            }
        }
        for ( ITEM item : numberFields.keySet() )
        {
            if ( !fieldsToIgnore.contains( item ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Clear the filters
     */
    public final void reset()
    {
        stringFields.clear();
        numberFields.clear();
    }

    public final void setNumberFieldValue( ITEM item, BigDecimal value )
    {
        // A null number removes the field instead of storing null.
        if ( value != null )
        {
            numberFields.put( item, value );
        }
        else
        {
            numberFields.remove( item );
        }
    }

    public final void setStringFieldValue( ITEM item, String value )
    {
        // An empty string clears the field just like null does.
        if ( value != null && !value.isEmpty() )
        {
            stringFields.put( item, value );
        }
        else
        {
            stringFields.remove( item );
        }
    }

    public final boolean isSearchActivated()
    {
        return !stringFields.isEmpty()
                || !numberFields.isEmpty();
    }

    public final BigDecimal numberFieldValue( ITEM item )
    {
        return numberFields.get( item );
    }

    /**
     * Returns the live map, so changes made through it affect this object.
     */
    public final HashMap<ITEM, BigDecimal> numberFields()
    {
        return numberFields;
    }

    public final String stringFieldValue( ITEM item )
    {
        return stringFields.get( item );
    }

    public final HashMap<ITEM, String> stringFields()
    {
        return stringFields;
    }
}
