/*
 * Adapts an RxJava consumer so that each emitted configuration goes to the owning catalog
 * controller's processConfiguration, along with a flag, an end action and a one-argument function
 * captured at construction. The captured values stay fixed for the object's lifetime, so every
 * configuration it receives is processed with the same settings.
 */
package app.fragments;

import static util.AppUtils.checkNotNullExpressionValue;
import static util.AppUtils.checkNotNullParameter;

import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import io.reactivex.rxjava3.functions.Consumer;
import kotlin.jvm.functions.Function1;

public final class ConfigurationConsumer implements Consumer {

  private final CatalogControllerImpl owner;
  private final boolean flag;
  private final CatalogItem.EndAction parametricEndAction;
  private final Function1 targetedAction;

  public ConfigurationConsumer(final CatalogControllerImpl owner, final boolean flag, final CatalogItem.EndAction parametricEndAction, final Function1 targetedAction) {
    this.owner = owner;
    this.flag = flag;
    this.parametricEndAction = parametricEndAction;
    this.targetedAction = targetedAction;
  }

  @Override
  public final void accept(Object config) {
    final CatalogControllerImpl owner = this.owner;
    final boolean flag = this.flag;
    final CatalogItem.EndAction parametricEndAction = this.parametricEndAction;
    final Function1 targetedAction = this.targetedAction;
    final Configuration config1 = (Configuration) config;
    checkNotNullParameter(owner, "this$0");
    checkNotNullParameter(parametricEndAction, "$parametricEndAction");
    checkNotNullParameter(targetedAction, "$targetedAction");
    checkNotNullExpressionValue(config1, "config");
    owner.processConfiguration(config1, flag, parametricEndAction, targetedAction);
  }
}
