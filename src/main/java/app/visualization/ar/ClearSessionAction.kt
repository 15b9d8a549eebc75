/*
 * Stateless singleton callback that detaches the chooser state's AR presenter.
 */
package app.visualization.ar

import app.configurator2.AppController

internal object ClearSessionAction : () -> Unit {
  override fun invoke() {
    AppController.getChooserState().arPresenter.detach()
  }
}
