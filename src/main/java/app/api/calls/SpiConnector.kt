/*
 * Authenticates against the Spi web services and then sends project recaps to create a project
 * there, returning a response that tells the caller to open the new project's URL. sendProject
 * first posts an encrypted token from createAuthToken to get a session token and a service URL,
 * then builds the upload payload, then posts it to that URL. Authentication must come first,
 * because the payload carries the session token and the project service is built on the returned
 * URL. Both Retrofit services are cached in ApiServiceProvider and shared across calls.
 */
package app.api.calls

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import app.configurator2.AppController
import app.deeplink.getFlavorString
import app.quote.QuoteController
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.api.SpiAuthentication
import com.talrerel.quadenix.android.api.SpiService
import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote.QuoteResponse
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote.QuoteResponseAction
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.server.upload.QuoteSpi
import data.sync.ValueMap
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.BackendUrl
import network.NetworkUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * An helper to [SpiService].
 */
object SpiConnector {

    /**
     * Joins the current time, login and password with "|" separators, encrypts them with
     * AES/CBC/PKCS5Padding using the flavor's Base64-decoded key and IV, and Base64-encodes the
     * result. Because the time is part of the plaintext, each call yields a new token.
     */
    private fun createAuthToken(context: Context): String {
        // The Z pattern writes a numeric zone offset, and Locale.US keeps the digits ASCII
        // whatever the device locale.
        val dateTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(Date())
        val login = context.getFlavorString(R.string.spi_login)
        val password = context.getFlavorString(R.string.spi_password)
        val iv = context.getFlavorString(R.string.spi_iv)
        val apiKey = context.getFlavorString(R.string.spi_api_key)
        val secretKey = SecretKeySpec(Base64.decode(apiKey, Base64.DEFAULT), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val algorithmParams = IvParameterSpec(Base64.decode(iv, Base64.DEFAULT))
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, algorithmParams)
        // The trailing "|" belongs to the plaintext as well, so all three fields end with a
        // separator.
        val parameters = "$dateTime|$login|$password|".toByteArray()
        val encryptedParameters = cipher.doFinal(parameters)
        // NO_WRAP keeps the token on one line, since it is placed inside JSON and a URL query.
        val encodedEncryptedParameters = Base64.encodeToString(encryptedParameters, Base64.NO_WRAP)
        // Swaps the three Base64 characters that clash with URL syntax, so for example "ab+/c=="
        // becomes "ab-_c,,".
        return encodedEncryptedParameters
            .replace('+', '-')
            .replace('/', '_')
            .replace('=', ',')
    }

