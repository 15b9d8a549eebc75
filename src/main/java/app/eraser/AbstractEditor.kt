package app.eraser

abstract class AbstractEditor : EraserControllerBase()
