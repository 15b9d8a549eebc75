/*
 * Gives the Repository its flows, built from engine-side state at the moment each property is
 * read. Each getter looks up its source and turns a NullPointerException during the lookup into
 * null. It then passes the result to from() and, where needed, wraps it in the matching results
 * flow. The source is fixed when the getter runs, so state that appears later does not reach a
 * flow already built.
 */
package app.results

import app.chart.SeriesData
import app.command2.ModelLoader
import app.flooring.PlacedItemTransform
import app.locator.Repository
import app.module.OneModule
import app.module.ZeroModule
import app.observable.IdleSubject
import app.observable.LatestValueSubject
import app.observable.ValueSource
import touch.ObjectTouchHandler
import app.page.PageData
import app.scene7.SceneManager
import app.scene8.SceneRenderer.RenderRequestState.RenderStateHolder
import app.status.from
import touch.FocusToggleHandler
import app.undo.HistoryListener
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballDispatchKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

class GdxStatusSource : Repository {
    override val user: Flow<UserCapture>
        get() {
            val series: IdleSubject<PlacedItemTransform>? = try {
                RenderStateHolder.INSTANCE.queue
            } catch (exception: NullPointerException) {
                null
            }
            // flowOn moves collection of UserCaptureResultsFlow onto Dispatchers.IO, and with it
            // the file export in CaptureFactory. Emissions still reach the collector in its own
            // context.
            return UserCaptureResultsFlow(series.from()).flowOn(Dispatchers.IO)
        }
    override val settings: Flow<Any?>
        get() {
            val settings: TrackballDispatchKind? = try {
                FocusToggleHandler.manipulator
            } catch (exception: NullPointerException) {
                null
            }
            // The manipulator is handed on as is, typed only as a Flow of Any?.
            return settings.from()
        }
    override val cart: Flow<ObjectTouchHandler.TouchSnapshot>
        get() {
            // The touches on the 3D points, as the selection focus publishes them (ModelLoader's
            // source of its events).
            return ValueSource<ObjectTouchHandler.TouchSnapshot> { ModelLoader.wrapSource(it) }.from()
        }

    override val orders: LineResultsFlow
        get() {
            val series: IdleSubject<SeriesData>? = try {
                val module = SceneManager.findScene(OneModule.VALUE) as OneModule
                // engine!! throws NullPointerException when the scene has no engine, and the catch
                // turns that into a null subject.
                module.engine!!.subscriptions
            } catch (exception: NullPointerException) {
                null
            }
            // Only each SeriesData title reaches the collector, through LineResultsEmitter.
            return LineResultsFlow(series.from())
        }
    override val products: EditorResultsFlow
        get() {
            val series: IdleSubject<PageData>? = try {
                val module = SceneManager.findScene(ZeroModule.VALUE) as ZeroModule
                module.engine!!.queue
            } catch (exception: NullPointerException) {
                null
            }
            // There is no flowOn here, so the export each PageData triggers runs in the
            // collector's context.
            return EditorResultsFlow(series.from())
        }
    override val catalog: EditorStatesFlow
        get() {
            val stateSubject: LatestValueSubject<Array<HistoryListener.Action>>? = try {
                val module = SceneManager.findScene(ZeroModule.VALUE) as ZeroModule
                // Reads the same ZeroModule engine as products, but its pageBuffers instead of its
                // queue.
                module.engine!!.pageBuffers
            } catch (exception: NullPointerException) {
                null
            }
            return EditorStatesFlow(stateSubject.from())
        }
}
