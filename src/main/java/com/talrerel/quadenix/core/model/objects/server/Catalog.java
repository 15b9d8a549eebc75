/*
 * Holds one catalog's settings as fields copied from a mutable CatalogTempData that a reader fills
 * first. The constructor derives the ecotax and ecomobilier display modes and builds the
 * parametric and search configurations from the nested temp data. The photo, the documents flag
 * and the symbols font are the only state set after construction. Equality, hashing and the last
 * ordering tie-break all use the id alone. SearchConfiguration turns per-field enable flags and
 * labels into ProductSheetField entries with negative ids.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.enums.application.Strings;
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem;
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType;
import com.talrerel.quadenix.core.model.enums.fields.FieldType;
import com.talrerel.quadenix.core.model.enums.furniture.SearchField;
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d;
import com.talrerel.quadenix.core.model.enums.furniture.FurnitureDescTabs;
import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayMode;
import com.talrerel.quadenix.core.model.enums.prices.TaxMode;
import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;
import com.talrerel.quadenix.core.model.objects.runtime.TranslationChoice;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.util.Pair2;
import app.util.ScaleType;

/**
 * A catalog of the company: its furnitures' names, dimensions, prices and taxes, sorting orders,
 * search settings and photo styles.
 */
public class Catalog implements PhotoableSingle, Comparable<Catalog>, Serializable {
    /**
     * The server id; equals, hashCode and the final tie-break of compareTo use it alone, and
     * getFileableInfo pairs it with the type text.
     */
    public final long id;
    public final String name;
    public final String shortName;
    public final String description;
    public final int companyId;
    public final String currency;
    public final String cartUrl;
    /**
     * Both this and priceDataMode come out as TaxMode.DEFAULT_TAX_MODE when the reader leaves the
     * temp data's values untouched.
     */
    public final TaxMode priceDisplayMode;
    public final TaxMode priceDataMode;
    public final TaxMode ecotaxDataMode;
    public final TaxMode ecomobilierDataMode;
    public final boolean isEcotaxIncludedInPrice;
    public final boolean isEcomobilierIncludedInPrice;
    /** Ecotax and ecomobilier are shown inside the price when the catalog's prices include them. */
    public final PriceDisplayMode ecotaxDisplayMode;
    public final PriceDisplayMode ecomobilierDisplayMode;
    public final BigDecimal vat;
    /** The symbols font (a ttf document), set once the catalog's documents are read. */
    public Document symbolsFont;
    /**
     * Null until setPhoto is called after construction.
     */
    private Photo photo;
    /**
     * One-way flag: setDocumentsFilled raises it and nothing in this class lowers it again.
     */
    private boolean areDocumentsFilled;

    private final List<FurnitureDescTabs.ServerTabs> furnitureDescriptionTabs;
    private final Mode3d visualizationMode;
    private final ScaleType catalogThumbnailPhotoStyle;
    private final ScaleType categoryPhotoStyle;
    private final ScaleType accessoriesPhotoStyle;
    private final ScaleType accessoryCategoriesPhotoStyle;
    private final ScaleType shadesPhotoStyle;
    private final ScaleType shadeCategoriesPhotoStyle;
    private final String xDimensionName;
    private final String yDimensionName;
    private final String zDimensionName;
    /**
     * Ids above zero mark a bound category; zero or a negative value means the home page button
     * has no category (see hasPrimaryBinding).
     */
    private final long primaryCategoryId;
    private final long secondaryCategoryId;
    private final boolean displayDatasheet;
    private final boolean displayExtendedCells;
    /**
     * BigDecimal.ONE unless the reader sets another coefficient in the temp data.
     */
    private final BigDecimal defaultPriceCoefficient;
    private final ParametricConfiguration parametricConfiguration;
    /**
     * The same ItemSorting instance the temp data held, not a copy; CategoryChild.compareTo falls
     * back to it when a child's category sets no sorting of its own.
     */
    private final ItemSorting sorting;
    private final SearchConfiguration searchConfiguration;
    private final MeasurementSystem measurementSystem;
    private final TranslationChoice translationChoice;

