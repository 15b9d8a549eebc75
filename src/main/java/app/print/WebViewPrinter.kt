/*
 * Renders an HTML string in an off-screen WebView and, once loading ends, either writes it as a
 * PDF to the given file through PrintLayoutCallback or opens a system print job. loadHtml stores
 * the file callback and starts the load. onPageFinished runs because this object is the view's
 * client; it builds A4 print attributes and picks one of the two paths.
 */
package app.print

import android.app.Activity
import android.content.Context
import android.print.PrintAttributes
import android.print.PrintAttributes.MediaSize
import android.print.PrintAttributes.Resolution
import android.print.PrintManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.deeplink.getFlavorString
import com.talrerel.quadenix.android.acova.R
import java.io.File

/**
 * Helper class to generate PDF with WebView and HTML text.
 */
class WebViewPrinter(
    val activity: Activity,
    val landscape: Boolean = false,
    val file: File? = null
) : WebViewClient() {

    /**
     * Called by PrintLayoutCallback only after a successful file write; the print manager path
     * never calls it.
     */
    var onFileReady: ((outputFile: File) -> Unit)? = null
    val webView = WebView(activity).also {
        it.webViewClient = this
    }

    fun loadHtml(toPrint: String, onFileReady: ((outputFile: File) -> Unit)? = null) {
        this.onFileReady = onFileReady
        webView.loadDataWithBaseURL(null, toPrint, "text/HTML", "UTF-8", null)
    }

    // Page has finished loading: write the PDF file, or hand the page to the print manager
    override fun onPageFinished(view: WebView, url: String) {
        val jobName = "${activity.getFlavorString(R.string.app_name)} Document"
        // A4 in the chosen orientation, 600 dpi on both axes, and no margins.
        val attributes = PrintAttributes.Builder()
            .setMediaSize(if (landscape) MediaSize.ISO_A4.asLandscape() else MediaSize.ISO_A4.asPortrait())
            .setResolution(Resolution("talrerel", "talrerel", 600, 600))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()
        // let returns the Unit from onLayout, which is never null, so the print manager branch
        // runs only when file is null; if no PrintManager is available, nothing happens.
        file?.let {
            val adapter = view.createPrintDocumentAdapter(jobName)
            adapter.onLayout(null, attributes, null, PrintLayoutCallback(it, adapter, this), null)
        } ?:
        (activity.getSystemService(Context.PRINT_SERVICE) as? PrintManager)?.let { printManager ->
            val printAdapter = webView.createPrintDocumentAdapter(jobName)
            printManager.print(jobName, printAdapter, attributes)
        }
    }

    /**
     * Returning false lets the WebView load every navigated URL itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        false
}
