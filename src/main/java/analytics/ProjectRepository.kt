/*
 * Stores Projects in the local project store and rebuilds them from its rows. save writes the
 * project row first, then the links or captures that the environment type calls for, then the
 * basic configurations and the tags. fromCursor reads a bare project from one row, and fillProject
 * attaches environment data, linked configurations and tags to a list of them, dropping unreadable
 * ones and deleting them on an io thread. loadProject and searchProjects run fromCursor and then
 * fillProject. The Flowable and Completable wrappers route writes through save or saveInPlace and
 * run only once subscribed.
 */
package analytics

import app.accessories.ServerCaptureLoader
import app.accessories.VersionLoader
import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.configuration.creation.BatchedCursorList
import app.files.FileCache
import exceptions.JsonStorageException
import app.persistence.ProjectStore
import app.util.DateUtils
import app.util.Pair2
import capture.PageCaptureFactory
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.enums.project.SearchField
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import util.DateFormatter
import capture.CaptureSavingModes.Companion.INSTANCE as UserCaptureFactory
import java.io.File
import java.sql.SQLDataException
import java.text.ParseException
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.FlowableEmitter

class ProjectRepository(instance: DataLayerRegistry) : Command(instance) {
    /**
     * Resolved from the delegate's storage on each read, so this object holds no store reference
     * of its own.
     */
    val localData: ProjectStore
        get() = delegate.database.getStorage().projectStorageAccess()

    val configurationData: ConfigurationLoader
        get() = delegate.configurationData

    /**
     * localData.save returns the id that every link below uses. It is set on the project only near
     * the end, so project.id() still holds the old value while the environment and configuration
     * links are written. There is no transaction here, so an exception part-way leaves the rows
     * already written.
     */
    fun save(project: Project, keepConfigurations: Boolean, newId: Boolean = false) {
        val id = localData.save(project, keepConfigurations, newId)
        val data = delegate.environmentData
        val environment = project.environment()
        // The environment type must be non-null: !! throws after the project row has already been
        // saved.
        when (environment.type()!!) {
            EnvironmentType.ROOM_3D -> {
                if (!environment.room().isEmpty()) {
                    // The room's configuration is saved first, and its returned id is paired with
                    // the project id as a single room link.
                    val room = environment.room()
                    // For a 3D room, the link between the project id and the room configuration's
                    // key is inserted here: the store writes environment_room_3D rows.
                    data
                        .links()
                        .insertRoomLinks(
                            listOf(
                                Pair2(
                                    id,
                                    data.registry.configurationData.saveConfiguration(
                                        room.configuration(),
                                    ),
                                ),
                            ),
                        )
                }
            }
            EnvironmentType.SERVER_CAPTURE -> {
                if (!environment.serverCaptures().isEmpty()) {
                    val capture = environment.serverCaptures().capture()!!
                    // One link is inserted. An empty result or a negative first value counts as
                    // failure and throws, leaving the project row in place.
                    val linkSuccess = data.links().insertAll(listOf(Pair2(id, capture.id())))
                    if (linkSuccess.isEmpty() ||
                        linkSuccess[0] < 0
                    ) {
                        throw JsonStorageException("Cannot link server capture")
                    }
                }
            }
            // A user-capture project also stores its white page capture when one is present; the
            // white-page type below stores only that capture.
            EnvironmentType.USER_CAPTURE -> {
                if (!environment.userCaptures().isEmpty()) {
                    data.saveCaptures(BaseCapture.CaptureType.USER, environment.userCaptures().all(), id)
                }

                if (!environment.whitePageCaptures().isEmpty()) {
                    data.saveCaptures(
                        BaseCapture.CaptureType.WHITEPAGE,
                        setOf(environment.whitePageCaptures().capture()!!),
                        id,
                    )
                }
            }
            EnvironmentType.WHITEPAGE_CAPTURE -> {
                if (!environment.whitePageCaptures().isEmpty()) {
                    data.saveCaptures(
                        BaseCapture.CaptureType.WHITEPAGE,
                        setOf(environment.whitePageCaptures().capture()!!),
                        id,
                    )
                }
            }
            else -> {}
        }

        // Each basic configuration is saved and its returned id collected, so all links are added
        // in one addItems call. The ids are not written back onto the Configuration objects.
        val ids: MutableList<Long> = ArrayList()
        for (configuration in project.basicConfigurations()) {
            ids.add(
                configurationData
                    .saveConfiguration(configuration),
            )
        }
        localData.addItems(id, ids)
        project.setId(id)
        // Only a plain save (keepConfigurations true, newId false) marks the project saved for the
        // user. createProject and SaveNewProjectTask do this; insertProject, SaveProjectTask and
        // the fallback in saveInPlace do not.
        if (keepConfigurations && !newId) {
            project.setSavedForUser()
        }
        // Tags are saved after setId, so they are stored against the new id.
        delegate.localTagData.saveTags(project)
    }