    /**
     * Reads each field of t once. furnitureDescriptionTabs is copied into a new list, while
     * sortingTempData is kept as the same instance. Building the search configuration calls
     * Model.instance() for the simple search label, so the model must be available before any
     * catalog is built.
     */
    public Catalog(final CatalogTempData t) {
        this.id = t.id;
        this.name = t.name;
        this.shortName = t.shortName;
        this.description = t.description;
        this.companyId = t.companyId;
        this.currency = t.currency;
        this.cartUrl = t.cartUrl;
        this.priceDisplayMode = t.priceDisplayMode;
        this.priceDataMode = t.priceDataMode;
        this.ecotaxDataMode = t.ecotaxDataMode;
        this.ecomobilierDataMode = t.ecomobilierDataMode;
        this.isEcotaxIncludedInPrice = t.isEcotaxIncludedInPrice;
        this.isEcomobilierIncludedInPrice = t.isEcomobilierIncludedInPrice;
        // With the temp data's default of true both modes become INCLUDED; a value of false from
        // the reader gives NOT_INCLUDED.
        this.ecotaxDisplayMode = t.isEcotaxIncludedInPrice ? PriceDisplayMode.INCLUDED : PriceDisplayMode.NOT_INCLUDED;
        this.ecomobilierDisplayMode =
                t.isEcomobilierIncludedInPrice ? PriceDisplayMode.INCLUDED : PriceDisplayMode.NOT_INCLUDED;
        this.vat = t.vat;
        // Copied so that later additions to the temp data's list do not reach the catalog; the
        // getter still hands out this copy itself, not a read-only view.
        this.furnitureDescriptionTabs = new ArrayList<>(t.furnitureDescriptionTabs);
        this.visualizationMode = t.visualizationMode;
        this.catalogThumbnailPhotoStyle = t.catalogThumbnailPhotoStyle;
        this.categoryPhotoStyle = t.categoryPhotoStyle;
        this.accessoriesPhotoStyle = t.accessoriesPhotoStyle;
        this.accessoryCategoriesPhotoStyle = t.accessoryCategoriesPhotoStyle;
        this.shadesPhotoStyle = t.shadesPhotoStyle;
        this.shadeCategoriesPhotoStyle = t.shadeCategoriesPhotoStyle;
        this.xDimensionName = t.xDimensionName;
        this.yDimensionName = t.yDimensionName;
        this.zDimensionName = t.zDimensionName;
        this.primaryCategoryId = t.primaryCategoryId;
        this.secondaryCategoryId = t.secondaryCategoryId;
        this.displayDatasheet = t.displayDatasheet;
        this.displayExtendedCells = t.displayExtendedCells;
        this.defaultPriceCoefficient = t.defaultPriceCoefficient;
        // The nested temp data passed here is created non-null by CatalogTempData's field
        // initializers, so a reader that fills nothing still gets both configurations.
        this.parametricConfiguration = new ParametricConfiguration(t.parametricTempData);
        this.sorting = t.sortingTempData;
        this.searchConfiguration = new SearchConfiguration(t.searchTempData);
        this.measurementSystem = t.measurementSystem;
        this.translationChoice = t.translationChoice;
    }

    public long getId() { return id; }

    public Mode3d getVisualizationMode() { return visualizationMode; }

    public List<FurnitureDescTabs.ServerTabs> getFurnitureDescriptionTabs() { return furnitureDescriptionTabs; }

    public String currency() { return currency; }

    /** The currency, or an empty text where the catalog has none. */
    public String safeCurrency() { return currency == null ? "" : currency; }

    public Document symbolsFont() { return symbolsFont; }

    public ScaleType catalogThumbnailPhotoStyle() { return catalogThumbnailPhotoStyle; }

    public ScaleType categoryPhotoStyle() { return categoryPhotoStyle; }

    public ScaleType accessoriesPhotoStyle() { return accessoriesPhotoStyle; }

    public ScaleType accessoryCategoriesPhotoStyle() { return accessoryCategoriesPhotoStyle; }

    public ScaleType shadesPhotoStyle() { return shadesPhotoStyle; }

    public ScaleType shadeCategoriesPhotoStyle() { return shadeCategoriesPhotoStyle; }

    public String xDimensionName() { return xDimensionName; }

    public String yDimensionName() { return yDimensionName; }

    public String zDimensionName() { return zDimensionName; }

    /** The category the home page's first button opens. */
    public long primaryBinding() { return primaryCategoryId; }

    /**
     * Example: a primaryCategoryId of 0, the value of an unset long, gives false; 42 gives true.
     */
    public boolean hasPrimaryBinding() { return primaryCategoryId > 0; }

    /** The category the home page's second button opens. */
    public long secondaryBinding() { return secondaryCategoryId; }

    public boolean hasSecondaryBinding() { return secondaryCategoryId > 0; }

    public boolean datasheet() { return displayDatasheet; }

    public boolean extendedCells() { return displayExtendedCells; }

    public BigDecimal priceCoefficient() { return defaultPriceCoefficient; }

    public ParametricConfiguration parametricConfiguration() { return parametricConfiguration; }

    public ItemSorting sorting() { return sorting; }

