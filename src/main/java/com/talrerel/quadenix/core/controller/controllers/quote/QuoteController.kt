package com.talrerel.quadenix.core.controller.controllers.quote

import java.io.Serializable

/** The quotes sent through the company's web form. */
class QuoteController {
    /** What the web form screen shows and sends: its title and subtitle, and the url's parameters. */
    class WebFormParameters(
        val title: String,
        val subtitle: String,
        val urlParameters: String,
    ) : Serializable
}
