/*
 * Holds helpers for project recap mails: a price summary built from recap lines, a CSS block for
 * the mail layout, and the project name shown as its title. The price summary is handled by
 * ConfigurationPrices, which receives one quantity–configuration pair per line.
 */
package app.report.html

import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.runtime.views.project.RecapViewsByProject

/**
 * Helper singleton for project recap mails.
 */
internal object ProjectRecapFormatter {
    /**
     * Pairs are built in the collection's iteration order, so the price lines come out in that
     * order, separated by HTML line breaks; an empty collection passes an empty list on.
     */
    fun priceSummaryForMail(recap: Collection<ProjectRecapView>): String {
        val prices: List<Pair2<Int, Configuration>> = ArrayList<Pair2<Int, Configuration>>(recap.size).apply {
            for (line: ProjectRecapView in recap) {
                add(Pair2(line.quantity, line.configuration))
            }
        }
        return ConfigurationPrices.priceForMail(prices, "<br/>")
    }

    /**
     * The logo floats left and the user info floats right, and h2 clears left floats, so each
     * section heading starts below the logo instead of wrapping beside it.
     */
    val stylesheet: () -> String = {
        "<style>\n                 body{\n                    font-family: Roboto, sans serif;\n                     font-size: 120%;\n                }\n                 h2{\n                     border-bottom:1px solid gray;\n                     clear: left;\n                }\n                 .logo-img{\n                     width: auto;\n                     height: 120;\n                     display: block;\n                     margin-left: 20;\n                     margin-right: auto;\n                     float: left;\n                }\n                 .project-img{\n                     width: auto;\n                     height: 30%;\n                     display: block;\n                     margin-left: 20;\n                     margin-right: auto;\n                }\n                 .user-info{\n                     float: right;\n                     margin-top: 40;\n                }\n                 .row{\n                     width: 90rem;\n                     margin-right: auto;\n                     margin-left: auto;\n                }\n            </style>"
    }

    /**
     * Uses the name of the configuration returned by firstOrNull for the project's basic configurations.
     * Falls back to the project's own name when that returns null.
     */
    fun formatProjectName(project: RecapViewsByProject): String {
        val recapProject: Project = project.project()
        val configuration: Configuration? = recapProject.basicConfigurations().firstOrNull()
        return if (configuration == null) recapProject.name() else configuration.name()
    }
}
