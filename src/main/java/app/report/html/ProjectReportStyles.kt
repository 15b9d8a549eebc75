/*
 * Returns the CSS for printed project reports: full-width images and rows, two-column cells at
 * half width each, and a page break after every project footer when printing, so each project
 * begins on a new page.
 */
package app.report.html

internal object ProjectReportStyles {
    val stylesheet: () -> String = {
        "<style>\n                 body{\n                    font-family: Roboto, sans serif;\n                }\n                 h2{\n                     border-bottom:1px solid gray;\n                     clear: left;\n                }\n                 .project-img{\n                     width: 100%;\n                     height: auto;\n                     margin-left: auto;\n                     margin-right: auto;\n                }\n                 .row{\n                     width: 100%;\n                     margin-right: auto;\n                     margin-left: auto;\n                }\n                 .column{\n                     width: 100%;\n                     float: left;\n                     padding-left: .9375rem;\n                     padding-right: .9375rem;\n                     box-sizing: border-box;\n                }\n                 .large-2{\n                     width: 50%;\n                }\n                 @media print{\n                     .project-footer {\n                         page-break-after: always;\n                    }\n                }\n        </style>"
    }
}
