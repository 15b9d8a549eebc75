/*
 * Forwards each Throwable that an RxJava stream delivers to the stored ConfiguratorController's
 * handleError, so subscription errors reach the controller.
 */
package app.configurator3;

import util.AppUtils;

import io.reactivex.rxjava3.functions.Consumer;

public final class ErrorForwarder implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        ConfiguratorController controller = this.config;
        // Both the captured controller and the incoming throwable pass AppUtils checks before
        // handleError is called.
        AppUtils.<ConfiguratorController>checkNotNullParam(controller, "this$0");
        AppUtils.<Throwable>checkNotNull(throwable, "throwable");
        controller.handleError(throwable);
    }

    public ErrorForwarder(ConfiguratorController config, int value) {
    	this.config = config;
    	this.value = value;
    }
    
    public final ConfiguratorController config;
    public final int value;
}
