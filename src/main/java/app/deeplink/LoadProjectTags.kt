/*
 * Loads project-type tags from the local tag store, builds autocomplete adapters with
 * TagAdaptersFactory on an io thread, and binds them to the form fields on the main thread. Errors
 * reach the ReportHandler as silent reports. The returned Disposable lets the caller cancel the
 * load.
 */
package app.deeplink

import android.content.Context
import android.widget.EditText
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.Project
import diagnostics2.ReportHandler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class LoadProjectTags(
    private val context: Context,
    private val project: Project?,
    private val fields: Map<ProjectFormFields.InputField, EditText>,
    private val errorHandler: ReportHandler
) : () -> Disposable {

  override operator fun invoke(): Disposable {
    // DataLayerRegistry.instance must be set first, or the !! throws.
    val dao = DataLayerRegistry.instance!!.localTagData
    return dao
        .tagsOfType(Taggable.TaggableType.PROJECT)
        .subscribeOn(Schedulers.io())
        .map(TagAdaptersFactory(context, project))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(AutoCompleteBinder(fields), ErrorResultHandler(errorHandler))
  }
}
