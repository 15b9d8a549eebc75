/*
 * Turns the result of ConfiguratorOpener's model check into a stream that either yields the state
 * to open or fails.
 */
package app.configurator

import app.caldaro.ProjectEditState
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import errors.DisplayableException
import io.reactivex.rxjava3.core.Observable

/** Gives the state to open when its configurations passed the check, else the no-model error. */
internal class LoadResultMapper(private val source: ProjectEditState) :
    (ConfiguratorOpener.ValidationState) -> Observable<ProjectEditState> {
    override fun invoke(state: ConfiguratorOpener.ValidationState): Observable<ProjectEditState> =
        when (state) {
            ConfiguratorOpener.ValidationState.VALID -> Observable.just(source)
            // A configuration without a 3D model ends the stream with a displayable error carrying
            // the localized no-model message.
            ConfiguratorOpener.ValidationState.NO_MODEL_ERROR ->
                Observable.error(DisplayableException(Model.instance().text(Strings.ERROR_NO_MODEL), 2))
        }
}