    /**
     * Returns a Flowable that deletes the Projects with the given ids.
     */
    fun observeIds(
        items: List<Long>,
    ): Flowable<Long> =
        Flowable
            .create<Long>({ emitter ->
                // The id of each deleted project is emitted, then the stream completes.
                items.forEach { emitter.onNext(localData.deleteById(it)) }
                // Each emitted value is whatever deleteById returns. Completion follows the last
                // deletion, and the work runs on the io scheduler only once subscribed.
                emitter.onComplete()
            }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())

    /**
     * Deletes synchronously on the caller's thread, with no stream or completion signal.
     */
    fun deleteProjects(projectIds: List<Long>) {
        for (localId in projectIds) {
            localData.deleteById(localId)
        }
    }

    /**
     * Reads a Project from the [Row] passed in parameter.
     *
     * @return Returns the [Project] at the [Row] position,
     * on success, null on invalid [Project] data.
     */
    fun fromCursor(
        cursor: Row,
        savedForUser: Boolean,
    ): Project? {
        // Columns are read by position: 0 id, 1 name, 2 update date text, 3 environment type
        // value, 4 photo, which may be null.
        val project = Project()
        project.setId(cursor.getLong(0))
        // The flag is set only when the caller passes false and the store reports loaded; passing
        // true leaves it unset.
        if (!savedForUser && localData.isLoaded()) {
            project.setSavedForUser()
        }
        try {
            project.setName(cursor.getString(1))
            project.setLastUpdateDate(
                DateFormatter.parseDate(
                    cursor.getString(2),
                ),
            )
            project.environment().setType(
                EnvironmentType.fromValue(
                    cursor.getString(3),
                ),
            )
            val imageUrl = cursor.getStringOrNull(4)
            project.setPhoto(imageUrl)
        } catch (e: ParseException) {
            /* Something is wrong with this project data. Remove it. */
            localData.deleteById(project.id())
            return null
        }
        return project
    }

