/*
 * Receives a print adapter's layout result, then has the adapter write every page to a file, and
 * tells the WebViewPrinter once the file is complete.
 */
package app.print

import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File

class PrintLayoutCallback(
    val outputFile: File,
    val adapter: PrintDocumentAdapter,
    val callback: WebViewPrinter
) : PrintDocumentAdapter.LayoutResultCallback() {

    override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) {
        outputFile.createNewFile()
        // createNewFile leaves an existing file in place; the descriptor opened here is closed in
        // each of the three write outcomes.
        val pfd = ParcelFileDescriptor.open(outputFile, ParcelFileDescriptor.MODE_READ_WRITE)
        adapter.onWrite(
            arrayOf(PageRange.ALL_PAGES),
            pfd,
            CancellationSignal(),
            object : PrintDocumentAdapter.WriteResultCallback() {
                override fun onWriteFinished(pages: Array<PageRange>) {
                    pfd.close()
                    // Only success reaches onFileReady; failure and cancellation close the
                    // descriptor without notifying anyone.
                    callback.onFileReady?.invoke(outputFile)
                }

                override fun onWriteFailed(error: CharSequence?) {
                    pfd.close()
                }

                override fun onWriteCancelled() {
                    pfd.close()
                }
            }
        )
    }
}
