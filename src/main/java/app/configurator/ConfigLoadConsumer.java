/*
 * Consumes a loaded Configuration in one of two modes, fixed by the constructor used. Kind 0 opens
 * the configuration in the configurator through ConfiguratorOpener; kind 1 decides whether a load
 * that may need a predefined project succeeded. The untyped primary, secondary and callback fields
 * hold different objects in each mode, and accept casts them back according to kind.
 */
package app.configurator;

import app.caldaro.ProjectEditState;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import app.error.MessageException;
import io.reactivex.rxjava3.functions.Consumer;
import util.AppUtils;

public final class ConfigLoadConsumer implements Consumer {
   /**
    * Set only by the two constructors, so it is 0 or 1; the default branch therefore handles kind
    * 1.
    */
   public final int kind;
   public final Object primary;
   public final Object secondary;
   public final Consumer callback;

   @Override
   public final void accept(Object o) throws Throwable {
      switch(this.kind) {
      case 0: {
         // These casts rely on the kind 0 constructor having stored exactly these types; a
         // mismatch fails with ClassCastException.
         DisposableRegistry subscriptions = (DisposableRegistry)this.primary;
         ProjectEditState.ProjectOperation loadMode = (ProjectEditState.ProjectOperation)this.secondary;
         Consumer onError = this.callback;
         Configuration config = (Configuration)o;
         AppUtils.checkNotNullParam(subscriptions, "$subscriptions");
         AppUtils.checkNotNullParam(loadMode, "$loadMode");
         AppUtils.checkNotNullParam(onError, "$onError");
         AppUtils.checkNotNull(config, "config");
         ConfiguratorOpener.INSTANCE.openConfiguration(subscriptions, config, loadMode, onError);
         break;
      }
      default: {
         Consumer onSuccess = this.callback;
         Configuration configuration = (Configuration)this.primary;
         Consumer onError = (Consumer)this.secondary;
         Configuration loaded = (Configuration)o;
         AppUtils.checkNotNullParam(onSuccess, "$onSuccess");
         AppUtils.checkNotNullParam(configuration, "$configuration");
         AppUtils.checkNotNullParam(onError, "$onError");
         // Success is reported with loaded only when it says its predefined project was loaded.
         if (loaded.hasLoadedPredefinedProject()) {
            onSuccess.accept(loaded);
         } else if (configuration.predefinedProject() == null) {
            // With no predefined project requested, the original configuration, not the loaded
            // one, goes to onSuccess.
            onSuccess.accept(configuration);
         } else {
            // Example: the original configuration names a predefined project but loaded has not
            // loaded it, so neither success branch applies and onError receives this
            // MessageException.
            onError.accept(new MessageException("No connection when trying to download predefined project file"));
         }
      }
      }

   }

   public ConfigLoadConsumer(DisposableRegistry subscriptions, ProjectEditState.ProjectOperation loadMode, Consumer callback) {
      this.kind = 0;
      this.primary = subscriptions;
      this.secondary = loadMode;
      this.callback = callback;
   }

   public ConfigLoadConsumer(Consumer onSuccess, Configuration configuration, Consumer onError) {
      this.kind = 1;
      this.callback = onSuccess;
      this.primary = configuration;
      this.secondary = onError;
   }
}
