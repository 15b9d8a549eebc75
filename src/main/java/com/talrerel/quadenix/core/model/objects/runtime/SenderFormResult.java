/*
 * Keeps form answers in two maps, one for text and one for numbers, each holding a field-to-value
 * map per field category. Each save overload accepts only fields of its own kind, checked with
 * isNumeric. The getters look up the field's category map, then the field.
 */
package com.talrerel.quadenix.core.model.objects.runtime;

import app.model.loader.ModelHelpers;

import com.talrerel.quadenix.core.model.enums.cart.SenderFormCategory;
import com.talrerel.quadenix.core.model.enums.cart.SenderFormField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SenderFormResult implements Serializable
{
    /**
     * An inner map is created on the first save for its category and is kept even after it becomes
     * empty.
     */
    private final Map<SenderFormCategory, Map<SenderFormField, String>> stringResults = new HashMap<>();
    private final Map<SenderFormCategory, Map<SenderFormField, BigDecimal>> numericResults = new HashMap<>();

    public final BigDecimal numericValueOf( SenderFormField field )
    {
        final Map<SenderFormField, BigDecimal> values = numericResults.get( field.category );
        // Returns null both when the category was never saved and when the field has no value.
        return values != null ? values.get( field ) : null;
    }

    public final void save( SenderFormField field, String value )
    {
        // Numeric fields must go through the BigDecimal overload. The check runs before any map is
        // created.
        if ( field.isNumeric )
        {
            throw new IllegalArgumentException(
                    ModelHelpers.newBuilderFrom( "Cannot store a string value for a numeric field (" )
                            .append( field.name() ).append( ")" )
                            .toString() );
        }
        Map<SenderFormField, String> valuesByField = stringResults.get( field.category );
        if ( valuesByField == null )
        {
            valuesByField = new HashMap<>();
            stringResults.put( field.category, valuesByField );
        }
        // A null value removes the field. Other values are trimmed, so "  abc " is stored as "abc"
        // and a blank string is stored as empty.
        if ( value == null )
        {
            valuesByField.remove( field );
        }
        else
        {
            valuesByField.put( field, value.trim() );
        }
    }

    public final String stringValueOf( SenderFormField field )
    {
        final Map<SenderFormField, String> values = stringResults.get( field.category );
        return values != null ? values.get( field ) : null;
    }

    public final void save( SenderFormField field, BigDecimal value )
    {
        // String fields must go through the String overload. The check runs before any map is
        // created.
        if ( !field.isNumeric )
        {
            throw new IllegalArgumentException(
                    ModelHelpers.newBuilderFrom( "Cannot store a numeric value for a string field (" )
                            .append( field.name() ).append( ")" )
                            .toString() );
        }
        Map<SenderFormField, BigDecimal> valuesByField = numericResults.get( field.category );
        if ( valuesByField == null )
        {
            valuesByField = new HashMap<>();
            numericResults.put( field.category, valuesByField );
        }
        // Null removes the field. Numbers are stored as given, without trimming or rescaling.
        if ( value == null )
        {
            valuesByField.remove( field );
        }
        else
        {
            valuesByField.put( field, value );
        }
    }
}
