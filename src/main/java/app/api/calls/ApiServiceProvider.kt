/*
 * Builds and caches Retrofit ApiService instances per connection mode and hands them out as
 * Singles. CACHED services use the shared NetworkUtils.httpClient. DIRECT services first get an
 * access token from the AuthSession on the io scheduler, then use an OkHttp client that carries
 * that token through AuthInterceptor. A DIRECT service is rebuilt whenever the session token is
 * null or expired, so session must be set before any DIRECT request. The one Retrofit.Builder is
 * shared and mutated, so each client-then-build pair runs under its lock.
 */
package app.api.calls

import android.annotation.SuppressLint
import android.content.Context
import app.deeplink.getFlavorString
import app.error2.ConfigException
import app.settings.AppParameters
import auth.oauth.AccessToken
import auth.oauth.PasswordGrantClient
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.api.ApiService
import com.talrerel.quadenix.android.api.SpiAuthentication
import com.talrerel.quadenix.android.api.SpiService
import network.AuthInterceptor
import network.BackendUrl
import network.NetworkUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.internal.operators.single.SingleMap

internal object ApiServiceProvider {
    /**
     * Holds one service per mode; an entry is overwritten each time its handle is rebuilt.
     */
    private val services = ConcurrentHashMap<ConnectionMode, ApiService>()
    internal var authentication: SpiAuthentication? = null
    internal var serviceFactory: Pair<String, SpiService>? = null
    @SuppressLint("StaticFieldLeak")
    internal var session: AuthSession? = null

    internal enum class ConnectionMode {
        DIRECT, CACHED
    }

    /** Handle to a service. If connection mode is direct, it will (1) create a handle if it
     * does not exist and (2) check and refresh token if necessary. */
    fun getService(connectionMode: ConnectionMode): Single<ApiService> {
        // Rebuilds when no service exists yet, or, for DIRECT, when the token is null or now is at
        // or past expiresAt. The check locks on the session, the same monitor its synchronized
        // accessToken getter uses.
        val shouldGetHandle : Boolean
        if (services[connectionMode] == null) {
            shouldGetHandle = true
        } else if (connectionMode == ConnectionMode.DIRECT
            && !session!!.let { current ->
                synchronized(current) {
                    current.token.let { token -> token != null && System.currentTimeMillis() < token.expiresAt }
                }
            }) {
            shouldGetHandle = true
        } else {
            shouldGetHandle = false
        }
        if (shouldGetHandle) {
            return if (connectionMode == ConnectionMode.CACHED) {
                // Locked because client() mutates the shared builder before build, and a
                // concurrent DIRECT build could otherwise swap the client in between.
                val service = synchronized(retrofitBuilder) { retrofitBuilder.client(NetworkUtils.httpClient).build() }.create(ApiService::class.java)
                services[connectionMode] = service
                Single.just(service)
            } else {
                val session = this.session!!
                // accessToken may log in or refresh over the network, so it runs on io; the mapper
                // then builds the service from the returned token string.
                SingleMap(Single.fromCallable { session.accessToken }.subscribeOn(Schedulers.io())) { token: String ->
                    // The token client is rebuilt only when the token changed
                    val tokenHttpClient = NetworkUtils.clientCache
                    val currentToken = tokenHttpClient.first
                    // Example: with cached pair ("abc", client), token "abc" reuses that client,
                    // while token "xyz" builds a new one and stores ("xyz", newClient).
                    if (currentToken == null || currentToken != token || tokenHttpClient.second == null) {
                        val builder = OkHttpClient.Builder()
                            .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                            .readTimeout(60000L, TimeUnit.MILLISECONDS)
                            .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                        builder.interceptors().clear()
                        builder.addInterceptor(AuthInterceptor(token))
                        tokenHttpClient.second = builder.build()
                        tokenHttpClient.first = token
                    }
                    val service = synchronized(retrofitBuilder) { retrofitBuilder.client(tokenHttpClient.second).build() }.create(ApiService::class.java)
                    services[connectionMode] = service
                    service
                }
            }
        } else {
            // The assertion holds here because a missing entry always takes the rebuild branch
            // above.
            return Single.just(services[connectionMode]!!)
        }
    }

    /**
     * Keeps the password-grant credentials and the current token together, so later refreshes
     * reuse the credentials from the first login.
     */
    internal class AuthSession(private val context: Context) {
        /** The credentials we use. */
        private var credentials: PasswordGrantClient? = null
        /** Access token. */
        var token: AccessToken? = null

        /**
         * Performs _synchronously_ authentication and provides the user's [AccessToken].
         * The access token is cached and used for further calls. If expired, it will
         * transparently request a new one.
         *
         * Synchronized.
         *
         * @return the token String.
         */
        @get:Synchronized
        val accessToken: String
            get() {
                // An existing token is refreshed once now reaches expiresAt. With no token, login
                // and password are read from AppParameters; a ConfigException is thrown if either
                // is null.
                if (token != null) {
                    if (System.currentTimeMillis() >= token!!.expiresAt) {
                        token = token!!.refresh(credentials!!)
                    }
                } else {
                    val login = AppParameters.getLogin()
                    val password = AppParameters.getPassword()
                    if (login == null || password == null) {
                        throw ConfigException(getFlavorString(context, R.string.sentence_fail_login))
                    }
                    credentials = PasswordGrantClient(login, password)
                    token = credentials!!.fetchToken()
                }
                return token!!.accessToken
            }
    }

    /**
     * The base URL and the Gson and RxJava3 adapters are fixed here; getService supplies the
     * client on each build.
     */
    private val retrofitBuilder: Retrofit.Builder = Retrofit.Builder()
        .baseUrl(BackendUrl.of("https://backend.example/api/v7/"))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
}
