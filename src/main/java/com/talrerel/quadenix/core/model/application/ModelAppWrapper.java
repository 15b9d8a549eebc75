/*
 * Wraps an external ModelApp and memoizes its answers: texts and colon labels per Strings key,
 * price display per catalog id, the measurement-system override, the price format and the
 * reference mode. clearCache drops the catalog and override entries, and clearLanguageCache drops
 * the texts. setReferenceMode and resetReferenceMode replace the cached mode. Nothing here clears
 * the cached price format, and the remaining ModelApp methods pass straight through.
 */
package com.talrerel.quadenix.core.model.application;

import app.model.loader.ModelHelpers;

import com.google.common.collect.Maps;
import com.talrerel.quadenix.core.model.enums.application.FormatType;
import com.talrerel.quadenix.core.model.enums.application.Strings;
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem;
import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayFormat;
import com.talrerel.quadenix.core.model.enums.project.ProjectSorting;
import com.talrerel.quadenix.core.model.enums.references.ReferencesMode;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Furniture;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import app.util.DateUtils;

public class ModelAppWrapper
implements ModelApp {
    private final ModelApp externalImpl;
    /**
     * A separate flag is needed because a null override is a valid cached result.
     */
    private boolean ismeasurementSystemOverrideDirty = true;
    private MeasurementSystem cachedmeasurementSystemOverride;
    /**
     * Keyed by catalog id.
     */
    private final Map<Long, Boolean> catalogPriceDisplayCache = Maps.<Long, Boolean>newHashMapWithExpectedSize(50);
    private final Map<Strings, String> capitalizedWithColons = new HashMap<Strings, String>();
    private final Map<Strings, String> cachedTexts = new HashMap<Strings, String>();
    private PriceDisplayFormat cachedPriceDisplayFormat;
    private ReferencesMode cachedReferenceMode;

    public ModelAppWrapper(ModelApp modelAppImpl) {
        this.externalImpl = modelAppImpl;
    }

    public String cachedText(Strings strings) {
        String string = this.cachedTexts.get(strings);
        // A null text is stored but reads back as a miss, so it is fetched again on every call.
        if (string == null) {
            string = this.text(strings);
            this.cachedTexts.put(strings, string);
        }
        return string;
    }

    public String capitalizedWithColon(Strings strings) {
        String string = this.capitalizedWithColons.get(strings);
        if (string == null) {
            // Goes through Model.instance(), so Model must be initialized. Going through text()
            // means the banner titles are capitalized first.
            string = DateUtils.capitalize(Model.instance().text(strings));
            // A null stays null and is stored, so it is fetched again next time.
            string = string != null ? ModelHelpers.newBuilderFrom(string).append(DateUtils.cachedName).toString() : null;
            this.capitalizedWithColons.put(strings, string);
        }
        return string;
    }

    /**
     * Texts, price format and reference mode stay cached.
     */
    public void clearCache() {
        this.catalogPriceDisplayCache.clear();
        this.cachedmeasurementSystemOverride = null;
        this.ismeasurementSystemOverrideDirty = true;
    }

    public void clearLanguageCache() {
        this.cachedTexts.clear();
        this.capitalizedWithColons.clear();
    }

    public boolean correctedPriceDisplay(Furniture furniture) {
        // Short-circuits: the catalog lookup and its cache fill happen only when the furniture
        // displays its original value.
        return furniture.displayPriceOriginalValue() && this.correctedPriceDisplay(furniture.catalog());
    }

    @Override
    public MeasurementSystem measurementSystemOverride() {
        // Fetched once per clearCache cycle, even when the result is null.
        if (this.ismeasurementSystemOverrideDirty) {
            this.cachedmeasurementSystemOverride = this.externalImpl.measurementSystemOverride();
            this.ismeasurementSystemOverrideDirty = false;
        }
        return this.cachedmeasurementSystemOverride;
    }

    @Override
    public PriceDisplayFormat priceDisplayFormat() {
        // A null result is not remembered, so the external implementation is asked again on the
        // next call.
        if (this.cachedPriceDisplayFormat == null) {
            this.cachedPriceDisplayFormat = this.externalImpl.priceDisplayFormat();
        }
        return this.cachedPriceDisplayFormat;
    }

    @Override
    public ReferencesMode referencesMode() {
        if (this.cachedReferenceMode == null) {
            this.cachedReferenceMode = this.externalImpl.referencesMode();
        }
        return this.cachedReferenceMode;
    }

    @Override
    public String text(Strings strings) {
        String string = this.externalImpl.text(strings);
        // Only the three banner chooser titles are capitalized; every other key passes through
        // unchanged.
        switch (strings) {
            case CONFIGURATOR_BANNER_CHOOSER_TITLE:
            case CONFIGURATOR_BANNER_ACCESSORY_CHOOSER_TITLE:
            case CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE: {
                return DateUtils.capitalize(string);
            }
        }
        return string;
    }

    public void togglePriceDisplay(Catalog catalog) {
        // Flips the cached value and writes it out. Clearing afterwards makes the next read come
        // from the external implementation.
        this.setPriceDisplay(catalog, !this.correctedPriceDisplay(catalog));
        this.clearCache();
    }

    @Override
    public boolean correctedPriceDisplay(Catalog catalog) {
        Boolean display = this.catalogPriceDisplayCache.get(catalog.getId());
        if (display == null) {
            display = this.externalImpl.correctedPriceDisplay(catalog);
            this.catalogPriceDisplayCache.put(catalog.getId(), display);
        }
        // If the external implementation returns null, the unboxing here throws
        // NullPointerException.
        return display;
    }

    public String capitalizedWithColonAndFormat(Strings strings, FormatType formatType) {
        return Model.instance().formatText(formatType, this.capitalizedWithColon(strings));
    }

    @Override
    public String correctedCurrency(Catalog catalog) {
        return this.externalImpl.correctedCurrency(catalog);
    }

    @Override
    public BigDecimal correctedPriceCoefficient(Catalog catalog) {
        return this.externalImpl.correctedPriceCoefficient(catalog);
    }

    @Override
    public String formatText(FormatType formatType, String string) {
        return this.externalImpl.formatText(formatType, string);
    }

    @Override
    public ProjectSorting projectSorting() {
        return this.externalImpl.projectSorting();
    }

    public void resetReferenceMode() {
        this.cachedReferenceMode = null;
    }

    @Override
    public void setPriceDisplay(Catalog catalog, boolean display) {
        this.externalImpl.setPriceDisplay(catalog, display);
    }

    /**
     * Only the cache changes; resetReferenceMode brings back the external value.
     */
    public void setReferenceMode(ReferencesMode referencesMode) {
        this.cachedReferenceMode = referencesMode;
    }
}
