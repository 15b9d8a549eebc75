/*
 * Builds the JSON quote request sent to a server from fixed app and platform fields, the caller's
 * connection values, optional sender form fields and one entry per project. Recap views are
 * grouped by project. Each group's photo goes through the caller's suspending photoUploader, and
 * ConfigurationSummary fills the rest of each project object from its configurations and
 * quantities. Because of that upload, buildQuoteJson must run in a coroutine.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.ConfigurationSummary
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

object QuoteBuilder {

    suspend fun buildQuoteJson(
        quoteStyle: QuoteStyle,
        userMail: String?,
        serverUrl: String?,
        serverLogin: String?,
        serverPassword: String?,
        siteCode: String?,
        storeCode: String?,
        formResult: SenderFormResult?,
        data: List<ProjectRecapView>,
        photoUploader: suspend (String) -> String?
    ): JsonObject {
        // application_id comes from the model's cached text and platform from the build flag, not
        // from the parameters.
        val root = buildJsonObject {
            put(
                key = "application_id",
                value = Model.instance().cachedText(Strings.APPLICATION_ID)
            )
            put(
                key = "platform",
                value = (if (ModelConfiguration.isiOS) Platform.IOS else Platform.ANDROID).serverValue
            )
            // A null mail is written as a JSON null, unlike the fields below, which fall back to
            // empty strings.
            put(key = "user_mail", value = userMail)
            put(key = "quote_style", value = quoteStyle.serverValue)
            put(key = "url", value = serverUrl ?: "")
            put(key = "login", value = serverLogin ?: "")
            put(key = "password", value = serverPassword ?: "")
            put(key = "site_code", value = siteCode ?: "")
            put(key = "store_code", value = storeCode ?: "")
            // The form object is present only when a result was given.
            if (formResult != null) {
                putJsonObject("form") {
                    addFormStringValue(formResult, SenderFormField.CITY, "city")
                    addFormStringValue(formResult, SenderFormField.EMAIL, "email")
                    addFormStringValue(formResult, SenderFormField.FIRST_NAME, "first_name")
                    addFormStringValue(formResult, SenderFormField.LAST_NAME, "last_name")
                    addFormStringValue(formResult, SenderFormField.PHONE, "phone")
                    addFormStringValue(formResult, SenderFormField.STREET, "street")
                    addFormStringValue(formResult, SenderFormField.ZIPCODE, "zipcode")
                }
            }
            // Built before putJsonArray, whose builder lambda cannot suspend
            val projectsAsJson = ProjectRecapView.sortByProject(data).map { group ->
                buildJsonObject {
                    val project = group.project()
                    val items = group.items()
                    put(key = "project_name", value = project.name())
                    // Uploads only when the project photo exists as a file; a missing file or a
                    // null upload result leaves photo_url as JSON null.
                    put(
                        key = "photo_url",
                        value = Model.files().fileIfExist(project.photo())
                            ?.let { photoUploader(it) }
                    )
                    // Writes the summary keys straight into this project object, passing each
                    // item's configuration paired with its quantity.
                    ConfigurationSummary.summaryOf(
                        jsonObjectBuilder = this,
                        summaryParameters = ConfigurationSummary.SummaryParameters().apply {
                            setConfigurationsWithQuantity(items.map { view ->
                                Pair(
                                    view.configuration,
                                    view.quantity
                                )
                            })
                            isForGenericQuote = true
                        }
                    )
                }
            }
            // Appends the prepared project objects in the order the grouping returned them.
            putJsonArray(key = "projects") {
                projectsAsJson.forEach { add(it) }
            }
        }
        return root
    }

    /**
     * Puts the form field's text under key only when it is non-null, so an absent field leaves no
     * key rather than a null.
     */
    private fun JsonObjectBuilder.addFormStringValue(
        form: SenderFormResult,
        field: SenderFormField,
        key: String
    ) {
        form.stringValueOf(field)?.let { put(key = key, value = it) }
    }
}
