/*
 * Wraps scene assembly in an RxJava Single source. On subscribe it passes the stored model and
 * parametric configurations, accessory maps, shade maps, extra documents and room flag to
 * ModelBuilder2.INSTANCE.assembleScene, then emits the resulting SceneContent. Failures are
 * classified by RetryHandler.ErrorClassifier before the subscriber may see them. All inputs are
 * fixed at construction, so each subscription rebuilds the scene from the same data.
 */
package app.configuration;

import app.configurator.RetryHandler;
import app.scene5.SceneContent;
import util.AppUtils;

import java.util.List;
import java.util.Map;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.core.SingleEmitter;

public final class ModelDataSubscriber implements SingleOnSubscribe<SceneContent> {
    public final List modelConfigurations;
    public final Map modelAccessories;
    public final Map modelShades;
    public final List parametricConfigurations;
    public final Map parametricAccessories;
    public final Map parametricShades;
    public final List extraDocuments;
    /**
     * Passed straight to assembleScene; this class does not read it otherwise.
     */
    public final boolean showAllRooms;

    public ModelDataSubscriber(List modelConfigurations, Map modelAccessories, Map modelShades, List parametricConfigurations, Map parametricAccessories, Map parametricShades, List extraDocuments, boolean showAllRooms) {
        this.modelConfigurations = modelConfigurations;
        this.modelAccessories = modelAccessories;
        this.modelShades = modelShades;
        this.parametricConfigurations = parametricConfigurations;
        this.parametricAccessories = parametricAccessories;
        this.parametricShades = parametricShades;
        this.extraDocuments = extraDocuments;
        this.showAllRooms = showAllRooms;
    }

    @Override
    public final void subscribe(SingleEmitter<SceneContent> emitter) {
        List modelConfigurations = this.modelConfigurations;
        Map modelAccessories = this.modelAccessories;
        Map modelShades = this.modelShades;
        List parametricConfigurations = this.parametricConfigurations;
        Map parametricAccessories = this.parametricAccessories;
        Map parametricShades = this.parametricShades;
        List extraDocuments = this.extraDocuments;
        boolean showAllRooms = this.showAllRooms;
        AppUtils.checkNotNullParam(modelConfigurations, "$modelConfigurations");
        AppUtils.checkNotNullParam(modelAccessories, "$modelAccessories");
        AppUtils.checkNotNullParam(modelShades, "$modelShades");
        AppUtils.checkNotNullParam(parametricConfigurations, "$parametricConfigurations");
        AppUtils.checkNotNullParam(parametricAccessories, "$parametricAccessories");
        AppUtils.checkNotNullParam(parametricShades, "$parametricShades");
        AppUtils.checkNotNullParam(extraDocuments, "$extraDocuments");
        try {
            // Assembly runs on the thread that subscribes, so the scheduler chosen with
            // subscribeOn decides where this work happens.
            SceneContent sceneContent = ModelBuilder2.INSTANCE.assembleScene(modelConfigurations, modelAccessories, modelShades, parametricConfigurations, parametricAccessories, parametricShades, extraDocuments, showAllRooms);
            // Delivery is skipped when the subscriber has already disposed, so a cancelled request
            // drops the built scene.
            if (!emitter.isDisposed()) {
                emitter.onSuccess(sceneContent);
            }
        } catch (Exception e) {
            // Errors the handler silences are not passed on to the subscriber
            if (RetryHandler.ErrorClassifier.classify(e, true, -1).first != RetryHandler.ErrorAction.SILENCE) {
                // Only the first element of the classifier's result is compared, using the
                // arguments true and -1. Any action other than SILENCE sends the error here. A
                // silenced error leaves the Single with neither success nor error.
                emitter.onError(e);
            }
        }
    }
}
