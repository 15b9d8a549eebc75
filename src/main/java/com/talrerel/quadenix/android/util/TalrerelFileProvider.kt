package com.talrerel.quadenix.android.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Shares the app's files (screenshots, mail attachments) with other apps through content URIs,
 * under the authority that the manifest declares for it.
 */
class TalrerelFileProvider : FileProvider() {

    companion object {
        /** The package name followed by ".fileprovider", as in the manifest. */
        fun authority(context: Context): String = context.packageName + ".fileprovider"

        /** The content URI that another app may be granted to read [file]. */
        fun getUri(context: Context, file: File): Uri =
            getUriForFile(context, authority(context), file)
    }
}
