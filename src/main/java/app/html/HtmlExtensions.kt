package app.html

import app.util.HtmlUtils

/** Appends input as a third-level heading (HtmlUtils.appendHeading3, in the receiver form). */
fun StringBuilder.appendHeading3(input: String, allowHtmlTags: Boolean) =
    HtmlUtils.appendHeading3(this, input, allowHtmlTags)
