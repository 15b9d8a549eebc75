package configurator.listeners

/** Told when the configurator enters or leaves the white page camera mode. */
interface CameraListener {
    fun onWhitepageCameraOpened()

    fun onWhitepageCameraClosed()
}
