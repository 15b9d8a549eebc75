/*
 * Runs Ktor client requests through one shared Endpoint per host, port and protocol. Each Endpoint
 * is created on first use and removed from the map when its onDone runs. The engine owns a child
 * Job of its base context, and a background coroutine waits on that job before closing the
 * selector manager. Because of this, close() only has to close the endpoints and complete the job.
 * execute loops until it gets a response, looking up the endpoint again whenever the previous
 * one's send channel had closed.
 */
package app.network.cio

import io.ktor.client.engine.ClientEngineClosedException
import io.ktor.client.engine.HttpClientEngineBase
import io.ktor.client.engine.HttpClientEngineCapability
import io.ktor.client.engine.KtorCallContextElement
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.websocket.WebSocketCapability
import io.ktor.client.plugins.websocket.WebSocketExtensionsCapability
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.isSecure
import io.ktor.network.selector.ActorSelectorManager
import io.ktor.util.InternalAPI
import io.ktor.util.collections.ConcurrentMap
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class CioEngine(override val config: EngineConfig) : HttpClientEngineBase("cio") {
    override val coroutineContext: CoroutineContext

    /**
     * Lazy and capped at four parallel IO threads; the selector manager runs on it as well.
     */
    private val dispatcherLazy = lazy {
        Dispatchers.IO.limitedParallelism(4)
    }
    override val dispatcher: CoroutineDispatcher by dispatcherLazy
    override val supportedCapabilities: Set<HttpClientEngineCapability<*>> =
        setOf(HttpTimeout, WebSocketCapability, WebSocketExtensionsCapability)

    private val connectionsByKey = ConcurrentMap<String, Endpoint>()
    private val selectorManagerLazy = lazy {
        ActorSelectorManager(dispatcher)
    }
    private val selectorManager by selectorManagerLazy
    /**
     * Building the factory reads selectorManager, so the selector is created during construction
     * rather than on the first request.
     */
    private val engineExecutor: ConnectionFactory = ConnectionFactory(selectorManager, config.connectionLimit)

    private val jobContext: CoroutineContext

    init {
        val baseContext = super.coroutineContext
        // The base context must carry a Job, or construction fails here. Since the new Job is its
        // child, cancelling the parent also cancels this engine.
        val parentJob = baseContext[Job]!!
        jobContext = Job(parentJob) + je.l_2()
        coroutineContext = baseContext + jobContext

        val selectorManager = selectorManagerLazy.value
        val engineJob = jobContext[Job]!!
        // Shuts the selector down once all request jobs of this engine have finished.
        GlobalScope.launch(baseContext, CoroutineStart.ATOMIC) {
            // With ATOMIC start this body runs even if the base context is already cancelled, so
            // the finally below is always reached.
            try {
                engineJob.join()
            } finally {
                selectorManager.close()
                // Joining the selector's own job keeps this coroutine alive until the selector has
                // fully stopped.
                selectorManager.coroutineContext[Job]!!.join()
            }
        }
    }

    /**
     * Closes every endpoint in the map, then completes the engine job. complete() lets running
     * child jobs finish first; once the job ends, the init coroutine closes the selector.
     */
    override fun close() {
        super.close()
        for (connection in connectionsByKey) {
            connection.value.close()
        }
        (jobContext[Job] as CompletableJob).complete()
    }

    @InternalAPI
    override suspend fun execute(request: HttpRequestData): HttpResponseData {
        // The call context is placed there by Ktor around execute; the !! fails if execute runs
        // outside a client call.
        val callContext = kotlin.coroutines.coroutineContext[KtorCallContextElement]!!.callContext

        // Retries on a fresh endpoint when the previous one was closed while sending.
        while (true) {
            // Checked on every pass, so a retry after close stops with ClientEngineClosedException
            // instead of creating a new endpoint.
            if (!this.coroutineContext.isActive) throw ClientEngineClosedException()
            val url = request.url
            val scheme = url.protocol
            val host = url.host
            val port = url.port
            // Requests share an endpoint only when host, port and protocol all match.
            val key = "$host:$port:$scheme"

            // computeIfAbsent gives concurrent requests for one key a single endpoint. onDone
            // drops the key, so the next request builds a fresh endpoint.
            val connection = connectionsByKey.computeIfAbsent(key) {
                val secure = scheme.isSecure()
                Endpoint(
                    host,
                    port,
                    proxy = null,
                    secure = secure,
                    config = config,
                    connectionFactory = engineExecutor,
                    coroutineContext = this.coroutineContext,
                    onDone = { connectionsByKey.remove(key) }
                )
            }
            try {
                return connection.execute(request, callContext)
            } catch (_: ClosedSendChannelException) {
                continue
            } finally {
                // If the engine was closed while this call ran, its endpoint is closed too,
                // whether the call returned, threw or is about to retry.
                if (!this.coroutineContext.isActive) {
                    connection.close()
                }
            }
        }
    }
}
