package app.configurator2

interface LifecycleListener {
    /**
     * Counterpart of onStop. Together they bracket the owner's active period.
     */
    fun onStart()

    fun onStop()

    /**
     * Takes a GET call over. [onResult] receives whether it succeeded and the response body.
     */
    fun makeGetCall(requestKey: Int, url: String, headers: Map<String, String>, onResult: (Boolean, String?) -> Unit)

    /**
     * Takes a POST call of [body] over, answered as in [makeGetCall].
     */
    fun makePostCall(requestKey: Int, url: String, headers: Map<String, String>, body: String, onResult: (Boolean, String?) -> Unit)
}
