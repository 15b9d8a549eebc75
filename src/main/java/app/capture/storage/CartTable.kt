/*
 * Stores cart items in a cart table, where each row ties a furniture configuration and a quantity
 * to a project, and rebuilds them as ProjectRecapView objects. selectCartItems and selectAll
 * select the same five columns and hand each row to readCartItem, which shares a project cache
 * within one call so a project is loaded once per call. Reads come back as a Single or are pushed
 * into a caller's FlowableEmitter. deleteCartItems and loadCartItems return Completables that are
 * subscribed on the io scheduler.
 */
package app.capture.storage

import app.data.row.DataLayerRegistry
import app.fragments.MultiTaskRunnable
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.RowReader.DataType.LONG
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class CartTable internal constructor(storage: StorageManager) : Table(storage) {
    /**
     * Expects the column order _id, similarity_hashcode, configuration_id, quantity,
     * linked_project. Only projects that load are cached, so a missing project is looked up again
     * for every row that names it. A missing project or configuration yields null. Example: three
     * rows linked to project 7 load it once and reuse it twice.
     */
    fun readCartItem(
        row: RowReader,
        cachedProjects: MutableMap<Long, Project>,
    ): ProjectRecapView? {
        val projectId = row.getLong(4)
        val project =
            if (cachedProjects.containsKey(projectId)) {
                cachedProjects[projectId]!!
            } else {
                val loadProject = DataLayerRegistry.projectData.loadProject(row.getLong(4))
                if (loadProject != null) {
                    cachedProjects.put(projectId, loadProject)
                }
                loadProject
            }
        if (project != null) {
            val config = project.getConfigurationByDBId(row.getLong(2))
            if (config != null) {
                val projectRecapView =
                    ProjectRecapView.classicUsage(config, project)
                projectRecapView.id = row.getLong(0)
                projectRecapView.quantity = row.getInt(3)
                return projectRecapView
            }
        }
        return null
    }

    /**
     * Retrieves the [ProjectRecapView] elements related to each provided id.
     *
     * @param cartItemIds the list of ids that we want to retrieve
     */
    fun selectCartItems(cartItemIds: List<Long>): Single<List<ProjectRecapView>> {
        // The body runs at each subscription, not when this method is called. It issues one query
        // per id and keeps input order. Ids with no row or an unreadable project are dropped, so
        // the list can be shorter than the input, and a repeated id gives its view twice.
        return Single.fromCallable<List<ProjectRecapView>> {
            val cartItems = ArrayList<ProjectRecapView>(cartItemIds.size)
            val cachedProjects: MutableMap<Long, Project> = HashMap()
            for (cartItemId: Long in cartItemIds) {
                val queryBuilder: QueryBuilder = QueryBuilder.createQuery(300)
                queryBuilder.selectColumns(
                    "cart",
                    true,
                    "_id",
                    "similarity_hashcode",
                    "configuration_id",
                    "quantity",
                    "linked_project",
                )
                queryBuilder.from("cart")
                queryBuilder.whereLong("cart", "_id", cartItemId)
                // use closes each id's cursor before the next query opens.
                database()
                    .query(queryBuilder.toString(), LONG, LONG, LONG, RowReader.DataType.INT, LONG)
                    .use { rows ->
                        while (rows.moveToNext()) {
                            val cartItem =
                                readCartItem(
                                    rows,
                                    cachedProjects,
                                )
                            if (cartItem != null) {
                                cartItems.add(cartItem)
                            }
                        }
                    }
            }
            cartItems
        }.subscribeOn(Schedulers.io())
    }

    /** Deletes the given cart items, then the invisible projects that no cart item links to anymore. */
    fun deleteCartItems(cartItemIds: List<Long>): Completable =
        Completable.fromAction(MultiTaskRunnable(this, cartItemIds, 8)).subscribeOn(Schedulers.io())

    /** Emits every cart item in table order; rows whose project or configuration can't be read are skipped. */
    fun selectAll(emitter: FlowableEmitter<ProjectRecapView>) {
        // Any failure in the query or in building a view ends the stream through onError instead
        // of escaping to the caller.
        try {
            val cachedProjects: MutableMap<Long, Project> = HashMap()
            val queryBuilder: QueryBuilder = QueryBuilder.createQuery(300)
            queryBuilder.selectColumns("cart", true, "_id", "similarity_hashcode", "configuration_id", "quantity", "linked_project")
            queryBuilder.from("cart")
            database().query(queryBuilder.toString(), LONG, LONG, LONG, RowReader.DataType.INT, LONG).use { rows ->
                while (!emitter.isCancelled && rows.moveToNext()) {
                    readCartItem(rows, cachedProjects)?.let { emitter.onNext(it) }
                }
            }
            if (!emitter.isCancelled) emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    /** Emits the ids of the cart items linked to the project. */
    fun selectProjectItems(projectId: Long, emitter: FlowableEmitter<Long>) {
        try {
            val queryBuilder: QueryBuilder = QueryBuilder.createQuery(60)
            queryBuilder.selectColumns("cart", true, "_id")
            queryBuilder.from("cart")
            // The project id is bound to the placeholder through the argument array rather than
            // written into the SQL text.
            queryBuilder.addCondition("cart", "linked_project", QueryBuilder.Operator.EQUAL, "?")
            database().query(queryBuilder.toString(), arrayOf(projectId.toString()), LONG).use { rows ->
                while (!emitter.isCancelled && rows.moveToNext()) {
                    emitter.onNext(rows.getLong(0))
                }
            }
            if (!emitter.isCancelled) emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    /**
     * Both foreign keys are declared ON DELETE CASCADE, so removing a configuration row or a
     * project row is set to remove the cart rows that point at it.
     */
    override fun createTable() {
        database().execute(
            ("CREATE TABLE cart (" +
                "_id INTEGER PRIMARY KEY," +
                "similarity_hashcode INTEGER," +
                "configuration_id INTEGER," +
                "quantity INTEGER," +
                "linked_project INTEGER," +
                " FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE," +
                " FOREIGN KEY (linked_project) REFERENCES project (_id) ON DELETE CASCADE " +
                ")"),
        )
        database()
            .execute("CREATE INDEX cart_configuration_id_idx ON cart(configuration_id ASC)")
        database()
            .execute("CREATE INDEX cart_similarity_hashcode_idx ON cart(similarity_hashcode ASC)")
    }

    override fun dropTable() {
        database().execute("DROP TABLE IF EXISTS cart")
    }

    /**
     * Nothing is deleted until the returned Completable is subscribed, and rows added after this
     * call are not among its ids.
     */
    fun loadCartItems(): Completable {
        // The ids are read here, at call time, before deleteCartItems removes the items.
        val entries = ArrayList<Long>()
        val queryBuilder: QueryBuilder = QueryBuilder.createQuery(30)
        queryBuilder.selectColumns("cart", true, "_id")
        queryBuilder.from("cart")
        database().query(queryBuilder.toString(), LONG).use { rows ->
            while (rows.moveToNext()) {
                entries.add(rows.getLong(0))
            }
        }
        return deleteCartItems(entries)
    }

    /**
     * When invoked, it removes every cart row whose _id is in the given list with a single delete
     * call.
     */
    class CartInsertTask(private val table: CartTable, private val cartItemIds: List<Long>) :
        () -> Unit {
        override fun invoke() {
            table.database()
                .delete("cart", QueryBuilder.inClause("cart", "_id", cartItemIds))
        }
    }
}
