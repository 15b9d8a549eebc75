/*
 * Holds one catalog furniture item, built from a mutable FurnitureTempData bag whose values the
 * constructor copies into mostly final fields, rewriting the default configuration id to this
 * item's reference and catalog on the way. Prices, ecotax and ecomobilier come from
 * FurniturePrices while the item is unlinked, and from the configuration's prices once linkTo has
 * attached one; shades, zones, modules and themes also come from that configuration. The selected
 * option in the OptionManager overrides the name, url, reference and raw prices. Variants are
 * added one by one, and a pending id or the default variant picks the current one. Accessory
 * config, shade config and the highlight flag are computed on first use and then cached.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.application.Model;
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration;
import com.talrerel.quadenix.core.model.enums.Dimension;
import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.enums.accessories.AccessoryMirrorAxis;
import com.talrerel.quadenix.core.model.enums.application.Strings;
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem;
import com.talrerel.quadenix.core.model.enums.category_child.ChildType;
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.quadenix.core.model.enums.furniture.CollisionStatus;
import com.talrerel.quadenix.core.model.enums.furniture.DimensionsMode;
import com.talrerel.quadenix.core.model.enums.furniture.FurnitureDescTabs;
import com.talrerel.quadenix.core.model.enums.furniture.ShadeConfig;
import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayMode;
import com.talrerel.quadenix.core.model.enums.prices.PromoPriceEnabling;
import com.talrerel.quadenix.core.model.enums.prices.TaxMode;
import com.talrerel.quadenix.core.model.enums.prices.UserPriceChoice;
import com.talrerel.quadenix.core.model.interfaces.Collectionable;
import com.talrerel.quadenix.core.model.interfaces.Modifiable;
import com.talrerel.quadenix.core.model.interfaces.Optionable;
import com.talrerel.quadenix.core.model.interfaces.Priceable;
import com.talrerel.quadenix.core.model.interfaces.ReferencePatternable;
import com.talrerel.quadenix.core.model.interfaces.Taggable;
import com.talrerel.quadenix.core.model.interfaces.TargetOverrider;
import com.talrerel.quadenix.core.model.interfaces.WebArable;
import com.talrerel.quadenix.core.model.interfaces.Weightable;
import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableMultiple;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation;
import com.talrerel.quadenix.core.model.objects.runtime.ThemeInstance;
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ModuleManager;
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.ConfigurationConverter;
import com.talrerel.quadenix.core.model.objects.runtime.configurationconverter.SplittedConfigurationId;
import com.talrerel.quadenix.core.model.objects.runtime.options.OptionManager;
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices;
import com.talrerel.quadenix.core.model.objects.runtime.price.FurniturePrices;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.ReferencePatternChecker;
import com.talrerel.quadenix.core.model.objects.runtime.reference.pattern.ReferencePatternManager;
import com.talrerel.quadenix.core.model.objects.server.types.ServerProductType;

import app.accessories.PriceAccessorExtended;

import coroutines.ExceptionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import app.flooring.ProductType;

import app.util.DateUtils;
import app.util.Pair2;
import app.util.TextUtils2;

import app.functional.Function;

import util.AppUtils;

/**
 * Besides the final fields set in the constructor, the mutable state is the variants, the linked
 * configuration, the collection, the server type, the option item ids, the documents flag and
 * three lazy caches; copy() has to carry each of these over by hand.
 */
