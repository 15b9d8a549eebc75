/*
 * Waits 50 milliseconds, then has the owner run ControllerOpForwarder on its controller, and sends
 * any error to LoadErrorForwarder.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.core.Completable

internal class DelayedLoadSupplier(private val owner: ConfiguratorScriptsImpl) : () -> Any {
	override fun invoke(): Any {

		val duration: Long = 50L
		val unit: TimeUnit = TimeUnit.MILLISECONDS

		// The value returned is the Disposable from subscribe.
		return Completable
			.timer(duration, unit)
			.andThen(Completable.fromRunnable({ this.owner.runControllerOp(ControllerOpForwarder(this.owner)) }))
			.subscribe({}, LoadErrorForwarder(this.owner)::invoke)
	}
}
