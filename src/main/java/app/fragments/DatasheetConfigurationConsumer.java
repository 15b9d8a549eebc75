/*
 * Consumes the results of a configuration load for a DatasheetFragment2: index 0 receives a
 * Configuration and index 1 receives an error. A configuration with a predefined project first
 * goes through a download task. The task's success and failure reach a
 * FurnitureDescriptionConsumer and a new instance of this class with index 1. Any other
 * configuration goes straight to the success consumer.
 */
package app.fragments;

import com.talrerel.quadenix.core.model.objects.runtime.Configuration;

import app.configurator.ConfigurationDownloadTask;
import app.configurator.DisposableRegistry;
import io.reactivex.rxjava3.functions.Consumer;
import util.AppUtils;

final public class DatasheetConfigurationConsumer implements Consumer
{
    @Override
    public void accept(java.lang.Object value)
    {
        switch (index) {
            case 0:
                final DatasheetFragment2 owner = this.owner;
                final Configuration configuration = (Configuration) value;
                AppUtils.checkNotNullParam(owner, "this$0");
                AppUtils.checkNotNull(configuration, "it");
                final DisposableRegistry registry = owner.getLoader();
                final DatasheetConfigurationConsumer onError = new DatasheetConfigurationConsumer(owner, 1);
                final FurnitureDescriptionConsumer onSuccess = new FurnitureDescriptionConsumer(owner, 1);
                AppUtils.checkNotNullParam(registry, "subscription");
                // The download task is registered with the owner's loader under the key
                // "ProjectDownload", and success runs when the task reports back.
                if (configuration.predefinedProject() != null)
                {
                    registry.replaceWith("ProjectDownload", new ConfigurationDownloadTask(configuration, onSuccess, onError));
                    return;
                }
                // With no predefined project there is nothing to download, so the success consumer
                // is called directly on the current thread.
                onSuccess.accept(configuration);
                return;
            // Index 1 and any other value treat the value as a Throwable and pass it to the
            // owner's error reporting.
            default:
                final DatasheetFragment2 owner2 = this.owner;
                final Throwable t = (Throwable) value;
                AppUtils.checkNotNullParam(owner2, "this$0");
                AppUtils.checkNotNull(t, "it");
                owner2.reportError(t);
                return;
        }
    }

    public DatasheetConfigurationConsumer(DatasheetFragment2 owner, int index)
    {
        this.index = index;
        this.owner = owner;
    }

    public final DatasheetFragment2 owner;

    public final int index;
}