    public SearchConfiguration searchConfiguration() { return searchConfiguration; }

    public MeasurementSystem measurementSystem() { return measurementSystem; }

    /** The catalog's system, or, when asked, the one the user chose to see dimensions in. */
    public MeasurementSystem measurementSystem(final boolean withUserOverride) {
        // Without the flag the user's choice is ignored; with it, a null override still falls back
        // to the catalog's own system.
        if (withUserOverride) {
            // Read on each call, so a change of the user's choice takes effect without rebuilding
            // the catalog.
            final MeasurementSystem override = Model.instance().measurementSystemOverride();
            if (override != null) {
                return override;
            }
        }
        return measurementSystem;
    }

    public TranslationChoice translationChoice() { return translationChoice; }

    @Override
    public Photo photo() { return photo; }

    @Override
    public void setPhoto(final Photo photo) { this.photo = photo; }

    @Override
    public boolean areDocumentsFilled() { return areDocumentsFilled; }

    @Override
    public void setDocumentsFilled() { areDocumentsFilled = true; }

    /**
     * Pairs a fixed type text with the catalog id, in the same shape Category uses with its own
     * text.
     */
    @Override
    public Pair2<String, Long> getFileableInfo() { return new Pair2<>("catalog", id); }

    /** By name, then id. */
    @Override
    public int compareTo(final Catalog other) {
        // Names compare ignoring case. When either name is null they count as equal, so the order
        // falls to the id. Example: "Beds" with id 9 and "beds" with id 4 give 0 on the name, so
        // id 4 sorts first.
        final int result = name == null || other.name == null ? 0 : name.compareToIgnoreCase(other.name);
        // Since the id breaks every tie, compareTo returns 0 only for equal ids, which matches
        // equals.
        return result != 0 ? result : Long.compare(id, other.id);
    }

    @Override
    public boolean equals(final Object o) {
        // Every field but id is ignored, so two reads of the same catalog with different settings
        // are equal.
        return o instanceof Catalog && ((Catalog) o).id == id;
    }

    @Override
    public int hashCode() { return Long.hashCode(id); }

    /** What the catalog offers to search furnitures by, as the server sets it. */
    public static class SearchTempData implements Serializable {
        /**
         * Each predefined field has an enable flag and the label shown for it; a flag left false
         * disables that field in SearchConfiguration.
         */
        public boolean xSearchEnabled;
        public String xSearchName;
        public boolean ySearchEnabled;
        public String ySearchName;
        public boolean zSearchEnabled;
        public String zSearchName;
        public boolean nameSearchEnabled;
        public String nameSearchName;
        public boolean referenceSearchEnabled;
        public String referenceSearchName;
        public boolean collectionSearchEnabled;
        public String collectionSearchName;
        public boolean providerSearchEnabled;
        public String providerSearchName;
        /**
         * Starts empty; SearchConfiguration keeps this very list object unless it has been set to
         * null.
         */
        public List<ProductSheetField> genericItems = new ArrayList<>();
    }

    /**
     * The fields furnitures of the catalog can be searched by: the simple search, the predefined
     * fields (name, reference, collection, provider, dimensions; disabled unless the catalog
     * enables them) and the catalog's own product sheet fields.
     */
    public static class SearchConfiguration implements Serializable {
        public final ProductSheetField simpleSearch;
        public final ProductSheetField nameItem;
        public final ProductSheetField referenceItem;
        public final ProductSheetField collectionItem;
        public final ProductSheetField providerItem;
        public final ProductSheetField xItem;
        public final ProductSheetField yItem;
        public final ProductSheetField zItem;
        public final List<ProductSheetField> genericItems;

        /**
         * Positions 0 to 7, and therefore ids, are fixed per field. The simple search is always
         * enabled, and its label comes from the application strings rather than from t.
         */
        SearchConfiguration(final SearchTempData t) {
            simpleSearch = predefined(SearchField.SIMPLE_SEARCH, 0, FieldType.TEXT, true,
                    Model.instance().text(Strings.SEARCH_STRING_LABEL));
            nameItem = predefined(SearchField.NAME, 1, FieldType.TEXT, t.nameSearchEnabled, t.nameSearchName);
            referenceItem = predefined(SearchField.REFERENCE, 2, FieldType.TEXT, t.referenceSearchEnabled,
                    t.referenceSearchName);
            collectionItem = predefined(SearchField.COLLECTION, 3, FieldType.TEXT, t.collectionSearchEnabled,
                    t.collectionSearchName);
            providerItem = predefined(SearchField.PROVIDER, 4, FieldType.TEXT, t.providerSearchEnabled,
                    t.providerSearchName);
            xItem = predefined(SearchField.DIMENSION_X, 5, FieldType.NUMERIC, t.xSearchEnabled, t.xSearchName);
            yItem = predefined(SearchField.DIMENSION_Y, 6, FieldType.NUMERIC, t.ySearchEnabled, t.ySearchName);
            zItem = predefined(SearchField.DIMENSION_Z, 7, FieldType.NUMERIC, t.zSearchEnabled, t.zSearchName);
            // A null list is replaced by a new empty one, so isSearchEnabled can call isEmpty
            // without a null check.
            genericItems = t.genericItems == null ? new ArrayList<ProductSheetField>() : t.genericItems;
        }

