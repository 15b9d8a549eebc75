/*
 * Declares the settings and result types of mail and report generation. GenerationInfo carries the
 * chosen styles, an optional file labeler and a mutable sender form. GenerationStyle tells whether
 * output is mail text or HTML and which stylesheet applies. MailContent holds the finished
 * subject, body, recipient and attachments.
 */
package mailing

import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import app.report.html.PriceCellFormatter
import app.report.html.ProjectRecapFormatter
import app.report.html.ProjectReportStyles
import java.io.File
import java.io.Serializable

interface MailGeneration {

    class GenerationInfo(
        val generationStyle: GenerationStyle,
        val partGenerationStyle: PartGenerationStyle,
        val subjectStyle: SubjectStyle,
        val fileLabeler: ((File) -> String?)?,
    ) : Serializable {
        var showPriceLabel: Boolean = false
        var showPriceIndicative: Boolean = false
        /**
         * Read by the placeholder filler; while null, no sender fields are substituted.
         */
        var senderForm: SenderFormResult? = null
    }

    /**
     * isHtml picks HTML breaks and tags over newlines during formatting; css defaults to a
     * supplier returning null.
     */
    enum class GenerationStyle(
        val isForMail: Boolean = false,
        val isHtml: Boolean = false,
        val css: () -> String? = { null },
    ) {
        // Mail styles set only isForMail, so they are plain text with no stylesheet.
        MAIL_CLASSIC(isForMail = true),
        MAIL_USER_INFO_AFTER_COURTESY(isForMail = true),
        MAIL_USER_INFO_BEFORE_COURTESY(isForMail = true),
        MAIL_USER_INFO_AFTER_INTRO(isForMail = true),
        HTML(isHtml = true, css = ProjectReportStyles.stylesheet),
        HTML_POLDEM(isHtml = true, css = ProjectRecapFormatter.stylesheet),
        HTML_STRESSLESS(isHtml = true, css = PriceCellFormatter.stylesheet),
        ;
    }

    enum class PartGenerationStyle {
        CLASSIC,
        PART_FAMILY,
    }

    enum class SubjectStyle {
        CLASSIC,
        PRODUCT_NAMES,
    }

    class MailContent(
        val subject: String?,
        val mailContent: String,
        val recipient: String?,
        val attachments: Collection<File>?,
    ) : Serializable
}