    fun fillProject(projects: MutableList<Project>) {
        // Projects are grouped by id so that every instance sharing an id is removed together and
        // gets the same configurations. For ids 5, 5, 7 the map is {5: [first, second], 7:
        // [third]}.
        val projectsById: MutableMap<Long, MutableList<Project>> = HashMap()
        for (p in projects) {
            var projectList = projectsById[p.id()]
            if (projectList == null) {
                projectList = ArrayList()
                projectsById[p.id()] = projectList
            }
            projectList.add(p)
        }

        val data = delegate.environmentData
        // Ids queued here are removed from projects and later deleted from the store; the same id
        // may be queued more than once.
        val notReadable: MutableList<Long> = ArrayList()

        for (project in projects) {
            // readable stays true only when every environment part this project's type needs was read.
            var readable = true
            if (project.environment().type() == EnvironmentType.ROOM_3D) {
                // Only the first link row is used, and its column 0 is read as a configuration id.
                // A missing row, a null configuration or an SQLDataException makes the project
                // unreadable.
                val cursor = data.links().observeCapture(project.id())
                cursor.use {
                    if (it.moveToNext()) {
                        try {
                            val configuration =
                                data.registry.configurationData.readConfiguration(
                                    it.getLong(0),
                                )
                            if (configuration != null) {
                                project.addConfiguration(configuration)
                            } else {
                                readable = false
                            }
                        } catch (e: SQLDataException) {
                            readable = false
                        }
                    } else {
                        readable = false
                    }
                }
            }

            if (project.environment().type() == EnvironmentType.SERVER_CAPTURE) {
                var capture: ServerCapture? = null
                val cursor = data.links().observeProject(project.id())
                val captureId = cursor.use {
                    // The capture id comes from the first link row and may be null. The capture is
                    // then read from the first cache row ordered by name, and a null at either
                    // step makes the project unreadable.
                    if (it.moveToNext()) it.getLongOrNull(0) else null
                }

                if (captureId != null) {
                    val serverCaptureData =
                        data.registry.getOrCreate(DataLayerRegistry.DataLayerType.SERVER_CAPTURES) as ServerCaptureLoader
                    val captures = serverCaptureData.delegate.database
                        .getCache()
                        .serverCaptures()
                        .findOrdered(captureId.toLong(), null, SortingOrder.NAME_ASC)
                    capture = captures.use {
                        if (it.moveToNext()) {
                            serverCaptureData.fromCursor(it, emptyMap(), ServerCapture.ServerCaptureTempData())
                        } else {
                            null
                        }
                    }
                }

                if (capture == null) {
                    readable = false
                } else {
                    project.environment().serverCaptures().set(capture)
                }
            }

            if (project.environment().type() === EnvironmentType.USER_CAPTURE) {
                try {
                    // Only a JsonStorageException marks a user-capture project unreadable; any
                    // other exception leaves fillProject.
                    project
                        .environment()
                        .userCaptures()
                        .add(
                            data.loadCaptures(
                                project,
                                BaseCapture.CaptureType.USER,
                                UserCaptureFactory,
                            ),
                        )
                } catch (e: JsonStorageException) {
                    readable = false
                }
            }

            if (project.environment().type() === EnvironmentType.WHITEPAGE_CAPTURE) {
                try {
                    val whitePageCaptures = data.loadCaptures(
                        project,
                        BaseCapture.CaptureType.WHITEPAGE,
                        (PageCaptureFactory.WHITE_PAGE_FACTORY as app.functional.BiFunction<Long, java.util.Date?, WhitePageCapture>),
                    ) as ArrayList<*>
                    // Exactly one white page capture is required. Zero captures, or two or more,
                    // make the project unreadable.
                    if (whitePageCaptures.size == 1) {
                        project
                            .environment()
                            .whitePageCaptures()
                            .set(
                                whitePageCaptures[0] as WhitePageCapture,
                            )
                    } else {
                        readable = false
                    }
                } catch (e: Exception) {
                    // Any failure clears the white page captures before rethrowing, which ends
                    // fillProject for the whole list.
                    project.environment().whitePageCaptures().clear()
                    throw e
                }
            }

            if (!readable) {
                notReadable.add(project.id())
            }
        }

        // Projects whose data could not be read are dropped.
        for (id in notReadable) {
            // removeAll drops every instance with that id, so a repeated id in notReadable removes
            // nothing more.
            val toRemove = projectsById[id]!!
            projects.removeAll(toRemove)
        }

        // Tags are fetched for the projects kept so far. Projects dropped in the configuration
        // step below have already had their tags fetched.
        delegate.localTagData.fetchTags(projects, LocalTagDao.FetchMode.FILL)

        // The keys still include ids dropped above, so their links are read and their
        // configurations attached to instances no longer in projects.
        val ids = projectsById.keys
        val links: MutableList<Pair<Long, Long>> = ArrayList()

        // Each row is read as a pair of configuration id (column 0) and project id (column 1).
        localData.observeByIds(ids).use {
            while (it.moveToNext()) {
                links += Pair(
                    it.getLong(0),
                    it.getLong(1),
                )
            }
        }

        for (link in links) {
            // notfound turns false only when readConfiguration returns normally. A null result
            // skips the link and keeps the project; an SQLDataException drops the project and
            // queues its id for deletion.
            var notfound = true
            val configuration: Configuration? = try {
                val read = configurationData.readConfiguration(
                    link.first,
                )
                notfound = false
                read
            } catch (e: SQLDataException) {
                null
            }

            val projectid = link.second

            if (configuration != null) {
                val linked = projectsById[projectid]!!
                for (i in linked.indices) {
                    // The first instance with this id gets the read Configuration and each further
                    // one gets its own copy, so no two projects share one object.
                    if (i == 0) {
                        linked[i].addConfiguration(configuration)
                    } else {
                        linked[i].addConfiguration(
                            configuration.copy(),
                        )
                    }
                }
            } else if (notfound) {
                notReadable.add(projectid)
                val toRemove = projectsById[projectid]!!
                projects.removeAll(toRemove)
            }
        }

        // The configurations of all remaining projects are filled in one batch, after all links
        // are applied.
        val toSave: MutableList<Configuration> = ArrayList()
        for (p in projects) {
            toSave.addAll(p.allConfigurations())
        }

        // All configurations of the projects still kept are filled in one call.
        configurationData.fillConfigurationsData(toSave)

        if (notReadable.isNotEmpty()) {
            // Deletion starts without waiting, on the io scheduler, so fillProject returns before
            // the rows are gone. Each queued entry, repeats included, is passed to deleteById.
            observeIds(notReadable).subscribe()
        }
    }

