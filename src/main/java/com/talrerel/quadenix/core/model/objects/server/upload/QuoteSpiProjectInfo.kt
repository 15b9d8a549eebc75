/*
 * Builds the project object of the quote from the sender form: client name, email and project
 * name, an optional base64 photo, and four usage consent flags.
 */
package com.talrerel.quadenix.core.model.objects.server.upload

import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult

internal class QuoteSpiProjectInfo(
    private val formResult: SenderFormResult,
    private val base64ProjectPhoto: String?
) : SendableObject {

    override fun attributeName(): String = "project"

    override fun toSimpleMap(): MutableMap<String, Any> {
        return LinkedHashMap<String, Any>().apply {
            // The photo key is left out entirely when there is no encoded photo.
            base64ProjectPhoto?.let { this["photo_base64"] = it }
            // Missing form values are sent as empty strings.
            this["client_last_name"] = formResult.stringValueOf(SenderFormField.LAST_NAME) ?: ""
            this["client_first_name"] = formResult.stringValueOf(SenderFormField.FIRST_NAME) ?: ""
            this["client_email"] = formResult.stringValueOf(SenderFormField.EMAIL) ?: ""
            this["project_name"] = formResult.stringValueOf(SenderFormField.PROJECT_NAME) ?: ""
            // The four consent flags are always false, whatever the form holds.
            this["allow_email_usage"] = false
            this["allow_sms_usage"] = false
            this["allow_phone_usage"] = false
            this["allow_mail_usage"] = false
        }
    }
}
