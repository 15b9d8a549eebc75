/*
 * Builds quote requests and sends them to an external server, using the user's stored credentials
 * and site and store codes, with a quote style chosen from the session's form type. requestQuote
 * loads user info and builds the quote JSON through QuoteBuilder, uploading each referenced photo
 * through a callback. It then posts that body and parses the reply into a QuoteResponse.
 * hasRequiredFields checks only the credential fields a caller asks for. getCartUrl derives one
 * cart URL from the catalogs and keeps it in the catalog cache's label and isLoaded fields.
 */
package app.quote

import app.configurator.ControllerNetwork
import app.configurator.PhotoFileReader
import app.configurator.PhotoUploadResponseHandler
import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import app.error.MessageException
import app.presenter.BasePresenter
import app.project.callbacks.ProjectFormType
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote.QuoteBuilder
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote.QuoteResponse
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote.QuoteStyle
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.server.Catalog
import java.io.File
import kotlinx.serialization.json.Json

class QuoteController : BasePresenter(), QuoteContract {
    /**
     * Only three form types map to a style; any other session value yields null, which
     * requestQuote turns into an error.
     */
    override fun quoteStyle(): QuoteStyle? {
        return when (AppController.session) {
            ProjectFormType.EASY_ORDER_QUOTE -> QuoteStyle.EASY_ORDER
            ProjectFormType.ECOLIX_QUOTE -> QuoteStyle.ECOLIX
            ProjectFormType.WIN_FORM -> QuoteStyle.WIN
            else -> null
        }
    }

    /**
     * Fails with IllegalStateException when no quote style applies, before any upload or post. A
     * null server URL, login or password is passed to the builder as null.
     */
    override suspend fun requestQuote(result: SenderFormResult, recaps: List<ProjectRecapView>): QuoteResponse {
        val loader = DataLayerRegistry.userInfosData
        loader.ensureLoaded()
        val externalServer = loader.userInfo?.externalServer
        val quoteStyle = quoteStyle() ?: error("Cannot request a quote, no quote style available due to invalid sender version.")
        val currentMail = loader.autolog
        // When no autolog mail is stored, the mail falls back to a localized text from the model.
        val email = currentMail ?: Model.instance().text(Strings.CREDENTIALS_CURRENT_MAIL)
        val url = externalServer?.url
        val login = externalServer?.login
        val password = externalServer?.password
        loader.ensureLoaded()
        val siteCode = loader.userInfo?.siteCode
        loader.ensureLoaded()
        val storeCode = loader.userInfo?.storeCode
        // Photos referenced by the quote are uploaded one by one while the body is built
        val quoteBody = QuoteBuilder.buildQuoteJson(quoteStyle, email, url, login, password, siteCode, storeCode, result, recaps) { path: String ->
            val file = File(path)
            // The connection is checked for each photo. If it drops midway, the build aborts with
            // a MessageException after earlier photos have already been uploaded.
            if (!AppController.appImplementation.isConnected) {
                throw MessageException("No connection during photo upload")
            }
            if (!file.exists()) {
                error("Could not upload a photo, $file does not exists")
            }
            ControllerNetwork.makePostCall(
                ControllerNetwork.ServiceEndpoint.PHOTO_UPLOAD,
                file,
                PhotoFileReader(file),
                PhotoUploadResponseHandler
            )
        }
        // The body supplier only returns the JSON built above, so all photo uploads finish before
        // the quote post starts.
        return ControllerNetwork.makePostCall(
            ControllerNetwork.ServiceEndpoint.QUOTE,
            recaps,
            { quoteBody },
            { success, body, e ->
                if (!success) {
                    // On failure the body is asserted non-null, so a null body throws
                    // NullPointerException instead of the built exception.
                    throw ControllerNetwork.buildException(e, body!!)
                }
                // The body is turned into a string and parsed as a JSON element, then mapped to a
                // QuoteResponse.
                QuoteResponse.fromJson(Json.parseToJsonElement(body.toString()))
            }
        )
    }

    /**
     * Each flag adds one check. With all flags false, the result is true whenever an external
     * server is configured, and false without one whatever the flags. For example, checkLogin true
     * with a login of "  " returns false.
     */
    fun hasRequiredFields(
        checkLogin: Boolean = false,
        checkPassword: Boolean = false,
        checkSiteCode: Boolean = false,
        checkStoreCode: Boolean = false
    ): Boolean {
        val loader = DataLayerRegistry.userInfosData
        loader.ensureLoaded()
        val externalServer = loader.userInfo?.externalServer
        if (externalServer != null) {
            if (checkLogin) {
                val login = externalServer.login
                if (login.isNullOrBlank()) {
                    return false
                }
            }
            if (checkPassword) {
                val password = externalServer.password
                if (password.isNullOrBlank()) {
                    return false
                }
            }
            if (checkSiteCode) {
                loader.ensureLoaded()
                val siteCode = loader.userInfo?.siteCode
                if (siteCode.isNullOrBlank()) {
                    return false
                }
            }
            // The store code is looked up only when checkStoreCode is set; otherwise passing the
            // earlier checks is enough.
            if (!checkStoreCode) {
                return true
            }
            loader.ensureLoaded()
            val storeCode = loader.userInfo?.storeCode
            if (storeCode.isNullOrBlank()) {
                return false
            }
            return true
        }
        return false
    }

    override fun getCartUrl(): String? {
        val catalogCache = DataLayerRegistry.catalogData
        // The cart URL is computed once and then served from the cache
        if (catalogCache.isLoaded) {
            return catalogCache.label
        }
        val list: List<Catalog> = catalogCache.listCatalogs(false)
        val cartUrls = list.map { it.cartUrl }
        // Gives a URL only when every catalog has the same one. For example, [a, a] gives a, while
        // [a, b] or an empty list gives null.
        val cartUrl = cartUrls.distinct().singleOrNull()
        // A null result is cached too, so later calls return null without reading the catalogs
        // while isLoaded stays true.
        catalogCache.label = cartUrl
        catalogCache.isLoaded = true
        return cartUrl
    }

    companion object {
        const val DEFAULT_CODE: Int = 0
    }
}