    /**
     * Returns null when no row has this id, fromCursor rejects the row or fillProject drops the
     * project as unreadable. Otherwise the single project is filled before it is returned.
     */
    fun loadProject(id: Long): Project? {
        var project: Project? = null

        // The given id is passed as tagId, with savedForUser false and no constraints; only the
        // first row is read.
        val resultsForDefaults = localData.resultsFor(false, tagId = id, constraints = null)
        resultsForDefaults.use {
            if (it.moveToNext()) {
                // The row is read through DataLayerRegistry.projectData rather than through this
                // instance.
                project = DataLayerRegistry.projectData.fromCursor(
                    it,
                    false,
                )
            }
        }

        if (project != null) {
            val filled = mutableListOf(project!!)
            fillProject(filled)
            // fillProject may remove the project as unreadable, leaving the list empty and the
            // result null.
            project = filled.firstOrNull()
        }

        return project
    }

    fun searchProjects(
        subscriber: FlowableEmitter<in Project>? = null,
        savedForUser: Boolean,
        filter: ProjectSearch?,
    ): List<Project> {
        // Stays empty when a subscriber is given, since the results then go to the subscriber
        // instead.
        var projects: List<Project> = ArrayList()
        val resultsForDefaults = localData.resultsFor(savedForUser, tagId = null, constraints = filter)
        resultsForDefaults.use { cursor ->
            try {
                // Rows are taken in batches of 10. The list gets fromCursor as its extractor, the
                // price predicate as its filter and fillProject as its per-batch callback, which
                // may remove items from the batch.
                val batchedList = BatchedCursorList.create<Project>(10)
                batchedList.setCursor(cursor)
                batchedList.filter = predicate@{ project: Project ->
                    if (filter != null) {
                        // Only PRICE fields are checked here: a project fails as soon as one
                        // activated PRICE field rejects its price, and every project passes when
                        // filter is null.
                        for (f in filter.activatedPredefinedFields()) {
                            if (f.predefined === SearchField.PRICE && !f.isValid(
                                    project.price(),
                                )
                            ) {
                                return@predicate false
                            }
                        }
                    }
                    true
                }
                batchedList.extractor = { dataResult: Row -> fromCursor(dataResult, false) }
                batchedList.batchCallback = { fillProject(it as MutableList<Project>) }
                if (subscriber != null) {
                    batchedList.observer = subscriber
                    batchedList.collect()
                } else {
                    projects = batchedList.collect()
                }
                // Completion is sent only to a subscriber that has not cancelled.
                if (subscriber != null && !(subscriber as FlowableEmitter<*>).isCancelled()) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                // A failure goes to the subscriber as an error. Without a subscriber it is printed
                // and the empty list is returned, since projects is replaced only when collect
                // returns.
                if (subscriber != null) {
                    (subscriber as FlowableEmitter<*>).onError(e)
                } else {
                    e.printStackTrace()
                }
            }
        }
        return projects
    }

