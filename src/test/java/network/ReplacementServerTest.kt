/*
 * Starts the replacement server once for the class, on a copy of its data. Sign-in goes through
 * the app's password grant client, and the catalog calls go through the ApiService built by
 * service(). Each test signs in on its own. One test edits the shared data copy, and the copy is
 * deleted when the class ends. The last test needs no server: it feeds a non-JSON body to a
 * ResultResumer.
 */
package network

import app.configurator.ResultResumer
import app.error2.ConfigException
import auth.oauth.PasswordGrantClient
import com.talrerel.quadenix.android.api.ApiService
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The app's sign-in and catalog calls against the replacement server of stubs/server, started
 * with its README command on a free port and reached through the quadenix.backend setting.
 */
class ReplacementServerTest {

    /**
     * Builds a new ApiService for each token. The interceptor is given the access token. Responses
     * are converted by Gson and returned as RxJava 3 types, which the tests read with blocking
     * calls.
     */
    private fun service(accessToken: String): ApiService = Retrofit.Builder()
        .baseUrl(BackendUrl.of("https://backend.example/api/v7/"))
        .client(OkHttpClient.Builder().addInterceptor(AuthInterceptor(accessToken)).build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)

    /**
     * The test passes only if fetchToken throws ConfigException for the wrong password.
     */
    @Test(expected = ConfigException::class)
    fun wrongPasswordIsRefused() {
        PasswordGrantClient(LOGIN, "not-the-password").fetchToken()
    }

    @Test
    fun signedInCatalogCalls() {
        val client = PasswordGrantClient(LOGIN, PASSWORD)
        val token = client.fetchToken()
        // expiresAt is compared with the current time in milliseconds.
        assertTrue(token.expiresAt > System.currentTimeMillis())
        val service = service(token.accessToken)

        val version = service.version(APIEndpoint.VERSION.directCall().url, false, API_KEY).blockingFirst()
        // Gson reads the JSON number as a Double, so the version is compared as 6.0.
        assertEquals(6.0, version["version"])

        val langs = APIEndpoint.LANGS.directCall(mutableMapOf<String, Any>("application" to "test"))
        val rows = service.objects(langs.url, langs.urlParameters).blockingFirst()
        // The server returns two languages, in the order of its data.
        assertEquals(listOf("fr", "en"), rows.map { it["code"] })

        // Nothing changed since the data's dates.
        val diff = APIEndpoint.LANGS.diffCall("test", 1_900_000_000L)
        assertEquals(0, service.objects(diff.url, diff.urlParameters).blockingFirst().size)

        // Of the ids held locally, the server no longer holds 99.
        val removed = service.toRemove(APIEndpoint.LANGS.toRemoveCall().url, listOf(1L, 2L, 99L), 0L, API_KEY)
            .blockingFirst()
        // The removed ids also come back as Doubles through Gson.
        assertEquals(listOf(99.0), removed["ids"])

        val documents = service.objects(APIEndpoint.DOCUMENTS.directCall().url, emptyMap()).blockingFirst()
        // Every document's file URL starts at the running server's origin, so the file downloads
        // reach the same server.
        assertTrue(documents.all { (it["file_url"] as String).startsWith(BackendUrl.origin!!) })

        assertTrue(service.downloadCompleteEvent(APIEndpoint.SECURITY.directCall().url, API_KEY).blockingGet().isSuccessful)

        // A refreshed token is accepted too.
        val refreshed = token.refresh(client)
        // The refreshed token must differ from the first one, so the call below proves the new
        // token works.
        assertTrue(refreshed.accessToken != token.accessToken)
        val time = service(refreshed.accessToken).`object`(APIEndpoint.TIME.directCall().url, emptyMap()).blockingFirst()
        assertTrue((time["date"] as Double) > 0)
    }

    @Test
    fun updateSeesChangedAndRemovedRows() {
        // The data being edited is the server's temporary copy. The test expects the edit to take
        // effect without restarting the server.
        val service = service(PasswordGrantClient(LOGIN, PASSWORD).fetchToken().accessToken)
        val table = File(server.data, "tables/shades.json")
        val rows: MutableList<MutableMap<String, Any?>> =
            Gson().fromJson(table.readText(), object : TypeToken<MutableList<MutableMap<String, Any?>>>() {}.type)
        // since is the latest updated_at in the file. Gson reads it as a Double before it is
        // turned into a Long.
        val since = rows.maxOf { (it["updated_at"] as Double).toLong() }

        // The backend changes shade 2 and drops shade 3.
        rows.first { it["id"] == 2.0 }["updated_at"] = since + 10
        rows.removeAll { it["id"] == 3.0 }
        table.writeText(Gson().toJson(rows))

        val diff = APIEndpoint.SHADES.diffCall("test", since)
        // Only shade 2, moved to since + 10, is newer than since.
        assertEquals(listOf(2.0), service.objects(diff.url, diff.urlParameters).blockingFirst().map { it["id"] })
        val removed = service.toRemove(APIEndpoint.SHADES.toRemoveCall().url, listOf(1L, 2L, 3L), since, API_KEY)
            .blockingFirst()
        // Of ids 1, 2 and 3 held locally, only 3 is gone from the file.
        assertEquals(listOf(3.0), removed["ids"])
    }

    @Test
    fun externalCallAnsweredWithoutJsonFailsItsCaller() {
        var result: Result<String>? = null
        // The continuation stores its result. The mapper would turn the parsed JSON into a string.
        val resumer = ResultResumer(Continuation<String>(EmptyCoroutineContext) { result = it }) { _, json, _ -> json.toString() }
        // A proxy's error page, with a success status.
        resumer(true, "<html>Bad gateway</html>")
        // The body is not JSON, so even with the success flag set the caller receives a failure.
        assertTrue(result!!.isFailure)
    }

    companion object {
        private const val LOGIN = "demo@quadenix.test"
        private const val PASSWORD = "demo-password"
        /** The backend_api_key string, which data/keys.json holds too. */
        private const val API_KEY = "local-backend"
        /**
         * One data copy serves all tests of the class. It is made before the first test and
         * deleted after the last.
         */
        private lateinit var server: ReplacementServer.OnDataCopy

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ReplacementServer.OnDataCopy()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }
}
