package configurator.listeners

/** Told when the configurator starts and ends a loading, and when its models load. */
interface LoadingListener {
    fun onLoadingStarted()

    fun onLoadingEnded()

    fun onModelsLoading()

    fun onModelsLoaded()
}
