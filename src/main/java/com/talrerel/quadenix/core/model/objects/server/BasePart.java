/*
 * Abstract base for catalog parts that can be placed in a configuration, such as accessories and
 * shades. It holds the immutable catalog data read from a PartTempData and the runtime state
 * attached later: photo, documents, option items, categories, tags and the linked Configuration.
 * Until linkTo attaches a configuration, price, catalog, parent and sorting queries return zero,
 * null or empty defaults. Once linked, they delegate to the configuration's price tables and
 * instance lookups. Option selections from the OptionManager are applied on top of the raw name,
 * reference, price and tax values, and fillTempData turns the catalog data back into a
 * PartTempData so subclasses can build copies.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.enums.accessories.AccessoryMirrorAxis;
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayMode;
import com.talrerel.quadenix.core.model.enums.prices.PromoPriceEnabling;
import com.talrerel.quadenix.core.model.enums.prices.TaxMode;
import com.talrerel.quadenix.core.model.enums.prices.UserPriceChoice;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.Optionable;
import com.talrerel.quadenix.core.model.interfaces.Priceable;
import com.talrerel.quadenix.core.model.interfaces.ReferencePatternable;
import com.talrerel.quadenix.core.model.interfaces.Taggable;
import com.talrerel.quadenix.core.model.interfaces.parts.FurniturePart;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation;
import com.talrerel.quadenix.core.model.objects.runtime.ThemeInstance;
import com.talrerel.quadenix.core.model.objects.runtime.options.OptionManager;
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.ReferencePatternChecker;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.ReferencePatternManager;
import com.talrerel.quadenix.core.model.objects.server.parts.categories.PartCategory;

import app.accessories.PriceAccessor;
import app.functional.Function;
import app.util.DateUtils;
import app.util.Pair2;
import app.util.TextUtils2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public abstract class BasePart<
                PART extends BasePart<PART, CATEGORY>,
                CATEGORY extends PartCategory<CATEGORY>>
        implements Serializable,
                FurniturePart,
                Optionable,
                Priceable,
                ReferencePatternable,
                ItemSorting.Sortable,
                Taggable<ServerTag> {
    /**
     * Public and mutable; copyExtraInfoIn carries it to copies, but nothing in this class reads
     * it.
     */
    public boolean hidePricesInLists;
    public final String rawConfigChoice;
    /**
     * Built from rawConfigChoice with TextUtils2.splitToSet. matches uses it to pair parts that
     * share a configuration choice.
     */
    public final Set<String> configChoices;
    /**
     * Public and mutable cache filled in the constructor. getFileableInfo recomputes it only if it
     * has been set back to null.
     */
    public Pair2<String, Long> fileableInfo;
    private final long id;
    public final Long typeId;
    private final String name;
    private final String externalName;
    private final String mirroredName;
    private final int position;
    private final String description;
    private final String categoriesAsString;
    private final List<String> categories;
    private final BigDecimal price;
    private final BigDecimal ecotax;
    private final BigDecimal vat;
    private final String ecomobilierCode;
    private final BigDecimal ecomobilier;
    private final BigDecimal costPrice;
    private final Catalog catalog;
    private final String reference;
    private final String mirroredReference;
    private final String internalReference;
    private final String referencePattern;
    private final ReferencePatternManager referencePatternManager;
    private final String family;
    private final String subFamily;
    private final OptionManager option;
    private final PartInstance relationship;
    private final boolean isVisibleInRecap;
    private final Collection<ServerTag> tags;
    private final Set<CATEGORY> partCategories;
    public final boolean isBusinessItem;
    /**
     * Stays null until the first addOptionItemId call, so optionItemIds() can return null.
     */
    private Set<Long> optionItemIds;
    private boolean areDocumentsFilled;
    private final List<Document> models;
    private Photo photo;
    /**
     * Photo with the horizontal flip parameter added to its URL. It is built lazily by photo() and
     * cleared by setPhoto, so it never outlives the photo it came from.
     */
    private Photo photoWithMirroredUrl;
    /**
     * Configuration the part is currently attached to. While it is null, every price and lookup
     * method falls back to its unlinked default.
     */
    private Configuration linkedConfig;

    /**
     * Sorting order resolved from the linked configuration's catalog. linkTo clears it so a new
     * configuration gets its own order.
     */
    private SortingOrder cachedSorting;

    @SuppressWarnings("unchecked")
    public BasePart(PartTempData tempData) {
        models = new ArrayList<>();
        partCategories = new HashSet<>();
        tags = new HashSet<>();

        option = new OptionManager(this);

        id = tempData.id;
        name = tempData.name;
        externalName = tempData.externalName;
        mirroredName = tempData.mirroredName;
        position = tempData.position;
        description = tempData.description;
        categoriesAsString = tempData.categoriesAsString;
        // Categories are parsed once and stored as a sorted list; categoriesAsString keeps the raw
        // text for fillTempData.
        categories = categoriesAsList(categoriesAsString);
        price = tempData.price;
        ecotax = tempData.ecotax;
        vat = tempData.vat;
        ecomobilierCode = tempData.ecomobilierCode;
        ecomobilier = tempData.ecomobilier;
        costPrice = tempData.costPrice;
        catalog = tempData.catalog;
        reference = tempData.reference;
        mirroredReference = tempData.mirroredReference;
        internalReference = tempData.internalReference;
        referencePattern = tempData.referencePattern;
        // Without a pattern no manager exists, and the reference methods fall back to the plain or
        // mirrored reference.
        if (referencePattern == null) {
            referencePatternManager = null;
        } else {
            referencePatternManager = new ReferencePatternManager(this, referencePattern);
        }
        rawConfigChoice = tempData.configChoice;
        configChoices = TextUtils2.splitToSet(rawConfigChoice);
        family = tempData.family;
        subFamily = tempData.subFamily;
        relationship = tempData.relationship;
        fileableInfo = getFileableInfoInternal();
        typeId = tempData.typeId;
        isBusinessItem = tempData.isBusinessItem;
        isVisibleInRecap = tempData.isVisibleInRecap;
    }

    public abstract boolean isDisplayedInRecapInternal();

    public abstract boolean isDisplayedInRecapIfNotOverridable();

    public abstract PART copy();

    public abstract PART copyWithoutRuntimeInfo(PartInstance relationship);

    public abstract Pair2<String, Long> getFileableInfoInternal();

    /**
     * Copies the runtime state that fillTempData does not carry. Models are replaced, while
     * categories and tags are added onto whatever the target already holds. The option item ids
     * get a fresh set, so the two parts do not share it; the photo objects themselves are shared.
     */
    public void copyExtraInfoIn(BasePart<PART, CATEGORY> part) {
        part.areDocumentsFilled = this.areDocumentsFilled;
        part.models.clear();
        part.models.addAll(this.models);
        part.photo = this.photo;
        part.photoWithMirroredUrl = this.photoWithMirroredUrl;
        if (this.optionItemIds == null) {
            part.optionItemIds = null;
        } else {
            part.optionItemIds = new HashSet<>(this.optionItemIds);
        }
        this.option.copyIn(part.option);
        part.hidePricesInLists = this.hidePricesInLists;
        part.partCategories.addAll(this.partCategories);
        part.tags.addAll(this.tags);
    }

    @Override
    public PartInstance relationship() {
        return relationship;
    }

    public abstract int compareRuntimeInfo(BasePart<?, ?> other);

    /**
     * Base contribution to hashCode is always 0. A subclass whose compareRuntimeInfo can tell
     * parts apart may override it, but parts that compare equal there must return the same value
     * so that equals and hashCode stay consistent.
     */
    public int hashCodeInternal() {
        return 0;
    }

    /**
     * Parts of different types never match. Parts of the same type match when they have the same
     * id, or when both config-choice sets are non-null and DateUtils.containsAny accepts them.
     */
    public final boolean matches(BasePart<?, ?> otherPart) {
        if (otherPart.partType() != partType()) {
            return false;
        }
        return (otherPart.configChoices != null
                        && configChoices != null
                        && DateUtils.containsAny(otherPart.configChoices, configChoices))
                || otherPart.id == this.id;
    }

    /**
     * Visibility is checked layer by layer. The subclass rule comes first; a part without a parent
     * target is then visible; otherwise both the part flag and the target flag must be set.
     * Finally the target must be overridable, or the subclass must allow display when it is not,
     * or the part must have a price. For example, a non-overridable target with a priced part
     * shows the part.
     */
    public final boolean isVisibleInRecap() {
        if (!isDisplayedInRecapInternal()) {
            return false;
        }
        BaseTarget target = parentTarget();
        if (target == null) {
            return true;
        }
        if (!isVisibleInRecap || !target.isVisibleInRecap()) {
            return false;
        }
        return target.overridable() || isDisplayedInRecapIfNotOverridable() || hasPrice();
    }

    @Override
    public <TARGET extends BaseTarget> TARGET parentTarget() {
        Modifiable modifiable = parentModifiable();

        if (modifiable == null) {
            return null;
        }

        return (TARGET) modifiable.targets(modifiableType()).get(relationship.compatibility().targetId);
    }

    public BigDecimal vat() {
        // Passes catalog(), which is the linked configuration's catalog and not the catalog stored
        // at construction, so unlinked parts pass null.
        return ConfigurationPrices.vat(vat, this.option, catalog());
    }

    /**
     * A part with no raw price and no option candidates has no price. If the raw price is null but
     * options exist, the computed price() decides, and a computed zero counts as no price.
     */
    public boolean hasPrice() {
        //noinspection SimplifiableIfStatement
        if (price == null && !option.hasCandidates()) {
            return false;
        }

        //noinspection SimplifiableIfStatement
        if (price == null && price().compareTo(BigDecimal.ZERO) == 0) {
            return false;
        }

        return true;
    }

    public abstract Modifiable.ModifiableType modifiableType();

    /**
     * Falls back to the internal name when no external name was given.
     */
    public String externalName() {
        if (this.externalName != null) {
            return this.externalName;
        }

        return this.name;
    }

    @Override
    public BigDecimal startingEcomobilier() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal startingEcotax() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal startingPrice() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal startingPromoPrice() {
        return BigDecimal.ZERO;
    }

    @Override
    public boolean areDocumentsFilled() {
        return this.areDocumentsFilled;
    }

    @Override
    public void setDocumentsFilled() {
        this.areDocumentsFilled = true;
    }

    @Override
    public long catalogId() {
        return catalog.getId();
    }

    @Override
    public long id() {
        return this.id;
    }

    @Override
    public List<Document> models() {
        return this.models;
    }

    @Override
    public List<Document> models(String language) {
        return Document.documentsFor(this.models, language);
    }

    @Override
    public String name() {
        // The mirrored name is used only when one exists and isMirrored reports a mirror on some
        // axis; the base isMirrored always returns false. The selected options then transform the
        // chosen name.
        String nameResult = this.name;
        if (mirroredName != null && isMirrored(AccessoryMirrorAxis.values())) {
            nameResult = mirroredName;
        }
        return this.option.selected().name(nameResult);
    }

    public String getRawName() {
        return this.name;
    }

    public String getRawMirrorName() {
        return this.mirroredName;
    }

    @Override
    public final List<String> categories() {
        return this.categories;
    }

    @Override
    public String categoriesAsString() {
        return this.categoriesAsString;
    }

    @Override
    public Photo photo() {
        // Mirroring needs the global flag, a photo and the subclass check. The URL gets its
        // parameter with '?' or '&' depending on whether a query already exists: "img.jpg" becomes
        // "img.jpg?flip=h", and "img.jpg?w=10" becomes "img.jpg?w=10&flip=h".
        if (ModelConfiguration.arePartPhotoUrlMirrored && photo != null && isPhotoMirrorNeeded()) {
            if (photoWithMirroredUrl == null) {
                String urlOriginal = photo.url();
                StringBuilder urlMirrored = new StringBuilder(urlOriginal);

                if (urlOriginal.contains("?")) {
                    urlMirrored.append('&');
                } else {
                    urlMirrored.append('?');
                }

                urlMirrored.append("flip=h");
                photoWithMirroredUrl = photo.copyWithUrl(urlMirrored.toString());
            }
            return photoWithMirroredUrl;
        }

        return photo;
    }

    @Override
    public BigDecimal sortingPrice() {
        // Unlinked parts sort as if priced at zero.
        Configuration configuration = this.configuration();

        if (configuration == null) {
            return BigDecimal.ZERO;
        }

        return configuration.prices().parts().price(this);
    }

    @Override
    public int sortingPosition() {
        return position;
    }

    @Override
    public String sortingName() {
        return name();
    }

    @Override
    public String sortingFamily() {
        // Empty string instead of null, so family comparisons in sorting do not meet null.
        return family != null ? family : "";
    }

    public abstract SortingOrder sortingOrder(ItemSorting itemSorting);

    /**
     * Resolved lazily from the linked configuration's catalog sorting and cached. Unlinked parts
     * use NAME_ASC without caching it, so a later link still resolves the real order.
     */
    private SortingOrder sortingOrderInternal() {
        if (cachedSorting == null && linkedConfig != null) {
            cachedSorting = sortingOrder(linkedConfig.requireCatalog().sorting());
        }

        return cachedSorting != null ? cachedSorting : SortingOrder.NAME_ASC;
    }

    @Override
    public String subtitle() {
        // Only shades get a subtitle. Family display takes precedence over reference display, and
        // an empty reference yields null rather than an empty line.
        if (this.partType().equals(ConfigurationPartType.shade)) {
            if (ModelConfiguration.areShadeFamilyDisplayedInChoosers) {
                return this.family();
            } else if (ModelConfiguration.areShadeReferenceDisplayedInChoosers) {
                String reference = this.reference();
                return reference.isEmpty() ? null : reference;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public String description() {
        return this.description;
    }

    @Override
    public String nameWithCategories() {
        // Only the first category returned by the set's iterator is used. HashSet order is
        // unspecified, so with several categories the prefix is not predictable.
        StringBuilder builder = new StringBuilder(20);
        if (!this.partCategories.isEmpty()) {
            builder.append(partCategories.iterator().next().name);
            builder.append(" - ");
        }
        builder.append(name());
        return builder.toString();
    }

    @Override
    public BigDecimal price() {
        // Prices come from the linked configuration's part price table, which can apply options,
        // taxes and display modes; the raw price field is read through rawPrice.
        if (linkedConfig == null) {
            return BigDecimal.ZERO;
        }

        return linkedConfig.prices().parts().price(this);
    }

    @Override
    public String priceAsString() {
        if (linkedConfig == null) {
            return null;
        }

        return linkedConfig.prices().parts().priceAsString(this);
    }

    public final String priceAsStringForList() {
        if (linkedConfig == null) {
            return null;
        }

        return linkedConfig.prices().parts().priceAsStringForList(this);
    }

    public final BigDecimal priceForList() {
        if (linkedConfig == null) {
            return BigDecimal.ZERO;
        }

        return linkedConfig.prices().parts().priceForList(this);
    }

    @Override
    public BigDecimal ecomobilier() {
        if (linkedConfig == null) {
            return BigDecimal.ZERO;
        }

        return linkedConfig.prices().parts().ecomobilier(this);
    }

    @Override
    public BigDecimal ecotax() {
        if (linkedConfig == null) {
            return BigDecimal.ZERO;
        }

        return linkedConfig.prices().parts().ecotax(this);
    }

    @Override
    public String ecotaxAsString() {
        if (linkedConfig == null) {
            return null;
        }

        return linkedConfig.prices().parts().ecotaxAsString(this);
    }

    @Override
    public String reference() {
        // Default reference applies option item references, the mirrored mention and the reference
        // pattern.
        return reference(true, true, true);
    }

    @Override
    public boolean hasReferencePattern() {
        return referencePatternManager != null;
    }

    @Override
    public String reference(boolean usePattern, ReferencePatternChecker checker) {
        return reference(true, true, usePattern, checker);
    }

    @Override
    public String reference(boolean takeIntoAccountOptionItemsReferences, boolean displayIfHorizontallyInvertedMention, boolean usePattern) {
        return reference(takeIntoAccountOptionItemsReferences, displayIfHorizontallyInvertedMention, usePattern, null);
    }

    /**
     * A reference pattern, when requested and present, replaces all other logic, including the
     * mirrored reference and option references. Otherwise the mirrored reference is chosen only if
     * mirroring display is requested, a mirrored reference exists and the part reports itself
     * mirrored. The selected options may then rewrite the result.
     */
    private String reference(
            boolean takeIntoAccountOptionItemsReferences,
            boolean displayIfHorizontallyInvertedMention,
            boolean usePattern,
            ReferencePatternChecker checker) {

        if (usePattern && referencePatternManager != null) {
            return referencePatternManager.reference(checker);
        }

        String ref;

        if (displayIfHorizontallyInvertedMention
                && mirroredReference != null
                && isMirrored(AccessoryMirrorAxis.values())) {
            ref = this.mirroredReference;
        } else {
            ref = this.reference;
        }

        return takeIntoAccountOptionItemsReferences ? this.option.selected().reference(ref) : ref;
    }

    public String getRawReference() {
        return this.reference;
    }

    public String getRawMirroredReference() {
        return this.mirroredReference;
    }

    public String getRawReferencePattern() {
        return this.referencePattern;
    }

    @Override
    public String internalReference() {
        return this.internalReference;
    }

    @Override
    public final Pair2<String, Long> getFileableInfo() {
        if (this.fileableInfo == null) {
            this.fileableInfo = getFileableInfoInternal();
        }

        return this.fileableInfo;
    }

    public final String family() {
        return this.family;
    }

    public final String subFamily() {
        return this.subFamily;
    }

    /**
     * Base parts are never mirrored; subclasses that can be flipped override this, which also
     * activates mirroredName and mirroredReference.
     */
    @Override
    public boolean isMirrored(AccessoryMirrorAxis... axes) {
        return false;
    }

    public abstract boolean isPhotoMirrorNeeded();

    @Override
    public Catalog catalog() {
        return linkedConfig == null ? null : linkedConfig.catalog();
    }

    @Override
    public Configuration configuration() {
        return linkedConfig;
    }

    @Override
    public Furniture linkedFurniture() {
        return linkedConfig == null ? null : linkedConfig.furniture();
    }

    @Override
    public boolean isInConfiguration() {
        // Being linked is not enough; the configuration must also contain this part instance.
        return linkedConfig != null && linkedConfig.containsPartInstance(this);
    }

    @Override
    public Modifiable parentModifiable() {
        // The parent id comes from the relationship location and is resolved only when a
        // configuration is linked.
        Long parentId = parentIdWithConfig();
        if (parentId == null) {
            return null;
        }
        return configuration().modifiableForInstanceId(parentId, false);
    }

    @Override
    public Optionable parentOptionable() {
        Long parentId = parentIdWithConfig();
        if (parentId == null) {
            return null;
        }
        // -1 designates the furniture itself as parent
        if (parentId.longValue() == -1L) {
            return configuration().furniture();
        }
        return configuration().accessoryForInstanceId(parentId);
    }

    @Override
    public void linkTo(Configuration configuration) {
        // Clearing the cached sorting order makes the next comparison resolve it from the new
        // configuration's catalog.
        this.linkedConfig = configuration;
        this.cachedSorting = null;
    }

    private Long parentIdWithConfig() {
        if (configuration() == null) {
            return null;
        }

        return relationship.location().parentId;
    }

    @Override
    public BigDecimal costPrice() {
        if (linkedConfig == null) {
            return BigDecimal.ZERO;
        }

        return linkedConfig.prices().parts().costPrice(this);
    }

    public final Set<CATEGORY> partCategories() {
        return this.partCategories;
    }

    /**
     * Produces one root-first name path per assigned category. For a leaf "Handles" under "Metal"
     * under "Hardware", the walk collects Handles, Metal, Hardware, and the reversed loop yields
     * [Hardware, Metal, Handles].
     */
    public final List<List<String>> partCategoriesPaths() {
        if (this.partCategories.isEmpty()) {
            return Collections.emptyList();
        }

        List<List<String>> paths = new ArrayList<>(this.partCategories.size());

        for (CATEGORY partCategory : this.partCategories) {

            List<CATEGORY> parentCategories = new ArrayList<>();
            addPartCategoryParent(parentCategories, partCategory);

            List<String> names = new ArrayList<>(parentCategories.size());

            for (int i = parentCategories.size() - 1; i >= 0; i--) {
                names.add(parentCategories.get(i).name);
            }

            paths.add(names);
        }

        return paths;
    }

    /**
     * Recursive walk from a category up to its root, adding the category first and each parent
     * after it. Depth equals the height of the category tree.
     */
    private void addPartCategoryParent(Collection<CATEGORY> parentCategories, CATEGORY category) {
        parentCategories.add(category);
        if (category.parent != null) {
            addPartCategoryParent(parentCategories, category.parent);
        }
    }

    /**
     * Because the result is a set, ancestors shared by several categories appear once.
     */
    public final Set<CATEGORY> partCategoriesWithAllParents() {
        Set<CATEGORY> allParents = new HashSet<>();

        for (CATEGORY partCategory : partCategories) {
            addPartCategoryParent(allParents, partCategory);
        }

        return allParents;
    }

    @Override
    public Set<Optionable> optionablesInConfig() {
        // Unlinked parts see no optionables, so option logic has nothing to combine with.
        if (linkedConfig != null) {
            return linkedConfig.currentOptionables();
        }
        return Collections.emptySet();
    }

    @Override
    public OptionManager optionManager() {
        return option;
    }

    @Override
    public ConfigurationPartType optionableType() {
        return partType();
    }

    @Override
    public Set<Long> optionItemIds() {
        return optionItemIds;
    }

    @Override
    public void addOptionItemId(long id) {
        // The set is created on first use, which keeps parts that never carry option items at
        // null.
        if (optionItemIds == null) {
            optionItemIds = new HashSet<>();
        }

        optionItemIds.add(id);
    }

    @Override
    public BigDecimal crossedOutPrice() {
        return (BigDecimal)
                withPriceDisplayMode(
                        null,
                        null,
                        null,
                        null,
                        PromoPriceEnabling.DISABLED,
                        PriceAccessor.selectorDefault);
    }

    @Override
    public <RETURN> RETURN withPriceDisplayMode(
            final TaxMode sourceTax,
            final PriceDisplayMode defaultMode,
            final PriceDisplayMode mode,
            final UserPriceChoice sourcePriceChoice,
            final PromoPriceEnabling promoPriceEnabling,
            Function<Priceable, RETURN> priceableConsumer) {
        // When linked, the configuration's prices apply the requested tax and display modes around
        // the callback. Unlinked parts call the callback directly with no mode applied.
        if (linkedConfig != null) {
            return linkedConfig.prices().withPriceDisplayMode(
                                    sourceTax,
                                    defaultMode,
                                    mode,
                                    sourcePriceChoice,
                                    promoPriceEnabling,
                                    this,
                                    priceableConsumer);
        }

        return priceableConsumer.call(this);
    }

    @Override
    public String ecomobilierCode() {
        return option.selected().ecomobilierCode(ecomobilierCode);
    }

    @Override
    public BigDecimal rawPrice(final boolean withPromoPrice) {
        // A promo price from the selected options wins when requested and present; otherwise the
        // options transform the raw catalog price. For example, with withPromoPrice false, the
        // promo is ignored even if one exists.
        final BigDecimal promoPrice = withPromoPrice ? option.selected().promoPrice() : null;
        return promoPrice == null ? option.selected().price(price) : promoPrice;
    }

    public BigDecimal priceForPreparation() {
        // Reads the linked configuration's price table directly, so it is meant for linked parts.
        return linkedConfig.prices().parts().priceForPreparation(this);
    }

    public BigDecimal rawCostPrice() {
        return optionManager().selected().costPrice(costPrice);
    }

    public BigDecimal rawEcomobilier() {
        return optionManager().selected().ecomobilier(ecomobilier);
    }

    public BigDecimal rawEcotax() {
        return optionManager().selected().ecotax(ecotax);
    }

    @Override
    public boolean hasPromoPrice() {
        return option.selected().promoPrice() != null;
    }

    @Override
    public boolean hasCrossedOutPrice() {
        // A crossed-out price needs both a promo price and a non-null regular price to cross out.
        return hasPromoPrice() && rawPrice(false) != null;
    }

    @Override
    public ParametricInformation parametricInformation() {
        return linkedConfig != null && linkedConfig.hasParametricInformation()
                ? linkedConfig.parametricInformation()
                : null;
    }

    public boolean isRemovable(final boolean isInToolbar) {
        // Accessories are removable only when linked, placed at a removable parent location, and,
        // in the toolbar case, not at a modular location while the 3D toolbar is in use. Shades
        // are never removable, and any other part type throws.
        switch (partType()) {
            case accessory:
                final Accessory accessory = (Accessory) this;
                final Configuration configuration = configuration();
                final AssemblyLocation parentLocation = accessory.parentLocation();
                return configuration != null
                        && parentLocation != null
                        && parentLocation.isRemovable()
                        && (!isInToolbar
                                || !Model.controller().isUsing3DToolbar(configuration)
                                || !parentLocation.isModularLocation(accessory));
            case shade:
                return false;
            default:
                throw new IllegalStateException("Unsupported part type " + partType());
        }
    }

    @Override
    public void setPhoto(Photo photo) {
        // Dropping the cached mirrored photo forces photo() to rebuild it from the new URL.
        this.photo = photo;
        this.photoWithMirroredUrl = null;
    }

    /**
     * Writes the catalog data back into a PartTempData, the inverse of the constructor. Runtime
     * state such as photos, documents and options is handled separately by copyExtraInfoIn.
     */
    public final void fillTempData(PartTempData tempData) {
        fillTempData(tempData, relationship);
    }

    /**
     * The relationship parameter lets a copy keep this part's catalog data while being attached to
     * a different part instance.
     */
    public final void fillTempData(PartTempData tempData, PartInstance relationship) {
        tempData.id = id;
        tempData.typeId = typeId;
        tempData.name = name;
        tempData.externalName = externalName;
        tempData.mirroredName = mirroredName;
        tempData.description = description;
        tempData.categoriesAsString = categoriesAsString;
        tempData.price = price;
        tempData.ecotax = ecotax;
        tempData.vat = vat;
        tempData.ecomobilierCode = ecomobilierCode;
        tempData.ecomobilier = ecomobilier;
        tempData.costPrice = costPrice;
        tempData.catalog = catalog;
        tempData.reference = reference;
        tempData.mirroredReference = mirroredReference;
        tempData.internalReference = internalReference;
        tempData.referencePattern = referencePattern;
        tempData.configChoice = rawConfigChoice;
        tempData.family = family;
        tempData.subFamily = subFamily;
        tempData.relationship = relationship;
        tempData.isBusinessItem = isBusinessItem;
        tempData.isVisibleInRecap = isVisibleInRecap;
        tempData.position = position;
    }

    @Override
    public FurnitureVariant furnitureVariant() {
        return linkedConfig == null ? null : linkedConfig.furniture().currentVariant();
    }

    @Override
    public ThemeInstance themeInstance() {
        return linkedConfig == null ? null : linkedConfig.themeInstance();
    }

    @Override
    public int compareTo(FurniturePart o) {
        if (o.getClass() != this.getClass()) {
            return -1;
        } else if (o == this) {
            return 0;
        }
        final BasePart<?, ?> part = (BasePart<?, ?>) o;
        int result = DateUtils.compareNullable(this.id, part.id);

        if (result == 0) {
            if (DateUtils.compareNullable(relationship, part.relationship) == 0) {
                return compareRuntimeInfo(part);
            }
        } else {
            int sortingResult = result;
            if (configuration() != null) {
                sortingResult =
                        ItemSorting.compare(
                                this, part, this.sortingOrderInternal());
            }
            if (sortingResult != 0) {
                return sortingResult;
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BasePart<?, ?>)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        final BasePart<?, ?> part = (BasePart<?, ?>) o;

        if (part.id != this.id) {
            return false;
        }

        if (!DateUtils.equalsNullable(part.relationship, this.relationship)) {
            return false;
        }

        return (compareRuntimeInfo(part) == 0);
    }

    @Override
    public int hashCode() {
        // Hashes the same id and relationship that equals checks, plus the subclass hash
        // contribution.
        return DateUtils.combineHash(
                DateUtils.combineHash(DateUtils.combineHash(0, this.id), relationship), hashCodeInternal());
    }

    @Override
    public final Collection<ServerTag> tags() {
        return this.tags;
    }

    @Override
    public String toString() {
        // Uses the plain or mirrored reference without options or pattern, so the text does not
        // depend on option selection.
        return id() + "_" + name() + "_" + reference(false, true, false);
    }

    @Override
    public List<Shade> shadesOnItem() {
        // Only accessories carry shades, looked up by their relationship instance id; any other
        // type, or a missing entry, gives an empty list.
        if (linkedConfig == null) {
            return Collections.emptyList();
        }

        List<Shade> list = null;

        if (this.partType().equals(ConfigurationPartType.accessory)) {
            list = linkedConfig.shadesByParentId().get(this.relationship.id());
        }

        return list == null ? Collections.emptyList() : list;
    }

    /**
     * Mutable carrier between loading code and the constructor, and back again through
     * fillTempData. Name, description, reference and internal reference default to empty strings;
     * the other reference-type fields default to null.
     */
    public static class PartTempData {
        public long id;
        public Long typeId;
        public String name = "";
        public String externalName;
        public String mirroredName;
        public int position;
        public String description = "";
        public String categoriesAsString;
        public BigDecimal price;
        public BigDecimal ecotax;
        public BigDecimal vat;
        public String ecomobilierCode;
        public BigDecimal ecomobilier;
        public BigDecimal costPrice;
        public Catalog catalog;
        public String reference = "";
        public String mirroredReference;
        public String internalReference = "";
        public String referencePattern;
        public String configChoice;
        public String family;
        public String subFamily;
        public PartInstance relationship;
        public boolean isBusinessItem;
        public boolean isVisibleInRecap;
    }

    /**
     * Splits on ';' and passes each piece through TextUtils2.splitToSet, then sorts the combined
     * list. A null input gives an empty list, and since the result is a list, a value produced by
     * two pieces appears twice.
     */
    public static List<String> categoriesAsList(String categoriesAsString) {
        List<String> categories = new ArrayList<>();
        if (categoriesAsString != null) {
            String[] categ = categoriesAsString.split(";");

            for (String item : categ) {
                categories.addAll(TextUtils2.splitToSet(item));
            }
        }
        Collections.sort(categories);
        return categories;
    }
}
