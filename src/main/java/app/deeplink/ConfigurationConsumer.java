/*
 * A Consumer of a configuration whose behaviour is chosen by variant, with its four captured
 * objects read differently for each variant. Variant 0 either opens the catalog screen for a
 * parametric configuration that lacks parametric information or passes the configuration to a
 * success callback. Variant 1 opens a loaded predefined project or registers a new edit state
 * holding the captured configuration. Any other variant builds an edit state that removes one
 * configuration and adds its replacement. Both non-zero paths that register a RetrySubscription
 * store it under the same key "ConfiguratorOpennerKey".
 */
package app.deeplink;

import android.app.Activity;

import com.talrerel.quadenix.android.activities.CatalogActivity;
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.Project;
import com.talrerel.quadenix.core.model.objects.server.Catalog;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import io.reactivex.rxjava3.functions.Consumer;
import app.configurator3.ThrowableConsumer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.database.StorageHolder;

import app.caldaro.ProjectEditState;
import app.configurator.ConfiguratorOpener;
import app.configurator.DisposableRegistry;
import app.configurator.RetrySubscription;
import app.configurator.TransformationSync;
import geometry.Translation;
import geometry.Rotation;
import geometry.Transformations;
import app.util.CollectionUtils;
import util.AppUtils;

/**
 * The runtime types of first to fourth depend entirely on variant. Pairing an instance with the
 * wrong variant fails with ClassCastException at the first cast in accept.
 */
public final class ConfigurationConsumer<T> implements Consumer<T> {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Values 0 and 1 select the first two branches; every other value falls to the replacement
     * branch.
     */
    public final int variant;

