package com.talrerel.quadenix.core.model.interfaces;

import com.talrerel.quadenix.core.model.enums.accessories.AccessoryMirrorAxis;
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation;
import com.talrerel.quadenix.core.model.objects.runtime.ThemeInstance;
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ModuleManager;
import com.talrerel.quadenix.core.model.objects.runtime.options.OptionManager;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Furniture;
import com.talrerel.quadenix.core.model.objects.server.FurnitureVariant;
import com.talrerel.quadenix.core.model.objects.server.Shade;

import java.util.List;
import java.util.Set;

/** An item of a configuration options (option items) can be chosen for. */
public interface Optionable {
    Catalog catalog();

    String name();

    String reference(boolean takeIntoAccountOptionItemsReferences, boolean displayIfHorizontallyInvertedMention, boolean usePattern);

    String categoriesAsString();

    ConfigurationPartType optionableType();

    OptionManager optionManager();

    Set<Long> optionItemIds();

    void addOptionItemId(long id);

    /** The optionables of this item's configuration. */
    Set<Optionable> optionablesInConfig();

    Optionable parentOptionable();

    /** The modifiable the item is put on; null for the furniture itself. */
    Modifiable parentModifiable();

    /** Whether the item is mirrored along any of the given axes. */
    boolean isMirrored(AccessoryMirrorAxis... axes);

    Configuration configuration();

    boolean isInConfiguration();

    Furniture linkedFurniture();

    ModuleManager moduleManager();

    ParametricInformation parametricInformation();

    FurnitureVariant furnitureVariant();

    ThemeInstance themeInstance();

    List<Shade> shadesOnItem();
}
