package com.talrerel.quadenix.core.model.application;

import com.talrerel.quadenix.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.quadenix.core.model.enums.furniture.ShadeConfig;
import com.talrerel.quadenix.core.model.interfaces.ConfigurationCreator;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Catalog;

/** What the model asks of the application's controller: its settings, and the main catalog. */
public interface ControllerInterface {
    ConfigurationCreator defaultConfigurationCreator();

    Catalog mainCatalog();

    boolean isStoreModeEnabled();

    boolean isPreviewModeEnabled();

    boolean isCachedJsonEnabled();

    boolean isCatalogAccessChooserEnabled();

    void onUserIdChanged(String userId);

    boolean isUsing3DToolbar(Configuration configuration);

    AccessoryConfig accessoryConfigFor(long dressing, Long assembly);

    ShadeConfig shadeConfigFor(long dressing);

    void onLanguageChanged();

    /** Whether furnitures show their collection's sales coefficient. */
    boolean displaySalesCoefficient();
}
