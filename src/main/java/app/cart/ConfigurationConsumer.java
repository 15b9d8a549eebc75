/*
 * Receives a Configuration from an RxJava stream and puts it into a new Project so a recap view
 * can be built for it. It then hands that view to the CartHelper for subscription, together with
 * the registry and completion action captured at construction, and reports failures through
 * CONFIGURATION_ERRORS.
 */
package app.cart;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.collections.CollectionsKt;

import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.Project;
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView;

import app.configurator.DisposableRegistry;

import io.reactivex.rxjava3.functions.Action;

public final class ConfigurationConsumer implements Consumer {
    public final CartHelper owner;
    public final DisposableRegistry subscriptions;
    public final Action onDone;

    public ConfigurationConsumer(CartHelper cartHelper, DisposableRegistry disposableRegistry, Action doneCallback) {
        this.owner = cartHelper;
        this.subscriptions = disposableRegistry;
        this.onDone = doneCallback;
    }

    @Override
    public final void accept(Object obj) {
        ErrorReporter errorReporter = ErrorReporter.CONFIGURATION_ERRORS;
        Configuration configuration = (Configuration) obj;
        // Wraps the configuration in a temporary project to build its recap
        Project project = new Project();
        // The id returned here is what getConfiguration needs to fetch the configuration as held
        // by the project; the false flag is passed as is.
        long configurationId = project.addConfiguration(configuration);
        ProjectRecapView.Companion companion = ProjectRecapView.Companion;
        Configuration addedConfiguration = project.getConfiguration(configurationId, false);
        // A one-element list holding the recap is passed; the trailing null and false are
        // forwarded unchanged to subscribe.
        this.owner.subscribe(this.subscriptions, this.onDone, errorReporter, CollectionsKt.listOf(companion.classicUsage(addedConfiguration, project)), null, false);
    }
}