public class Furniture extends CategoryChild
		implements Collectionable,
				Optionable,
				PhotoableMultiple,
				Priceable,
				ReferencePatternable,
				Taggable<ServerTag>,
				WebArable,
				Weightable,
				TargetOverrider {
	/**
	 * Bound to this instance; the value from option.selected() is read by name(), url(),
	 * reference, ecomobilierCode() and every raw price, and copy() moves the options to the new
	 * item through copyIn.
	 */
	private final OptionManager option = new OptionManager(this);

	private final List<FurnitureDynamicField> dynamicFields = new ArrayList<>();
	private final List<FurnitureVariant> availableVariants = new ArrayList<>();
	/**
	 * Keyed by modifiable type and id; copy() puts the same override objects into the new map, so
	 * the two items share them.
	 */
	private final Map<Pair2<Modifiable.ModifiableType, Long>, BaseTargetOverride>
			targetOverrides = new HashMap<>();
	private final List<Photo> photos = new ArrayList<>();
	private final List<Document> webArFiles = new ArrayList<>();
	private final Collection<ServerTag> tags = new HashSet<>();
	public final List<Video> videos = new ArrayList<>();
	private final String externalName;
	private final String reference;
	private final String internalReference;
	private final String referencePattern;
	private final String shortDescription;
	private final String description;
	public final String commercialDescription;
	public final String technicalDescription;
	public final String productAdvantages;
	private final String url;
	private final int commentsNumber;
	private final float popularity;
	public final Long structureId;
	public final Long predefinedProjectId;
	private final Long dressingId;
	private final Long defaultThemeId;
	private final Long defaultShadeCategoryId;
	private final Long assemblyId;
	private final BigDecimal price;
	private final BigDecimal ecotax;
	private final BigDecimal vat;
	private final String ecomobilierCode;
	private final BigDecimal ecomobilier;
	private final BigDecimal costPrice;
	private final BigDecimal startingPrice;
	private final BigDecimal startingEcomobilier;
	private final BigDecimal startingEcotax;
	private final BigDecimal startingPromoPrice;
	private final String symbols;
	private final BigDecimal x;
	private final BigDecimal y;
	private final BigDecimal z;
	private final BigDecimal xOverall;
	private final BigDecimal yOverall;
	private final BigDecimal zOverall;
	private final BigDecimal leftExcess;
	private final BigDecimal frontExcess;
	private final BigDecimal upExcess;
	public final BigDecimal diameter;
	public final BigDecimal volume;
	private final BigDecimal weight;
	public final BigDecimal maxLoad;
	private final String size;
	private final String materials;
	private final String color;
	private final String providerName;
	private final String family;
	private final String subfamily;
	private final Integer parcelCount;
	private final ParametricConfiguration parametricConfiguration;
	private final VolumeCheckerWorkspace volumeCheckerWorkspace;
	private final ProductType typeFromClassifier;
	private final Long typeId;
	private final CollisionStatus collisionStatus;
	/**
	 * Server-side price display flag; displayPrice reads it only when the user's price choice is
	 * not enabled.
	 */
	private final boolean originalDisplayPrice;
	private final boolean isRoom;
	private final boolean isDisplayable;
	public final boolean overrideLocationRenaming;
	public final boolean overrideZoneRenaming;
	public final boolean displayThemes;
	private final boolean isModular;
	public final boolean isBuyable;
	public final boolean isForcingPOIUsage;
	public final boolean isForcingPOIUsageServerValue;
	private final Long highlightStartDate;
	private final Long highlightEndDate;
	public final DimensionsMode dimensionsMode;
	/**
	 * May differ from the value in the temp data, because the constructor adapts it; it is null
	 * when the adaptation threw.
	 */
	public final String defaultConfigId;
	public final String rawThemeConfigTarget;
	/**
	 * Parsed once from rawThemeConfigTarget by TextUtils2.splitToSet; copy() passes on the raw
	 * string so that the copy parses it again.
	 */
	public final Set<String> themeConfigTargets;
	/**
	 * Fixed at construction: true only when there is no predefined project and the item is not a
	 * room.
	 */
	public final boolean canBeAddedToCart;
	/**
	 * Stays null until the first addOptionItemId call, and optionItemIds() returns that null, so
	 * callers must check for it.
	 */
	private Set<Long> optionItemIds;
	/**
	 * Built in the constructor as a placeholder that holds only the collection id, until
	 * setCollection replaces it.
	 */
	private FCollection collection;
	private FurnitureVariant defaultVariant;
	private FurnitureVariant currentVariant;
	/**
	 * An id chosen before its variant has arrived; addVariant makes that variant current and
	 * clears this once a variant with the same id is added.
	 */
	private Long pendingVariantId;
	/**
	 * Lazy cache filled by accessoryConfig(); copy() hands the cached value to the new item.
	 */
	private AccessoryConfig accessoryConfig;
	private ShadeConfig shadeConfig;
	private ServerProductType type;
	/**
	 * Null while unlinked; while set, pricing, options, shades, zones, modules and the theme
	 * instance are read from this configuration instead of from the item's own fields.
	 */
	private Configuration linkedConfig;
	/**
	 * Boxed so that null means not yet computed; once set it never changes, even after the
	 * highlight window has passed.
	 */
	private Boolean isHighlighted;
	private boolean areDocumentsFilled;
	/**
	 * Null when the temp data has no reference pattern, which makes hasReferencePattern false and
	 * the reference methods skip the pattern.
	 */
	private final ReferencePatternManager referencePatternManager;

	/**
	 * @param data Properties of {@link Furniture} that will be read and copied.
	 */
	public Furniture(FurnitureTempData data) {
		// catalog() has to work once the super constructor returns, because the default
		// configuration id block below calls catalog().getId().
		super(ChildType.FURNITURE, data);
		externalName = data.externalName;
		reference = data.reference;
		// The manager receives this instance while the rest of the fields are still unassigned.
		referencePatternManager =
				data.referencePattern == null ? null : new ReferencePatternManager(this, data.referencePattern);
		internalReference = data.internalReference;
		referencePattern = data.referencePattern;
		shortDescription = data.shortDescription;
		description = data.description;
		commercialDescription = data.commercialDescription;
		technicalDescription = data.technicalDescription;
		productAdvantages = data.productAdvantages;
		url = data.url;
		commentsNumber = data.commentsNumber;
		popularity = data.popularity;
		structureId = data.structureId;
		predefinedProjectId = data.predefinedProjectId;
		dressingId = data.dressingId;
		defaultThemeId = data.defaultThemeId;
		defaultShadeCategoryId = data.defaultShadeCategoryId;
		assemblyId = data.assemblyId;
		// Only the id is filled in; every other collection property keeps its CollectionTempData
		// default until setCollection supplies a full collection.
		if (data.collectionId != null) {
			final FCollection.CollectionTempData collectionData =
					new FCollection.CollectionTempData();
			collectionData.id = data.collectionId;
			collection = new FCollection(collectionData);
		} else {
			collection = null;
		}
		price = data.price;
		ecotax = data.ecotax;
		vat = data.vat;
		ecomobilierCode = data.ecomobilierCode;
		ecomobilier = data.ecomobilier;
		costPrice = data.costPrice;
		startingPrice = data.startingPrice;
		startingEcomobilier = data.startingEcomobilier;
		startingEcotax = data.startingEcotax;
		startingPromoPrice = data.startingPromoPrice;
		symbols = data.symbols;
		x = data.x;
		y = data.y;
		z = data.z;
		xOverall = data.xOverall;
		yOverall = data.yOverall;
		zOverall = data.zOverall;
		leftExcess = data.leftExcess;
		frontExcess = data.frontExcess;
		upExcess = data.upExcess;
		diameter = data.diameter;
		volume = data.volume;
		weight = data.weight;
		maxLoad = data.maxLoad;
		size = data.size;
		materials = data.materials;
		color = data.color;
		providerName = data.providerName;
		family = data.family;
		subfamily = data.subfamily;
		parcelCount = data.parcelCount;
		// Always built, even from a temp data that was never filled, because the temp data creates
		// both nested objects itself.
		parametricConfiguration = new ParametricConfiguration(data.parametricTempData, data.catalog);
		volumeCheckerWorkspace = new VolumeCheckerWorkspace(data.volumeCheckerTempData);
		typeFromClassifier = data.typeFromClassifier;
		typeId = data.typeId;
		collisionStatus = data.collisionStatus;
		originalDisplayPrice = data.displayPrice;
		isRoom = data.isRoom;
		isDisplayable = data.isDisplayable;
		overrideLocationRenaming = data.overrideLocationRenaming;
		overrideZoneRenaming = data.overrideZoneRenaming;
		displayThemes = data.displayThemes;
		isModular = data.isModular;
		isBuyable = data.isBuyable;
		isForcingPOIUsage = data.isForcingPOIUsage;
		isForcingPOIUsageServerValue = data.isForcingPOIUsageServerValue;
		highlightStartDate = data.highlightStartDate;
		highlightEndDate = data.highlightEndDate;
		dimensionsMode = data.dimensionsMode;

		// Adapts the default configuration id to this furniture's reference and catalog
		String defaultConfigId = data.defaultConfigId;
		if (defaultConfigId != null) {
			try {
				// Reads the catalog id and the product reference that the configuration id was
				// written for; the catalog id may be null.
				Pair2<Long, String> products = ConfigurationConverter.readProductCatalogAndReference(defaultConfigId);
				Long editFurnitureCatalogId = products.first;
				String editFurniturereference = products.second;
				// Pattern.quote makes any regex characters in the old reference match literally.
				// Only the first match is replaced; for example, an id written for reference A1,
				// read by an item whose internal reference is B2, gets its first A1 changed to B2.
				if (!editFurniturereference.equals(internalReference)) {
					defaultConfigId = defaultConfigId.replaceFirst(
							Pattern.quote(editFurniturereference), internalReference
					);
				}
				if (editFurnitureCatalogId != null) {
					long currentCatalogId = catalog().getId();
					// currentCatalogId is a primitive long, so the Long on the other side is
					// unboxed and the two are compared by value. When they differ, the first
					// catalog tag built for the old id is swapped for the tag built for the
					// current catalog.
					if (currentCatalogId != editFurnitureCatalogId) {
						String editFurnitureCatalogIdTag =
								SplittedConfigurationId.buildCatalogIdTag(editFurnitureCatalogId);
						String currentCatalogIdTag =
								SplittedConfigurationId.buildCatalogIdTag(currentCatalogId);
						defaultConfigId = defaultConfigId.replaceFirst(
								Pattern.quote(editFurnitureCatalogIdTag), currentCatalogIdTag
						);
					}
				}
			}
			// Malformed ;(
			catch (final Exception ignored) {
				// Any exception in the block, from parsing or from a null reference, leaves the
				// item with no default configuration.
				defaultConfigId = null;
			}
		}
		this.defaultConfigId = defaultConfigId;
		rawThemeConfigTarget = data.themeConfigTarget;
		themeConfigTargets = TextUtils2.splitToSet(rawThemeConfigTarget);
		canBeAddedToCart = predefinedProjectId == null && !isRoom;
	}

	/**
	 * Works out the index of the first album photo: 1 when the catalog's description tabs include
	 * PRESENTATION, otherwise 0. It returns -1 when that index is past the end of the photo list.
	 * For example, with PRESENTATION and a single photo, start 1 is not below size 1, so the item
	 * has no album.
	 */
	private int albumStart() {
		final int start =
				catalog().getFurnitureDescriptionTabs().contains(FurnitureDescTabs.ServerTabs.PRESENTATION) ? 1 : 0;
		return start >= photos.size() ? -1 : start;
	}

	/**
	 * Covers the nine dimensions stored on the item, and the value it returns may be null. Any
	 * other Dimension throws IllegalArgumentException, and that exception reaches the callers of
	 * getDimension and getDimensionAsString.
	 */
	private BigDecimal getRawDimension(final Dimension dimension) {
		switch (dimension) {
			case X:
				return x;

			case Y:
				return y;

			case Z:
				return z;

			case X_OVERALL:
				return xOverall;

			case Y_OVERALL:
				return yOverall;

			case Z_OVERALL:
				return zOverall;

			case LEFT_EXCESS:
				return leftExcess;

			case FRONT_EXCESS:
				return frontExcess;

			case UP_EXCESS:
				return upExcess;

			default:
				throw new IllegalArgumentException("Dimension " + dimension + " is not available on " + this);
		}
	}

	/**
	 * Returns null when the list has no photo at index i; otherwise it returns the path or URL
	 * that Model.files() resolves for that photo's document.
	 */
	private String photoAt(final int i) {
		return photos.size() > i ? Model.files().filePathOrUrl(photos.get(i).asDocument()) : null;
	}

	/**
	 * Cached only once the controller returns a non-null value; a null answer makes the next call
	 * ask the controller again.
	 */
	public AccessoryConfig accessoryConfig() {
		if (accessoryConfig == null) {
			accessoryConfig = Model.controller().accessoryConfigFor(id(), assemblyId);
		}
		return accessoryConfig;
	}

	@Override
	public void addOptionItemId(final long id) {
		// Created on first use; because it is a HashSet, adding the same id twice keeps a single
		// entry.
		if (optionItemIds == null) {
			optionItemIds = new HashSet<>();
		}
		optionItemIds.add(id);
	}

	/**
	 * The list is sorted again after every add, and adding the same variant twice stores it twice.
	 * A matching pending id always wins: if the default variant arrives first it becomes current,
	 * and the pending variant replaces it when it is added later. If the pending variant arrives
	 * first, the default variant no longer takes over, because currentVariant is already set.
	 */
	public void addVariant(final FurnitureVariant variant) {
		this.availableVariants.add(variant);
		Collections.sort(availableVariants);
		if (pendingVariantId != null && pendingVariantId == variant.id()) {
			currentVariant = variant;
			pendingVariantId = null;
		}
		if (variant.isDefault()) {
			defaultVariant = variant;
			if (currentVariant == null) {
				currentVariant = variant;
			}
		}
	}

	/**
	 * The result is a subList view backed by photos, not a copy, so changing the photo list later
	 * affects the view. With no album it returns an immutable empty list.
	 */
	public List<Photo> albumPhotos() {
		return !hasAlbum() ? Collections.emptyList() : photos.subList(albumStart(), photos.size());
	}

	/**
	 * Flooring products always report NO_COLLISION, whatever status the server sent.
	 */
	public final CollisionStatus collisionStatus() {
		return productType().isFlooring ? CollisionStatus.NO_COLLISION : collisionStatus;
	}

	/**
	 * Rebuilds the item through a fresh temp data and then copies the mutable state by hand.
	 * collectionId is left null so the constructor makes no placeholder; the original collection
	 * object is passed on instead. The lists are new but hold the same element objects, and the
	 * linked configuration is not copied, so the copy prices itself through FurniturePrices until
	 * it is linked.
	 */
	public final Furniture copy() {
		final FurnitureTempData data = new FurnitureTempData();
		prepareForCopy(data);
		data.externalName = externalName;
		data.reference = reference;
		data.internalReference = internalReference;
		data.referencePattern = referencePattern;
		data.shortDescription = shortDescription;
		data.description = description;
		data.commercialDescription = commercialDescription;
		data.technicalDescription = technicalDescription;
		data.productAdvantages = productAdvantages;
		data.url = url;
		data.commentsNumber = commentsNumber;
		data.popularity = popularity;
		data.structureId = structureId;
		data.predefinedProjectId = predefinedProjectId;
		data.dressingId = dressingId;
		data.defaultThemeId = defaultThemeId;
		data.defaultShadeCategoryId = defaultShadeCategoryId;
		data.assemblyId = assemblyId;
		data.collectionId = null;
		data.price = price;
		data.ecotax = ecotax;
		data.vat = vat;
		data.ecomobilierCode = ecomobilierCode;
		data.ecomobilier = ecomobilier;
		data.costPrice = costPrice;
		data.startingPrice = startingPrice;
		data.startingEcomobilier = startingEcomobilier;
		data.startingEcotax = startingEcotax;
		data.startingPromoPrice = startingPromoPrice;
		data.symbols = symbols;
		data.x = x;
		data.y = y;
		data.z = z;
		data.xOverall = xOverall;
		data.yOverall = yOverall;
		data.zOverall = zOverall;
		data.leftExcess = leftExcess;
		data.frontExcess = frontExcess;
		data.upExcess = upExcess;
		data.diameter = diameter;
		data.volume = volume;
		data.weight = weight;
		data.maxLoad = maxLoad;
		data.size = size;
		data.materials = materials;
		data.color = color;
		data.providerName = providerName;
		data.family = family;
		data.subfamily = subfamily;
		data.parcelCount = parcelCount;
		data.parametricTempData.mergeWith(parametricConfiguration);
		data.volumeCheckerTempData.mergeWith(volumeCheckerWorkspace);
		data.collisionStatus = collisionStatus;
		data.typeFromClassifier = typeFromClassifier;
		data.typeId = typeId;
		data.displayPrice = originalDisplayPrice;
		data.isDisplayable = isDisplayable;
		data.isRoom = isRoom;
		data.overrideLocationRenaming = overrideLocationRenaming;
		data.overrideZoneRenaming = overrideZoneRenaming;
		data.displayThemes = displayThemes;
		data.isModular = isModular;
		data.isBuyable = isBuyable;
		data.isForcingPOIUsage = isForcingPOIUsage;
		data.isForcingPOIUsageServerValue = isForcingPOIUsageServerValue;
		data.highlightStartDate = highlightStartDate;
		data.highlightEndDate = highlightEndDate;
		data.dimensionsMode = dimensionsMode;
		// The already adapted id goes through the constructor's rewrite a second time.
		data.defaultConfigId = defaultConfigId;
		data.themeConfigTarget = rawThemeConfigTarget;
		final Furniture furniture = new Furniture(data);
		if (hasCollection()) {
			furniture.setCollection(collection);
		}
		furniture.setType(type);
		furniture.dynamicFields.addAll(dynamicFields);
		furniture.optionItemIds =
				optionItemIds == null ? null : new HashSet<>(optionItemIds);
		furniture.areDocumentsFilled = areDocumentsFilled;
		// The variants have to be in the list before setCurrentVariant runs, because that method
		// throws for any variant the list does not contain.
		furniture.availableVariants.addAll(availableVariants);
		furniture.setCurrentVariant(currentVariant);
		furniture.defaultVariant = defaultVariant;
		furniture.setPendingVariantId(pendingVariantId);
		furniture.photos.addAll(photos);
		furniture.webArFiles.addAll(webArFiles);
		furniture.videos.addAll(videos);
		furniture.shadeConfig = shadeConfig;
		furniture.accessoryConfig = accessoryConfig;
		option.copyIn(furniture.option);
		furniture.targetOverrides.putAll(targetOverrides);
		furniture.tags.addAll(tags);
		return furniture;
	}

	/**
	 * This linked-or-unlinked choice repeats in ecomobilier, ecotax, ecotaxAsString, price and
	 * priceAsString.
	 */
	@Override
	public BigDecimal costPrice() {
		return linkedConfig == null ? FurniturePrices.costPrice(this) : linkedConfig.prices().furniture().costPrice();
	}

	/**
	 * Counts one for each detail that is present, plus one for each dynamic field. For example, a
	 * non-empty reference, x and weight set, and two dynamic fields give 1 + 1 + 1 + 2 = 5. The
	 * reference tested here comes from reference(), so a pattern or the selected option can decide
	 * whether it counts.
	 */
	public int detailsCount() {
		int count = 0;
		if (!reference().isEmpty()) {
			count++;
		}
		if (x != null) {
			count++;
		}
		if (y != null) {
			count++;
		}
		if (z != null) {
			count++;
		}
		if (hasDiameter()) {
			count++;
		}
		if (hasVolume()) {
			count++;
		}
		if (hasWeight()) {
			count++;
		}
		if (hasMaxLoad()) {
			count++;
		}
		if (hasSymbols()) {
			count++;
		}
		if (hasSize()) {
			count++;
		}
		if (hasColors()) {
			count++;
		}
		if (hasMaterials()) {
			count++;
		}
		if (hasParcelCount()) {
			count++;
		}
		return count + dynamicFields.size();
	}

	/**
	 * Rooms never display a price. Otherwise an enabled user choice defers to Model.instance(),
	 * and a disabled one falls back to the server flag.
	 */
	public boolean displayPrice(final UserPriceChoice priceChoice) {
		if (isRoom()) {
			return false;
		} else {
			return priceChoice.isEnabled ? Model.instance().correctedPriceDisplay(this)
					: displayPriceOriginalValue();
		}
	}

	@Override
	public BigDecimal displayedSalesCoefficient() {
		BigDecimal displayedCoeff = null;
		// Possible NPE on collection.
		if (collection != null && Model.controller().displaySalesCoefficient()) {
			displayedCoeff = collection.salesCoefficient;
		}
		return displayedCoeff;
	}

	@Override
	public BigDecimal ecomobilier() {
		return linkedConfig == null ? FurniturePrices.ecomobilier(this) : linkedConfig.prices().furniture().ecomobilier();
	}

	@Override
	public BigDecimal ecotax() {
		return linkedConfig == null ? FurniturePrices.ecotax(this) : linkedConfig.prices().furniture().ecotax();
	}

	@Override
	public String ecotaxAsString() {
		return linkedConfig == null ? FurniturePrices.ecotaxAsString(this)
				: linkedConfig.prices().furniture().ecotaxAsString();
	}

	@Override
	public boolean equalsInternal(final CategoryChild child) {
		// The cast throws ClassCastException for any child that is not a Furniture. Only the
		// current variants are compared, and two null variants count as equal.
		final Furniture other = (Furniture) child;
		return DateUtils.equalsNullable(currentVariant, other.currentVariant);
	}

	public String externalName() {
		// Falls back to the inherited name field as it is, without the option override that name()
		// applies.
		return externalName != null ? externalName : name;
	}

	/** @return The furniture's requested {@code dimension}. */
	public BigDecimal getDimension(final Dimension dimension) {
		return getDimension(dimension, catalog().measurementSystem(true));
	}

	public BigDecimal getDimension(
			final Dimension dimension,
			final MeasurementSystem measurementSystem
	) {
		// A dimension that has no stored value comes back as BigDecimal.ZERO, not null.
		final BigDecimal raw = MeasurementSystem.convertDimension(catalog(), getRawDimension(dimension), measurementSystem);
		return raw == null ? BigDecimal.ZERO : raw;
	}

	public String getDimensionAsString(
			final Dimension dimension,
			final boolean includingUnit
	) {
		// Checks the raw value first, so a missing dimension gives null instead of a formatted
		// zero.
		return getRawDimension(dimension) == null ? null : catalog().measurementSystem(true).dimensionAsString(
				getDimension(dimension),
				includingUnit,
				1
		);
	}

	@Override
	public boolean isHighlighted() {
		if (isHighlighted == null) {
			// The current time is divided by 1000, so the highlight dates are compared in seconds
			// since the epoch. The answer is computed on the first call only.
			isHighlighted = AppUtils.isLongInRange(highlightStartDate, highlightEndDate, false,
					System.currentTimeMillis() / 1000
			);
		}
		return isHighlighted;
	}

	public final String maxLoadAsString(final boolean includingUnit) {
		// Formats with two decimals; the weight unit text of the catalog's measurement system is
		// appended only when includingUnit is true.
		return TextUtils2.formatDecimal(
				maxLoad, includingUnit ? Model.instance().text(catalog().measurementSystem().weightString()) : null, 2
		);
	}

	/**
	 * Returns null when the item is unlinked or when the linked configuration has no structure.
	 */
	@Override
	public ModuleManager moduleManager() {
		if (linkedConfig == null) {
			return null;
		}
		final Structure structure = linkedConfig.structure();
		return structure == null ? null : structure.moduleManager();
	}

	@Override
	public Set<Optionable> optionablesInConfig() {
		if (linkedConfig != null) {
			return linkedConfig.currentOptionables();
		} else {
			return Collections.emptySet();
		}
	}

	@Override
	public ParametricInformation parametricInformation() {
		return linkedConfig != null && linkedConfig.hasParametricInformation() ? linkedConfig.parametricInformation()
				: null;
	}

	@Override
	public BigDecimal price() {
		return linkedConfig == null ? FurniturePrices.price(this) : linkedConfig.prices().furniture().price();
	}

	@Override
	public String priceAsString() {
		return linkedConfig == null ? FurniturePrices.priceAsString(this) : linkedConfig.prices().furniture().priceAsString();
	}

	@Override
	public BigDecimal rawPrice(final boolean promo) {
		// The promo price of the selected option is used when promo is requested and that price
		// exists. Otherwise the option's price is derived from the stored base price, so a promo
		// request for an item with no promo price falls back to the regular price.
		final BigDecimal optionalPrice = promo ? option.selected().promoPrice() : null;
		return optionalPrice == null ? option.selected().price(price) : optionalPrice;
	}

	@Override
	public String reference(
			final boolean isServices,
			final boolean includeVariantReference,
			final boolean useReferencePattern
	) {
		return reference(isServices, includeVariantReference, useReferencePattern, null);
	}

	/**
	 * This overload always applies the selected option and passes the checker through to the
	 * pattern manager.
	 */
	@Override
	public String reference(final boolean useReferencePattern, final ReferencePatternChecker checker) {
		return reference(true, true, useReferencePattern, checker);
	}

	private String reference(
			final boolean isServices,
			final boolean includeVariantReference,
			final boolean useReferencePattern,
			final ReferencePatternChecker checker
	) {
		// The reference is chosen in this order: first the pattern manager, when it is requested
		// and present, then the option-adjusted reference when isServices is true, and then the
		// stored reference.
		if (useReferencePattern && referencePatternManager != null) {
			return referencePatternManager.reference(checker);
		}
		if (isServices) {
			return option.selected().reference(reference);
		}
		return reference;
	}

	@Override
	public String schematicPhoto() {
		// The second photo serves as the schematic, with the main photo as fallback, so the result
		// is null only when there are no photos at all.
		final String schematicPhoto = photoAt(1);
		return schematicPhoto == null ? mainPhoto() : schematicPhoto;
	}

	/** Replaces this furniture's variant. */
	public void setCurrentVariant(final FurnitureVariant skin) {
		// Null clears the current variant. A non-null variant must already be in
		// availableVariants, which is checked with equals.
		if (skin != null && !availableVariants.contains(skin)) {
			throw new IllegalArgumentException(
					"To set a variant to a furniture, is must be contained in the available variants");
		}
		currentVariant = skin;
	}

	public ShadeConfig shadeConfig() {
		if (shadeConfig == null) {
			// NO_CONFIG stands in when there is no dressing id, so the cache is filled by the
			// first call unless the controller returns null.
			shadeConfig = dressingId != null
					? Model.controller().shadeConfigFor(dressingId)
					: ShadeConfig.NO_CONFIG;
		}
		return shadeConfig;
	}

	@Override
	public List<Shade> shadesOnItem() {
		if (linkedConfig == null) {
			return Collections.emptyList();
		}
		// Reads the list stored under key -1L with an unchecked cast, and returns an empty list
		// when that key has no list.
		final List<Shade> shadesOnItem =
				(List<Shade>) linkedConfig.shadesByParentId().get(-1L);
		return shadesOnItem == null ? Collections.emptyList() : shadesOnItem;
	}

	@Override
	public BigDecimal startingEcomobilier() {
		// This and the other starting values below turn a missing server value into zero.
		return startingEcomobilier == null ? BigDecimal.ZERO : startingEcomobilier;
	}

	@Override
	public BigDecimal startingEcotax() {
		return startingEcotax == null ? BigDecimal.ZERO : startingEcotax;
	}

	@Override
	public BigDecimal startingPrice() {
		return startingPrice == null ? BigDecimal.ZERO : startingPrice;
	}

	@Override
	public BigDecimal startingPromoPrice() {
		return startingPromoPrice == null ? BigDecimal.ZERO : startingPromoPrice;
	}

	public List<String> symbolsAsList() {
		final List<String> result = new ArrayList<>();
		if (hasSymbols()) {
			// Each char becomes its own string, so "AB" gives ["A", "B"]; a null symbols string
			// gives an empty list.
			for (int index = 0; index < symbols.length(); index++) {
				result.add(String.valueOf(symbols.charAt(index)));
			}
		}
		return result;
	}

	public final String volumeAsString(final boolean includingUnit) {
		return TextUtils2.formatDecimal(
				volume, includingUnit ? Model.instance().text(Strings.FURNITURE_VOLUME_UNIT) : null, 2
		);
	}

	@Override
	public <RETURN> RETURN withPriceDisplayMode(
			final TaxMode taxMode,
			final PriceDisplayMode moduleMode,
			final PriceDisplayMode featureMode,
			final UserPriceChoice priceChoice,
			final PromoPriceEnabling promoPrices,
			final Function<Priceable, RETURN> operation
	) {
		// While the item is unlinked, all the display modes are ignored and the operation runs
		// directly on this item.
		return linkedConfig != null
				? linkedConfig.prices().withPriceDisplayMode(
				taxMode, moduleMode, featureMode, priceChoice, promoPrices, this, operation)
				: operation.call(this);
	}

	public boolean displayPriceOriginalValue() {
		return originalDisplayPrice;
	}

	@Override
	public BigDecimal crossedOutPrice() {
		// Runs the default price selector with promo prices disabled and every other mode left
		// null, then casts its result to BigDecimal.
		return (BigDecimal) withPriceDisplayMode(
				null,
				null,
				null,
				null,
				PromoPriceEnabling.DISABLED,
				PriceAccessorExtended.selectorDefault
		);
	}

	public FurnitureVariant currentVariant() {
		return currentVariant;
	}

	public Long defaultShadeCategoryId() {
		return defaultShadeCategoryId;
	}

	public Long defaultThemeId() {
		return defaultThemeId;
	}

	public String description() {
		return description;
	}

	public final String diameterAsString(final boolean includingUnit) {
		return catalog().measurementSystem().dimensionAsString(diameter, includingUnit, 2);
	}

	@Override
	public String reference() {
		// Uses the pattern when there is one, otherwise the reference adjusted by the selected
		// option.
		return reference(true, true, true);
	}

	public Long dressingId() {
		return dressingId;
	}

	public Long assemblyId() {
		return assemblyId;
	}

	/**
	 * @return The furniture's possible variants.
	 */
	public List<FurnitureVariant> availableVariants() {
		return availableVariants;
	}

	public final String colors() {
		return color;
	}

	@Override
	public final FCollection collection() {
		return collection;
	}

	@Override
	public final Configuration configuration() {
		return linkedConfig;
	}

	public final List<FurnitureDynamicField> dynamicFields() {
		return dynamicFields;
	}

	@Override
	public boolean areDocumentsFilled() {
		return areDocumentsFilled;
	}

	@Override
	public Optionable parentOptionable() {
		return null;
	}

	@Override
	public String categoriesAsString() {
		return null;
	}

	@Override
	public String ecomobilierCode() {
		return option.selected().ecomobilierCode(ecomobilierCode);
	}

	public final String family() {
		return family;
	}

	@Override
	public FurnitureVariant furnitureVariant() {
		return currentVariant;
	}

	public int getCommentsNumber() {
		return commentsNumber;
	}

	@Override
	public Pair2<String, Long> getFileableInfo() {
		return new Pair2<>("furniture", id());
	}

	public float getPopularity() {
		return popularity;
	}

	public final ServerProductType getType() {
		return type;
	}

	public final boolean hasAlbum() {
		return albumStart() >= 0;
	}

	public final boolean hasCollection() {
		return collection != null;
	}

	public boolean hasColors() {
		return color != null;
	}

	@Override
	public boolean hasCrossedOutPrice() {
		// True only when the selected option has a promo price and the regular raw price is also
		// non-null.
		return hasPromoPrice() && rawPrice(false) != null;
	}

	public final boolean hasDatasheet() {
		// Rooms never have a datasheet, even when the catalog enables datasheets.
		return catalog().datasheet() && !isRoom();
	}

	public boolean hasDiameter() {
		return diameter != null;
	}

	public boolean hasFamily() {
		return family != null;
	}

	public boolean hasMaterials() {
		return materials() != null;
	}

	public boolean hasMaxLoad() {
		return maxLoad != null;
	}

	public boolean hasMultipleVariants() {
		return availableVariants().size() > 1;
	}

	public boolean hasParcelCount() {
		return parcelCount != null;
	}

	@Override
	public boolean hasPromoPrice() {
		return option.selected().promoPrice() != null;
	}

	public boolean hasProviderName() {
		return providerName != null;
	}

	@Override
	public boolean hasReferencePattern() {
		return referencePatternManager != null;
	}

	public boolean hasSize() {
		return size() != null;
	}

	public boolean hasSubfamily() {
		return subfamily != null;
	}

	public boolean hasSymbols() {
		return symbols != null;
	}

	public boolean hasUrl() {
		// Checks the url after the selected option's override, and requires ExceptionUtils to
		// accept it as a URL.
		return url() != null && ExceptionUtils.isValidUrl(url());
	}

	public boolean hasVolume() {
		return volume != null;
	}

	public boolean hasWeight() {
		return weight != null;
	}

	@Override
	public String internalReference() {
		return internalReference;
	}

	public boolean isDisplayable() {
		return isDisplayable;
	}

	@Override
	public boolean isInConfiguration() {
		// A configuration can be linked while holding a different furniture, so this also checks
		// that its furniture equals this item.
		return linkedConfig != null
				&& DateUtils.equalsNullable(this, linkedConfig.furniture());
	}

	public final boolean isLongPressConfigurationEnabled() {
		return ModelConfiguration.isLongPressUsedToConfigure || isModular();
	}

	@Override
	public boolean isMirrored(AccessoryMirrorAxis... axis) {
		return false;
	}

	public boolean isModular() {
		// isForcingPOIUsage turns modular behaviour off even when the stored flag is true;
		// isLongPressConfigurationEnabled depends on this result.
		return isModular && !isForcingPOIUsage;
	}

	public boolean isRoom() {
		return isRoom;
	}

	public void linkTo(final Configuration configuration) {
		// Passing null unlinks the item. No check is made that the configuration holds this
		// furniture, which is why isInConfiguration compares them.
		linkedConfig = configuration;
	}

	@Override
	public Furniture linkedFurniture() {
		return this;
	}

	@Override
	public String mainPhoto() {
		return photoAt(0);
	}

	public final String materials() {
		return materials;
	}

	public final String maxLoadShortTitleAsString() {
		return Model.instance().text(catalog().measurementSystem().maxLoadString());
	}

	@Override
	public String name() {
		// The selected option may replace the inherited name.
		return option.selected().name(name);
	}

	@Override
	public Set<Long> optionItemIds() {
		return optionItemIds;
	}

	@Override
	public OptionManager optionManager() {
		return option;
	}

	@Override
	public ConfigurationPartType optionableType() {
		return ConfigurationPartType.furniture;
	}

	public final ParametricConfiguration parametricConfiguration() {
		return parametricConfiguration;
	}

	public final Integer parcelCount() {
		return parcelCount;
	}

	@Override
	public Modifiable parentModifiable() {
		return null;
	}

	@Override
	public List<Photo> photos() {
		return photos;
	}

	public final ProductType productType() {
		// type stays null until setType runs, so the result then rests on typeFromClassifier
		// through ServerProductType.getProductType; collisionStatus() depends on it.
		return ServerProductType.getProductType(type, typeFromClassifier);
	}

	public final Long productTypeId() {
		return typeId;
	}

	public final String providerName() {
		return providerName;
	}

	public BigDecimal rawCostPrice() {
		return option.selected().costPrice(costPrice);
	}

	public BigDecimal rawEcomobilier() {
		return option.selected().ecomobilier(ecomobilier);
	}

	public BigDecimal rawEcotax() {
		return option.selected().ecotax(ecotax);
	}

	public String rawReferencePattern() {
		return referencePattern;
	}

	public final void resetDefaultVariant() {
		// Bypasses the check in setCurrentVariant; the value is null when no variant marked as
		// default has been added.
		currentVariant = defaultVariant;
	}

	@Override
	public final void setCollection(final FCollection collection) {
		this.collection = collection;
	}

	@Override
	public void setDocumentsFilled() {
		areDocumentsFilled = true;
	}

	public void setPendingVariantId(final Long id) {
		// Takes effect only when a variant with this id is added afterwards; a variant that is
		// already in the list does not become current through this call.
		pendingVariantId = id;
	}

	public final void setType(final ServerProductType type) {
		this.type = type;
	}

	public String shortDescription() {
		return shortDescription;
	}

	public final String size() {
		return size;
	}

	@Override
	public SortingOrder sortingOrder(final ItemSorting sorting) {
		return sorting.furnitures;
	}

	@Override
	public BigDecimal sortingPrice() {
		// Returns the stored base price, without any option or configuration adjustment.
		return price;
	}

	public final String subfamily() {
		return subfamily;
	}

	public String symbols() {
		return symbols;
	}

	@Override
	public Taggable.TaggableType taggableType() {
		return TaggableType.FURNITURE;
	}

	@Override
	public Collection<ServerTag> tags() {
		return tags;
	}

	@Override
	public String targetOverrideType() {
		return "furniture";
	}

	@Override
	public Map<Pair2<Modifiable.ModifiableType, Long>, BaseTargetOverride> targetOverrides() {
		return targetOverrides;
	}

	@Override
	public ThemeInstance themeInstance() {
		return linkedConfig == null ? null : linkedConfig.themeInstance();
	}

	@Override
	public final String toString() {
		return id() + "_" + super.toString() + "_" + internalReference;
	}

	public String url() {
		return option.selected().url(url);
	}

	public BigDecimal vat() {
		// The VAT is resolved from the stored rate, the options and the catalog by
		// ConfigurationPrices.
		return ConfigurationPrices.vat(vat, option, catalog());
	}

	public final VolumeCheckerWorkspace volumeCheckerWorkspace() {
		return volumeCheckerWorkspace;
	}

	@Override
	public List<Document> webArFiles() {
		return webArFiles;
	}

	@Override
	public BigDecimal weight() {
		return weight;
	}

	public final String weightAsStringWithUnit() {
		return TextUtils2.formatDecimal(
				weight, Model.instance().text(catalog().measurementSystem().weightString()), 2
		);
	}

	@Override
	public Collection<Zone> zones() {
		// Returns the SHADES targets of the linked structure, or an empty list when the item is
		// unlinked or has no structure.
		if (linkedConfig == null || linkedConfig.structure() == null) {
			return Collections.emptyList();
		}
		return linkedConfig.structure().allTargets(Modifiable.ModifiableType.SHADES);
	}

	/**
	 * A mutable bag of values read once by the Furniture constructor. The enum fields have
	 * non-null defaults, and the two nested temp data objects are final and always present, so
	 * copy() can merge into them.
	 */
	public static class FurnitureTempData extends CategoryChildTempData {
		public String externalName;

		/**
		 * Defaults to an empty string, so the stored reference is non-null unless a caller sets it
		 * to null.
		 */
		public String reference = "";

		/**
		 * Defaults to an empty string; the constructor compares it against the reference parsed
		 * from defaultConfigId, and toString prints it.
		 */
		public String internalReference = "";

		public String referencePattern;

		public String shortDescription;
		public String description;
		public String commercialDescription;
		public String technicalDescription;
		public String productAdvantages;

		public String url;
		public int commentsNumber;
		public float popularity;
		public Long structureId;
		public Long predefinedProjectId;
		public Long dressingId;
		public Long defaultThemeId;
		public Long defaultShadeCategoryId;
		public Long assemblyId;
		/**
		 * When non-null, the constructor builds a placeholder collection that holds only this id.
		 */
		public Long collectionId;
		public BigDecimal price;
		public BigDecimal ecotax;
		public BigDecimal vat;
		public String ecomobilierCode;
		public BigDecimal ecomobilier;
		public BigDecimal costPrice;
		public BigDecimal startingPrice;
		public BigDecimal startingEcomobilier;
		public BigDecimal startingEcotax;
		public BigDecimal startingPromoPrice;

		public String symbols;

		public BigDecimal x;
		public BigDecimal y;
		public BigDecimal z;
		public BigDecimal xOverall;
		public BigDecimal yOverall;
		public BigDecimal zOverall;

		public BigDecimal leftExcess;
		public BigDecimal frontExcess;
		public BigDecimal upExcess;

		public BigDecimal diameter;
		public BigDecimal volume;
		public BigDecimal weight;
		public BigDecimal maxLoad;

		public String size;
		public String materials;
		public String color;
		public String providerName;
		public String family;
		public String subfamily;
		public Integer parcelCount;

		public final ParametricConfiguration.ParametricTempData parametricTempData =
				new ParametricConfiguration.ParametricTempData();

		public final VolumeCheckerWorkspace.VolumeCheckerWorkspaceTempData volumeCheckerTempData =
				new VolumeCheckerWorkspace.VolumeCheckerWorkspaceTempData();

		public CollisionStatus collisionStatus = CollisionStatus.NO_COLLISION;
		public ProductType typeFromClassifier = ProductType.DEFAULT;
		public Long typeId;
		/**
		 * Becomes originalDisplayPrice in the Furniture.
		 */
		public boolean displayPrice;
		public boolean isDisplayable;
		public boolean isRoom;
		public boolean overrideLocationRenaming;
		public boolean overrideZoneRenaming;
		public boolean displayThemes;
		public boolean isModular;
		public boolean isBuyable;
		public boolean isForcingPOIUsage;
		public boolean isForcingPOIUsageServerValue;
		public Long highlightStartDate;
		public Long highlightEndDate;
		public DimensionsMode dimensionsMode = DimensionsMode.CLASSIC;
		/**
		 * The constructor rewrites this id for the item's own reference and catalog, or drops it
		 * if the rewrite throws.
		 */
		public String defaultConfigId;
		public String themeConfigTarget;
	}
}
