/*
 * Runs one of two actions once configurator state has loaded, chosen by value: 0 hands a
 * ConfiguratorLoadFinishAction built from the model to model.runWithController, and any other
 * value opens the toolbox through the presenter.
 */
package app.configurator3;

import app.configuration.ConfiguratorLoadFinishAction;
import app.configuration.ConfiguratorModel;
import app.configurator4.ConfiguratorPresenter;

import util.AppUtils;

import io.reactivex.rxjava3.functions.Action;

public final class StateLoadedRunnable implements Action {

    @Override
    public void run() {
    	if (this.value == 0) {
	        ConfiguratorController controller = this.config;
	        AppUtils.<ConfiguratorController>checkNotNullParam(controller, "this$0");
	        ConfiguratorModel model = controller.getModel();
    		// The same model instance is both the runner and the action's argument.
    		model.runWithController(new ConfiguratorLoadFinishAction(model));
    	}
    	else {
	        ConfiguratorController controller = this.config;
	        AppUtils.<ConfiguratorController>checkNotNullParam(controller, "$this_onStateLoaded");
	        controller.getPresenter().setToolboxOpen(true, true, null);
    	}
    }

    public StateLoadedRunnable(ConfiguratorController config, int value) {
    	this.config = config;
    	this.value = value;
    }
    
    public final ConfiguratorController config;
    public final int value;
}
