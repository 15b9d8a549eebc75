package com.talrerel.quadenix.core.model.application;

import com.talrerel.quadenix.core.model.enums.application.FormatType;
import com.talrerel.quadenix.core.model.enums.application.Strings;
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem;
import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayFormat;
import com.talrerel.quadenix.core.model.enums.project.ProjectSorting;
import com.talrerel.quadenix.core.model.enums.references.ReferencesMode;
import com.talrerel.quadenix.core.model.objects.server.Catalog;

import java.math.BigDecimal;

/** What the model asks of the application: texts, formats and the user's price and display settings. */
public interface ModelApp {
    String text(Strings strings);

    String formatText(FormatType formatType, String string);

    /** The measurement system the user forces on every catalog, or null. */
    MeasurementSystem measurementSystemOverride();

    PriceDisplayFormat priceDisplayFormat();

    ReferencesMode referencesMode();

    ProjectSorting projectSorting();

    boolean correctedPriceDisplay(Catalog catalog);

    void setPriceDisplay(Catalog catalog, boolean display);

    String correctedCurrency(Catalog catalog);

    BigDecimal correctedPriceCoefficient(Catalog catalog);
}
