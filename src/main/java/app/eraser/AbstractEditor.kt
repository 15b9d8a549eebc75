/*
 * Abstract base that adds nothing to ControllerHolder, aliased here as EraserControllerBase.
 */
package app.eraser

import app.configurator3.ControllerHolder as EraserControllerBase

abstract class AbstractEditor : EraserControllerBase()
