/*
 * Runs the file stage's awaited download Single on the io scheduler, checks its result through
 * DownloadFlagChecker, and routes completion and failure to the service's handlers.
 */
package com.talrerel.quadenix.android.services

import kotlin.Pair
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class FilesDownload(files: Pair<Long, Single<Boolean>>, private val service: CacheService) :
    () -> Disposable {
    private val files: Pair<Long, Single<Boolean>>

    init {
        this.files = files
    }

    /**
     * Starts the whole file download; the returned Disposable is what fileQueue holds for it.
     */
    override fun invoke(): Disposable {
        return files.second
            .subscribeOn(Schedulers.io())
            .flatMap(DownloadFlagChecker(service))
            .subscribe(
                CacheCompletionHandler(service),
                CacheErrorHandler(service)
            )
    }
}
