package app.deeplink

import android.app.Activity
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import app.util.Pair2
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import java.io.File

/**
 * The tools' side of the app (screenshot generator build): their switches and the HTML report of
 * the documents that a download could not get (written by the download check, shared from the
 * start screen).
 */
object DocumentFormatter {

    /** The tools offer their own view-mode setting (AR included) only in the tools build. */
    val isArEnabled: Boolean
        get() = ModelConfiguration.isScreenshotGenerator

    /** Set while the tools hold the catalog download themselves: the app's full download waits. */
    @Volatile
    var flag = false

    /** Folder of the tools' reports, under the script results. */
    fun getReportDirectory(): File = File(Model.files().directoryFor(DirectoryType.SCRIPT_RESULTS), "reports")

    /** The last report of failed (missing or duplicated) documents. */
    fun getFailedDocumentsFile(): File = File(getReportDirectory(), "failed_documents.html")

    /** Tells that a report was written, when there is an activity to tell it on. */
    fun show(activity: Activity?) {
        activity ?: return
        activity.runOnUiThread {
            Toast.makeText(activity, R.string.tools_error_report_created, Toast.LENGTH_LONG).show()
        }
    }

    /** The report's name of a document's file type, written before its owner's label. */
    fun fileTypeName(fileType: String?): String = when (fileType) {
        "photo" -> "Photo"
        "video" -> "Vidéo"
        "xmlfile" -> "Fichier XML"
        "datfile" -> "Fichier DAT"
        "project" -> "Projet"
        "ttf" -> "Police"
        else -> "Fichier $fileType"
    }

    /**
     * The owner of a document: first the admin page's section of that type (null when it has
     * none), second the label that the report writes after the file type.
     */
    fun fileableLabel(fileableType: String?): Pair2<String?, String> = when (fileableType) {
        "furniture" -> Pair2("furnitures", " du produit")
        "accessory" -> Pair2("accessories", " de l'accessoire")
        "shade" -> Pair2("shades", " de la teinte")
        "category" -> Pair2("categories", " de la catégorie")
        "structure" -> Pair2("structures", " de la structure")
        "collection" -> Pair2("collections", " de la collection")
        "homepage" -> Pair2("homepages", " de la page d'accueil")
        "trend" -> Pair2("trends", " de la tendance")
        "catalog" -> Pair2(null, " du catalogue")
        else -> Pair2(null, " de $fileableType")
    }

    /**
     * While [owner] stays resumed, each error pushed on [source] (the screen's error source) goes
     * to [onError] on the main thread; the subscription ends when [owner] pauses.
     */
    fun observe(source: Observable<Throwable>, onError: (Throwable?) -> Unit, owner: LifecycleOwner) {
        val subscription = source.observeOn(AndroidSchedulers.mainThread()).subscribe { onError(it) }
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onPause(paused: LifecycleOwner) {
                subscription.dispose()
                paused.lifecycle.removeObserver(this)
            }
        })
    }

    /** Link to the owner's admin page under the catalog's page; null without either. */
    fun fileableLink(catalogWebPage: String?, section: String?, fileableId: Long): String? {
        if (catalogWebPage == null || section == null) return null
        return " <a target=\"_blank\" href=\"$catalogWebPage$section/$fileableId\">Voir</a>"
    }
}