    public ConfigurationConsumer(Object first, Object second, Object third, Object fourth, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override // functions.Consumer
    public final void accept(Object obj) {
        switch (this.variant) {
            case 0:
                // Variant 0: first is the Activity, second the end action, third the success
                // callback taking the configuration, and fourth an optional Function0 run
                // afterwards.
                Activity activity = (Activity) this.first;
                CatalogItem.EndAction endAction = (CatalogItem.EndAction) this.second;
                Function1 successAction = (Function1) this.third;
                Function0 function0 = (Function0) this.fourth;
                Configuration configuration = (Configuration) obj;
                AppUtils.checkNotNullParam(activity, "$activity");
                AppUtils.checkNotNullParam(endAction, "$endAction");
                AppUtils.checkNotNullParam(successAction, "$successAction");
                // Only a parametric configuration without parametric information is routed to
                // CatalogActivity. The screen is built for that configuration's catalog and for
                // the company found for it. Every other configuration goes straight to
                // successAction.
                if (configuration.isParametric() && !configuration.hasParametricInformation()) {
                    Catalog catalog = configuration.furniture().catalog();
                    AppUtils.checkNotNull(catalog, "configuration.furniture().catalog()");
                    CatalogActivity.Companion.start(activity, CatalogItem.Factory.createForConfiguration(catalog, StorageHolder.Companion.getCompanyCache().findCompanyByCatalog(catalog), configuration, endAction));
                } else {
                    successAction.invoke(configuration);
                }
                // The optional fourth callback runs on both branches, after the catalog screen is
                // started or the success callback returns. A null fourth callback is simply
                // skipped.
                if (function0 != null) {
                    function0.invoke();
                    return;
                }
                return;
            case 1:
                // Variant 1: first is the subscription registry, second the load mode, third the
                // configuration captured when the consumer was made, and fourth the error
                // consumer. The accepted value is the loaded configuration.
                DisposableRegistry disposableRegistry = (DisposableRegistry) this.first;
                ProjectEditState.ProjectOperation projectOperation = (ProjectEditState.ProjectOperation) this.second;
                Configuration capturedConfiguration = (Configuration) this.third;
                Consumer consumer = (Consumer) this.fourth;
                Configuration loadedConfiguration = (Configuration) obj;
                AppUtils.checkNotNullParam(disposableRegistry, "$subscriptions");
                AppUtils.checkNotNullParam(projectOperation, "$loadMode");
                AppUtils.checkNotNullParam(capturedConfiguration, "$configuration");
                AppUtils.checkNotNullParam(consumer, "$onError");
                // With a loaded predefined project, that project is opened through
                // ConfiguratorOpener. Before that, its first basic configuration, if there is one,
                // gets new Transformations built from a default Translation and Rotation.
                if (loadedConfiguration.hasLoadedPredefinedProject()) {
                    Project project = loadedConfiguration.predefinedProject().loadedProject;
                    Collection<Configuration> collection = project.basicConfigurations();
                    AppUtils.checkNotNull(collection, "project.basicConfigurations()");
                    Configuration firstConfiguration = CollectionUtils.firstOrNull(collection);
                    if (firstConfiguration != null) {
                        firstConfiguration.setTransformations(new Transformations(new Translation(), new Rotation()));
                    }
                    ConfiguratorOpener.INSTANCE.openProject(disposableRegistry, consumer, project, projectOperation);
                    return;
                } else {
                    // Without a predefined project, a fresh edit state holds the captured
                    // configuration rather than the loaded one. That state is wrapped in a
                    // RetrySubscription and placed in the registry.
                    ProjectEditState projectEditState = new ProjectEditState();
                    projectEditState.setOperation(projectOperation);
                    projectEditState.getProject().addConfiguration(capturedConfiguration);
                    disposableRegistry.replaceWith("ConfiguratorOpennerKey", new RetrySubscription(projectEditState, consumer));
                    return;
                }
            default:
                // Other variants: first is the configuration to replace, second its replacement,
                // third the registry, and fourth the error consumer.
                Configuration toReplace = (Configuration) this.first;
                Configuration replacement = (Configuration) this.second;
                DisposableRegistry disposableRegistry2 = (DisposableRegistry) this.third;
                Consumer consumer2 = (Consumer) this.fourth;
                Configuration loadedReplacement = (Configuration) obj;
                AppUtils.checkNotNullParam(toReplace, "$toReplace");
                AppUtils.checkNotNullParam(replacement, "$replacement");
                AppUtils.checkNotNullParam(disposableRegistry2, "$subscriptions");
                AppUtils.checkNotNullParam(consumer2, "$onError");
                // The state marks toReplace for removal and uses the operation that replaces
                // configurations without transformations. TransformationSync is built from
                // toReplace and this same state.
                ProjectEditState projectEditState2 = new ProjectEditState();
                projectEditState2.getConfigurationsToRemove().add(toReplace);
                projectEditState2.setOperation(ProjectEditState.ProjectOperation.REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS);
                Function1<Configuration, Unit> transformationSync = new TransformationSync(toReplace, projectEditState2);
                // For a loaded predefined project, the project is copied into the state, and only
                // the last of all its configurations, if any, is passed to transformationSync.
                // Otherwise the replacement itself is synced and then added to the state's
                // project.
                if (loadedReplacement.hasLoadedPredefinedProject()) {
                    Project project2 = loadedReplacement.predefinedProject().loadedProject;
                    AppUtils.checkNotNull(project2, "loadedConfiguration.pred\u2026edProject().loadedProject");
                    projectEditState2.copyProjectTo(project2);
                    List<Configuration> list = projectEditState2.getProject().allConfigurations();
                    AppUtils.checkNotNull(list, "state.project.allConfigurations()");
                    Configuration last = CollectionUtils.lastOrNull(list);
                    if (last != null) {
                        transformationSync.invoke(last);
                    }
                } else {
                    transformationSync.invoke(replacement);
                    projectEditState2.getProject().addConfiguration(replacement);
                }
                // This uses the same registry key as variant 1, so both paths write to one
                // registry slot.
                disposableRegistry2.replaceWith("ConfiguratorOpennerKey", new RetrySubscription(projectEditState2, consumer2));
                return;
        }
    }
}