    /**
     * Calls the 2 Spi webservices to save the data sent from the app.
     */
    suspend fun sendProject(context: Context, data: List<ProjectRecapView>, formResult: SenderFormResult): QuoteResponse {
        val sessionInfo = withContext(Dispatchers.IO) {
            // The client id is inserted without quotes, so the flavor string is written as a raw
            // JSON value rather than a JSON string.
            val authBodyJson = """
                {
                  "authToken": "${createAuthToken(context)}",
                  "authClientID": ${context.getFlavorString(R.string.spi_client_id)}
                }
            """.trimIndent()
            val authentication = ApiServiceProvider.authentication
            // The authentication service is created once and then reused. Its base URL always
            // comes from the flavor with "RESTWS/" appended, so it does not depend on the session.
            val authenticationService = if (authentication != null) authentication else {
                val retrofit = Retrofit.Builder()
                    .baseUrl(BackendUrl.of(context.getFlavorString(R.string.spi_base_url) + "RESTWS/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build()
                val service = retrofit.create(SpiAuthentication::class.java)
                ApiServiceProvider.authentication = service
                service
            }
            val authBody = authBodyJson.toRequestBody("application/json".toMediaTypeOrNull())
            val authResponse = authenticationService.authentication(authBody)
            // A response without a true "success" flag throws, putting the server's message and
            // error code, or placeholders, into the exception text.
            val authResult = ValueMap(authResponse, true)
            if (!authResult.getBoolean("success")) {
                throw IllegalArgumentException("Spi authentication failed. Error message: \"${authResult.getNonBlankString("message") ?: "No error message"}\", error code: \"${authResult.getLongOrNull("errorCode")?.toString() ?: "No error code"}\"")
            }
            // Both "token" and "wsUrlRest" must be present and non-blank inside "data", otherwise
            // the call throws before any project is sent.
            val authData = ValueMap(authResult.getMap("data"), false)
            val token = authData.getNonBlankString("token") ?: throw IllegalArgumentException("Spi session token cannot be null")
            val serviceUrl = authData.getNonBlankString("wsUrlRest") ?: throw IllegalArgumentException("Spi service url cannot be null")
            SessionInfo(sessionToken = token, serviceUrl = serviceUrl)
        }

        AppController.getQuoteOperations() as QuoteController
        // A project name from the form overwrites the name on every recap before serialization. A
        // null name leaves the existing names unchanged.
        formResult.stringValueOf(SenderFormField.PROJECT_NAME)?.let { projectName ->
            data.forEach { projectRecapView -> projectRecapView.project().setName(projectName) }
        }
        // The lambda turns each referenced image file into a Base64 JPEG at quality 100.
        // toSimpleMap gives the map that is sent as the request body.
        val requestData = QuoteSpi.fullConfiguration(
            itemsToSend = data,
            formResult = formResult,
            sessionToken = sessionInfo.sessionToken
        ) { file ->
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            val data = ByteArrayOutputStream().use { baos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                baos.toByteArray()
            }
            Base64.encodeToString(data, Base64.NO_WRAP)
        }.toSimpleMap()

        return withContext(Dispatchers.IO) {
            val spiService = run {
                val url = sessionInfo.serviceUrl
                // The cached service is only reused for the same service url
                if (ApiServiceProvider.serviceFactory?.first != url) ApiServiceProvider.serviceFactory = null
                val serviceFactory = ApiServiceProvider.serviceFactory ?: run {
                    val baseUrl = if (url.endsWith("/")) url else "$url/"
                    val retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(NetworkUtils.httpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                        .build()
                    val service = retrofit.create(SpiService::class.java)
                    val pair = url to service
                    ApiServiceProvider.serviceFactory = pair
                    pair
                }
                serviceFactory
            }
            // Creation failures are reported the same way as authentication failures, and a
            // missing or blank "projectID" also throws.
            val response = spiService.second.createProject(requestData)
            val result = ValueMap(response, true)
            if (!result.getBoolean("success")) throw IllegalArgumentException("Spi project creation failed. Error message: \"${result.getNonBlankString("message") ?: "No error message"}\", error code: \"${result.getLongOrNull("errorCode")?.toString() ?: "No error code"}\"")
            val projectId = result.getNonBlankString("projectID") ?: throw IllegalArgumentException("Spi project id cannot be null")
            val baseUrl = BackendUrl.of(context.getFlavorString(R.string.spi_base_url))
            QuoteResponse(
                actions = listOf(QuoteResponseAction.OPEN_URL),
                quoteIdentifier = projectId,
                urlToOpen = buildString {
                    // The URL has the form
                    // base?mode=openProject&authClientId=…&authToken=…&projectID=…, and the values
                    // are appended without further encoding.
                    append(baseUrl)
                    append("?mode=openProject")
                    append("&authClientId=")
                    append(context.getFlavorString(R.string.spi_client_id))
                    append("&authToken=")
                    // Builds a new token at this moment instead of reusing the one sent for
                    // authentication.
                    append(SpiConnector.createAuthToken(context))
                    append("&projectID=")
                    append(projectId)
                }
            )
        }
    }

    /**
     * Carries the session token and the service URL from the authentication step on the IO
     * dispatcher to the payload and creation steps.
     */
    private data class SessionInfo(
        val sessionToken: String,
        val serviceUrl: String
    )
}