    fun finishProject(
        finishedProject: Project,
        backup: Project?,
        justBackup: Boolean,
    ): Project? {
        val versionData = delegate.getOrCreate(DataLayerRegistry.DataLayerType.VERSION) as VersionLoader
        // When the version layer does not show projects, nothing is saved and null is returned.
        if (!versionData.showProjects()) {
            return null
        }

        var newBackup: Project? = null
        val isSaved = finishedProject.isSaved

        if (justBackup) {
            // For a backup-only call, the finished project is copied, prepared for creation with
            // its saved state and given its photo when unsaved. The copy is then stored as a new
            // project and returned.
            newBackup = finishedProject.copy()
            newBackup.prepareForCreation(isSaved, isSaved, false)

            if (!isSaved) {
                newBackup.setPhoto(finishedProject.photo())
            }

            save(newBackup, true)
        } else if (backup != null && backup.isSaved) {
            val path = backup.photo()
            // Otherwise the saved backup takes over the finished project's photo. A saved finished
            // project keeps its own file, so its photo is first copied to a new jpg in the
            // screenshot directory.
            if (finishedProject.photo() !== null) {
                val finishedProjectPhoto = if (isSaved) {
                    val safePath = File(
                        FileCache.directoryFor(DirectoryType.PROJECT_SCREENSHOT),
                        DateUtils.generateJpgName(),
                    )
                    val internal = FileCache.copyFileTo(finishedProject.photo()!!, safePath.absolutePath)
                    internal
                } else {
                    finishedProject.photo()
                }

                // When no photo path results, the backup and its old photo stay unchanged. The old
                // file is deleted only after the backup row is updated, and this branch returns
                // null.
                if (finishedProjectPhoto !== null) {
                    backup.setPhoto(finishedProjectPhoto)
                    runInTransaction(backup)
                    FileCache.deleteFile(path)
                }
            }
        }
        return newBackup
    }

    /**
     * Saves the Project in a transaction.
     *
     * @param project The Project to save in db.
     */
    fun runInTransaction(project: Project) {
        // The row update and the tag save run inside one storage transaction.
        delegate.database.getStorage().runInTransaction {
            localData.update(project)
            delegate.localTagData.saveTags(project)
        }
    }

    /** Saves the project with its configurations and emits the saved copy. */
    fun addOrUpdateProject(project: Project): Flowable<Project> =
        Flowable.fromCallable {
            // A copy is saved, so the caller's object is left unchanged; the emitted copy carries
            // any id that save set on it.
            val saved = project.copy()
            saveInPlace(saved)
            saved
        }

    /** Saves the project with its configurations under its id. */
    fun updateProject(project: Project): Completable = Completable.fromAction { saveInPlace(project) }

    /**
     * Saves a project whose configurations were added, updated or removed (the project already
     * holds the added and updated ones, the removed ones are gone from it); emits the saved project.
     */
    fun saveConfigurations(
        project: Project,
        added: Collection<Configuration>,
        updated: Collection<Configuration>,
        removed: Collection<Configuration>,
    ): Flowable<Project> =
        Flowable.fromCallable {
            saveInPlace(project)
            project
        }

    /**
     * A project that has its row gets the row rewritten and its configurations linked anew; one
     * that has none is stored unlisted, not saved for the user.
     */
    private fun saveInPlace(project: Project) {
        // An unsaved project goes through save with keepConfigurations false, so it is not marked
        // saved for the user.
        if (!project.isSaved) return save(project, false)
        runInTransaction(project)
        // Links are removed and rebuilt after the transaction, outside it. The ids from
        // saveConfiguration are linked but not set on the configurations.
        localData.removeItems(project.id(), emptyList())
        localData.addItems(project.id(), project.basicConfigurations().map(configurationData::saveConfiguration))
    }

    /** Stores the project as a new one and emits its new id. */
    fun insertProject(project: Project): Flowable<Long> =
        Flowable.fromCallable {
            // keepConfigurations and newId are both true, so the project is not marked saved for
            // the user; the emitted id is the one save set on it.
            save(project, true, true)
            project.id()
        }

    /** Stores a new project for the user (its id is set on it). */
    fun createProject(project: Project): Completable = Completable.fromAction { save(project, true) }

    companion object
}