        /** Predefined fields take negative ids, apart from the server's product sheet fields. */
        private static ProductSheetField predefined(final SearchField field, final int position, final FieldType type,
                                                    final boolean enabled, final String name) {
            final ProductSheetField.ProductSheetFieldTempData data = new ProductSheetField.ProductSheetFieldTempData();
            // Example: position 0 gives id -1 and position 7 gives -8, so the eight predefined
            // fields take ids -1 through -8.
            data.id = -1L - position;
            // A null label becomes empty text.
            data.name = name == null ? "" : name;
            data.position = position;
            data.predefinedSearchField = field;
            data.type = type;
            // A disabled field gets DISABLED whatever its type. Enabled numeric fields (the three
            // dimensions) search by MINMAX, and enabled text fields by CONTAINS.
            data.searchType = !enabled ? FieldSearchType.DISABLED
                    : type == FieldType.NUMERIC ? FieldSearchType.MINMAX : FieldSearchType.CONTAINS;
            return new ProductSheetField(data);
        }

        /** True when any predefined field or product sheet field can be searched. */
        public boolean isSearchEnabled() {
            // The simple search is not counted, so a catalog with no other enabled field and no
            // generic items returns false. Any generic item counts, whatever its own search type.
            return nameItem.searchType().isEnabled || referenceItem.searchType().isEnabled
                    || collectionItem.searchType().isEnabled || providerItem.searchType().isEnabled
                    || xItem.searchType().isEnabled || yItem.searchType().isEnabled || zItem.searchType().isEnabled
                    || !genericItems.isEmpty();
        }
    }

    /** A strongly typed shared repository of temporary data used in {@link Catalog} constructor. */
    public static class CatalogTempData {
        public long id;
        public String name;
        public String shortName;
        public String description;
        public List<FurnitureDescTabs.ServerTabs> furnitureDescriptionTabs = new ArrayList<>();
        public Mode3d visualizationMode;
        public int companyId;
        public ScaleType catalogThumbnailPhotoStyle;
        public ScaleType categoryPhotoStyle;
        public ScaleType accessoriesPhotoStyle;
        public ScaleType accessoryCategoriesPhotoStyle;
        public ScaleType shadesPhotoStyle;
        public ScaleType shadeCategoriesPhotoStyle;
        public String xDimensionName;
        public String yDimensionName;
        public String zDimensionName;
        public String currency;
        public long primaryCategoryId;
        public long secondaryCategoryId;
        public boolean displayDatasheet;
        public boolean displayExtendedCells;
        /**
         * Initializers give the defaults the constructor copies when the reader sets nothing: a
         * coefficient of one, default tax modes, taxes included in price, and empty nested temp
         * data.
         */
        public BigDecimal defaultPriceCoefficient = BigDecimal.ONE;
        public String optionString1;
        public String optionString2;
        public String optionString3;
        public String optionString4;
        public String optionString5;
        public String optionNumber1;
        public String optionNumber2;
        public String optionNumber3;
        public String optionNumber4;
        public String optionNumber5;
        public ParametricConfiguration.ParametricTempData parametricTempData =
                new ParametricConfiguration.ParametricTempData();
        public ItemSorting sortingTempData = new ItemSorting();
        public SearchTempData searchTempData = new SearchTempData();
        public MeasurementSystem measurementSystem;
        public TranslationChoice translationChoice;
        public String cartUrl;
        public TaxMode priceDisplayMode = TaxMode.DEFAULT_TAX_MODE;
        public TaxMode priceDataMode = TaxMode.DEFAULT_TAX_MODE;
        public TaxMode ecotaxDataMode = TaxMode.DEFAULT_TAX_MODE;
        public TaxMode ecomobilierDataMode = TaxMode.DEFAULT_TAX_MODE;
        public boolean isEcotaxIncludedInPrice = true;
        public boolean isEcomobilierIncludedInPrice = true;
        /**
         * Null unless the reader sets it; the catalog copies the reference as is.
         */
        public BigDecimal vat;
    }
}
