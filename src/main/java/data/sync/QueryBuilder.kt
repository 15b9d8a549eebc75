/*
 * Builds SQL statement text by appending fragments to one StringBuilder, and each call returns the
 * same builder so calls can be chained. Four flags record whether the SELECT, FROM, WHERE and
 * ORDER BY keywords have been written, so the first call for a clause writes the keyword and later
 * calls write a comma or AND instead. Fragments land in call order and nothing reorders them, so
 * callers must invoke the select, from, join, where, group, having and order methods in the order
 * SQL expects. JoinCondition and ConditionGroup only collect conditions into lists and render them
 * when appendJoin or appendTo runs, while the companion supplies the column, value-list and
 * quoting helpers all three share.
 */
package data.sync

import app.util.Pair2

/**
 * The constructor is private, so instances come from createQuery; capacity is only the initial
 * size of the StringBuilder and does not limit the query length.
 */
class QueryBuilder private constructor(capacity: Int) {

    /**
     * The symbol is written between column and value with no padding, e.g.
     * "furnitures.width>=2.5"; only LIKE carries its own spaces because it is a word, giving
     * "documents.name LIKE '%x%'".
     */
    enum class Operator(internal val operator: String) {
        EQUAL("="),
        NOTEQUAL("!="),
        LESS("<"),
        LESS_OR_EQUAL("<="),
        LIKE(" LIKE "),
        MORE(">"),
        MORE_OR_EQUAL(">=");

        /**
         * Returning the symbol lets an Operator be appended to a StringBuilder directly, as having
         * and ConditionGroup.appendTo do.
         */
        override fun toString(): String {
            return operator
        }
    }

    enum class SortOrder {
        ASC, DESC
    }

    /**
     * These flags are set by the clause methods and never reset, so one builder yields one
     * statement; clearing them by hand would make the next call write its keyword again.
     */
    var selectEmitted = false
    var fromEmitted = false
    var whereEmitted = false
    var orderEmitted = false
    /**
     * Most fragments start with a space, so consecutive appends stay separated without the caller
     * adding spaces.
     */
    val query = StringBuilder(capacity)

    /**
     * The subquery's text is copied at call time, so later calls on sub do not change this query.
     */
    fun whereExists(sub: QueryBuilder): QueryBuilder {
        query.append(if (whereEmitted) " AND EXISTS (" else " WHERE EXISTS (")
            .append(sub.toString()).append(")")
        whereEmitted = true
        return this
    }

    /**
     * The value is appended as given, so string values must already be quoted; a null value
     * becomes "IS NULL" whatever the operator. Example: on a fresh builder,
     * addCondition("documents", "id", EQUAL, "7") appends " WHERE documents.id=7".
     */
    fun addCondition(table: String, column: String, operator: Operator, value: String?): QueryBuilder {
        appendCondition(query, table, column, operator, value, whereEmitted)
        whereEmitted = true
        return this
    }

    fun whereNotExists(sub: QueryBuilder): QueryBuilder {
        query.append(if (whereEmitted) " AND NOT EXISTS (" else " WHERE NOT EXISTS (")
        query.append(sub.toString()).append(")")
        whereEmitted = true
        return this
    }

    /**
     * The fragment ends with a space, so a following AND or ORDER BY still has a separator.
     */
    fun whereNotNull(table: String, column: String): QueryBuilder {
        query.append(if (whereEmitted) " AND " else " WHERE ")
        appendColumnTo(query, table, column).append(" IS NOT NULL ")
        whereEmitted = true
        return this
    }

    /**
     * A non-null value also matches rows where the column is null: width MORE 2.5 gives
     * "(furnitures.width>2.5 OR furnitures.width IS NULL )". A null value gives a plain IS NULL.
     * whereFurnitureValue does the same comparison without the null fallback.
     */
    fun whereFurniture(column: String, operator: Operator, value: Float?): QueryBuilder {
        val strValue = value?.toString()
        appendNullableCondition(query, "furnitures", column, operator, strValue, whereEmitted)
        whereEmitted = true
        return this
    }

    /**
     * The parentheses keep the OR from escaping into the surrounding AND chain. Example: options
     * [1, "a"] on a fresh builder give " WHERE (option_items.col IN(1,'a') OR option_items.col IS
     * NULL)". If the options are empty or all null, the list renders as "IN()".
     */
    fun whereOptionIn(column: String, options: Iterable<*>): QueryBuilder {
        query.append(if (whereEmitted) " AND (" else " WHERE (")
        appendColumnTo(query, "option_items", column).append(" IN(")
        appendValuesTo(query, options)
        query.append(") OR ")
        appendColumnTo(query, "option_items", column)
        query.append(" IS NULL)")
        whereEmitted = true
        return this
    }

    /**
     * This does not touch selectEmitted, so the caller must already have written SELECT or a
     * separator. The CASE yields 1 when the subquery returns a row and 0 otherwise.
     */
    fun caseWhenExists(sub: QueryBuilder): QueryBuilder {
        query.append(" CASE WHEN EXISTS (").append(sub.toString())
            .append(") THEN ").append(1).append(" ELSE ").append(0).append(" END ")
        return this
    }

    /**
     * The first call writes FROM and later calls write a comma, so from("a").from("b") and
     * from("a", "b") both give " FROM a,b". An empty vararg leaves both the text and the flag
     * unchanged.
     */
    fun from(vararg table: String): QueryBuilder {
        if (table.isEmpty()) {
            return this
        }
        if (!fromEmitted) {
            query.append(" FROM ")
        } else {
            query.append(",")
        }
        for (i in table.indices) {
            query.append(table[i])
            if (i < table.size - 1) query.append(",")
        }
        fromEmitted = true
        return this
    }

    /**
     * This shares fromEmitted with from, so the two can be mixed. fromDocuments("d") on a fresh
     * builder gives " FROM documents d".
     */
    fun fromDocuments(alias: String): QueryBuilder {
        if (!fromEmitted) {
            query.append(" FROM ")
        } else {
            query.append(",")
        }
        query.append("documents").append(" ").append(alias)
        fromEmitted = true
        return this
    }

    /**
     * No flag is kept here, so calling it twice writes GROUP BY twice.
     */
    fun groupBy(table: String, column: String): QueryBuilder {
        query.append(" GROUP BY ")
        appendColumnTo(query, table, column)
        return this
    }

    /**
     * Unlike other fragments, this one has no leading space, so it suits the first call on a fresh
     * builder. The other builder's current text, usually a SELECT, follows it. With columns "a"
     * and "b", the list renders as "t(a,b)". With no columns, the list is left out.
     */
    fun insertInto(table: String, builder: QueryBuilder, vararg columns: String): QueryBuilder {
        query.append("INSERT INTO ").append(table)
        if (columns.isNotEmpty()) {
            query.append("(")
            for (i in columns.indices) {
                query.append(columns[i])
                if (i < columns.size - 1) {
                    query.append(",")
                } else {
                    query.append(")")
                }
            }
        }
        query.append(" ").append(builder.toString())
        return this
    }

    /**
     * The type string supplies its own spaces. The ON clause is written in this order: the join
     * equality, the optional MATCH, OR conditions, AND conditions, null conditions, IN lists, AND
     * groups, OR groups, and then the closing parenthesis.
     */
    fun appendJoin(join: JoinCondition, type: String): QueryBuilder {
        val hasAlias = join.tableAlias != null
        query
            .append(type)
            .append(join.tableName)
            .append(if (hasAlias) " AS " + join.tableAlias!! else "")
            .append(" ON (")
        // When OR conditions exist, the equality and the ORs are wrapped together, so the later
        // ANDs apply to the whole alternative. Example: " ON ((a.x = b.y OR c IS NULL ) AND d=1)".
        if (join.orConditions.isNotEmpty()) {
            query.append("(")
        }
        // Once an alias is declared, the join column is qualified with the alias instead of the
        // table name. joinOnColumn was already qualified in the JoinCondition constructor.
        val tableOrAlias = if (hasAlias) join.tableAlias else join.tableName
        appendColumnTo(query, tableOrAlias!!, join.joinColumnName)
            .append(" = ").append(join.joinOnColumn)
        val match = join.matchCondition
        if (match != null) {
            // The first part is written raw and the second is quoted through quote.
            query.append(" AND ").append(match.first).append(" MATCH ").append(quote(match.second))
        }
        for (condition in join.orConditions) {
            query.append(" OR ").append(condition.second.first)
            // A null value renders as IS NULL and the stored operator is ignored; this also holds
            // for the AND list below.
            if (condition.second.second == null) {
                query.append(" IS NULL ")
            } else {
                query.append(condition.first.toString()).append(condition.second.second)
            }
        }
        if (join.orConditions.isNotEmpty()) {
            query.append(")")
        }
        for (condition in join.andConditions) {
            query.append(" AND ").append(condition.second.first)
            if (condition.second.second == null) {
                query.append(" IS NULL ")
            } else {
                query.append(condition.first.toString()).append(condition.second.second)
            }
        }
        for (condition in join.nullConditions) {
            query.append(" AND ")
            val details = condition.second
            if (details.second == null) {
                query.append(details.first).append(" IS NULL ")
            } else {
                // A non-null value also accepts a null column, as appendNullableCondition does:
                // "(col=v OR col IS NULL )".
                query.append("(").append(details.first)
                    .append(condition.first.toString()).append(details.second).append(" OR ")
                    .append(details.first)
                    .append(" IS NULL ")
                    .append(")")
            }
        }
        for (condition in join.inConditions) {
            // The second part is already a parenthesized list built by addInList, so it is
            // appended as is.
            query.append(" AND ").append(condition.first).append(" IN ").append(condition.second)
        }
        // Groups are rendered with hasJoin set, so each one opens with " AND (" or " OR (" and
        // never WHERE. Empty groups write nothing, and the return value is not needed here.
        for (group in join.andGroups) {
            group.appendTo(query, hasJoin = true, isOr = false)
        }
        for (group in join.orGroups) {
            group.appendTo(query, hasJoin = true, isOr = true)
        }
        query.append(")")
        return this
    }

    fun innerJoin(join: JoinCondition): QueryBuilder {
        return appendJoin(join, " INNER JOIN ")
    }

    fun leftOuterJoin(join: JoinCondition): QueryBuilder {
        return appendJoin(join, " LEFT OUTER JOIN ")
    }

    fun orderBy(table: String, column: String, order: SortOrder): QueryBuilder {
        // The first call writes ORDER BY and later calls add a comma, so sort keys apply in call
        // order.
        query.append(if (orderEmitted) " , " else " ORDER BY ")
        appendColumnTo(query, table, column)
        when (order) {
            SortOrder.DESC -> query.append(" DESC ")
            SortOrder.ASC -> query.append(" ASC ")
        }
        orderEmitted = true
        return this
    }

    /**
     * The number is written as a literal select column, e.g. " SELECT 1". distinct only has an
     * effect on the first select call, because later calls just add a comma.
     */
    fun selectValue(value: Long, distinct: Boolean = false): QueryBuilder {
        if (!selectEmitted) {
            query.append(if (distinct) " SELECT DISTINCT " else " SELECT ")
        } else {
            query.append(",")
        }
        query.append(value)
        selectEmitted = true
        return this
    }

    /**
     * With no columns, this selects table.*. Otherwise each column is qualified: ("d", false,
     * "id", "name") gives " SELECT d.id,d.name".
     */
    fun selectColumns(table: String, distinct: Boolean, vararg columns: String): QueryBuilder {
        if (!selectEmitted) {
            query.append(if (distinct) " SELECT DISTINCT " else " SELECT ")
        } else {
            query.append(",")
        }
        if (columns.isEmpty()) query.append(table).append(".* ")
        for (i in columns.indices) {
            appendColumnTo(query, table, columns[i])
            if (i < columns.size - 1) query.append(",")
        }
        selectEmitted = true
        return this
    }

    fun selectCast(builder: QueryBuilder, type: String): QueryBuilder {
        if (!selectEmitted) {
            query.append(" SELECT ")
        } else {
            query.append(",")
        }
        // The inner builder's text is wrapped twice, e.g. " CAST(( SELECT ...) AS INTEGER)", so a
        // subquery can be cast to the given type.
        query.append(" CAST((").append(builder.toString()).append(") AS ").append(type).append(")")
        selectEmitted = true
        return this
    }

    /**
     * The column is written unqualified and exactly as passed; selectCountColumn qualifies it
     * first.
     */
    fun selectCount(column: String, distinct: Boolean): QueryBuilder {
        if (!selectEmitted) {
            query.append(" SELECT ")
        } else {
            query.append(",")
        }
        query.append("COUNT(").append(if (distinct) "DISTINCT " else "").append(column).append(")")
        selectEmitted = true
        return this
    }

    /**
     * The column is always qualified with the furnitures table, as in selectMin.
     */
    fun selectMax(column: String): QueryBuilder {
        if (!selectEmitted) {
            query.append(" SELECT ")
        } else {
            query.append(",")
        }
        query.append("MAX(")
        appendColumnTo(query, "furnitures", column)
        query.append(")")
        selectEmitted = true
        return this
    }

    fun selectMin(column: String): QueryBuilder {
        if (!selectEmitted) {
            query.append(" SELECT ")
        } else {
            query.append(",")
        }
        query.append("MIN(")
        appendColumnTo(query, "furnitures", column)
        query.append(")")
        selectEmitted = true
        return this
    }

    fun selectSum(table: String, column: String): QueryBuilder {
        if (!selectEmitted) {
            query.append(" SELECT ")
        } else {
            query.append(",")
        }
        query.append(" SUM(")
        appendColumnTo(query, table, column).append(")")
        selectEmitted = true
        return this
    }

    fun selectCountColumn(table: String, column: String, distinct: Boolean): QueryBuilder {
        // The qualified name is built in a scratch builder and passed to selectCount, so the
        // SELECT keyword or comma is written only once.
        val countTarget = appendColumnTo(StringBuilder(16), table, column).toString()
        selectCount(countTarget, distinct)
        return this
    }

    fun whereBoolean(table: String, column: String, value: Boolean?): QueryBuilder {
        // true maps to 1, false to 0, and null to an IS NULL test.
        val boolValue = value?.let { if (it) 1 else 0 }
        addCondition(table, column, Operator.EQUAL, boolValue?.toString())
        return this
    }

    /**
     * Null entries are skipped by appendValues, so they never turn into an IS NULL test, unlike in
     * whereOptionIn.
     */
    fun whereIn(table: String, column: String, values: Iterable<*>): QueryBuilder {
        query.append(if (whereEmitted) " AND " else " WHERE ")
        appendColumnTo(query, table, column).append(" IN(")
        appendValuesTo(query, values)
        query.append(")")
        whereEmitted = true
        return this
    }

    fun whereLong(table: String, column: String, value: Long?): QueryBuilder {
        whereLongCondition(table, column, Operator.EQUAL, value)
        return this
    }

    fun whereString(table: String, column: String, value: String?): QueryBuilder {
        // Quoting doubles embedded quotes: O'Brien becomes 'O''Brien'. A null value stays null and
        // gives IS NULL.
        addCondition(table, column, Operator.EQUAL, quote(value))
        return this
    }

    /**
     * The right side is a qualified column and is not quoted, e.g. " WHERE a.x=b.y".
     */
    fun whereColumnEquals(table: String, column: String, otherTable: String, otherColumn: String): QueryBuilder =
        whereColumnCompare(table, column, Operator.EQUAL, otherTable, otherColumn)

    fun having(operator: Operator, value: Long): QueryBuilder {
        // This always counts all rows of each group, and no spaces surround the operator:
        // MORE_OR_EQUAL and 2 give " HAVING COUNT(*)>=2".
        query.append(" HAVING COUNT(*)").append(operator).append(value)
        return this
    }

    fun union(other: QueryBuilder): QueryBuilder {
        // The other builder's text is copied at call time.
        query.append(" UNION ").append(other.toString())
        return this
    }

    /**
     * The methods that embed subqueries read the other builder through this, and it can be called
     * any number of times without changing state.
     */
    override fun toString(): String {
        return query.toString()
    }

    fun whereFurnitureValue(column: String, operator: Operator, value: Float?): QueryBuilder {
        // The Float is written with Kotlin's toString, e.g. 2.5f becomes "2.5", and no null
        // fallback is added.
        addCondition("furnitures", column, operator, value?.toString())
        return this
    }

    fun whereDocumentValue(column: String, operator: Operator, value: String?): QueryBuilder {
        // The value is quoted for every operator, and no % wildcards are added even for LIKE.
        addCondition("documents", column, operator, quote(value))
        return this
    }

    fun whereLongCondition(table: String, column: String, operator: Operator, value: Long?): QueryBuilder {
        addCondition(table, column, operator, value?.toString())
        return this
    }

    fun whereColumnCompare(table: String, column: String, operator: Operator, otherTable: String, otherColumn: String): QueryBuilder {
        // The right side is a qualified column reference passed as the raw value, so it is not
        // quoted.
        addCondition(table, column, operator, appendColumnTo(StringBuilder(16), otherTable, otherColumn).toString())
        return this
    }

    /**
     * Collects the ON-clause parts of one join; nothing is written until appendJoin or its
     * wrappers read these lists.
     */
    class JoinCondition(tableToJoin: String, tableAlias: String?, joinColumnName: String, joinOnTable: String, joinOnColumn: String) {

        constructor(toJoin: String, joinColumnName: String, joinOnTable: String, joinOnColumn: String) : this(toJoin, null, joinColumnName, joinOnTable, joinOnColumn)

        /**
         * This is optional and set directly by callers. appendJoin adds it only when it is
         * non-null.
         */
        var matchCondition: Pair2<String, String>? = null
        val tableName = tableToJoin
        val tableAlias = tableAlias
        val joinColumnName = joinColumnName
        val joinOnColumn = appendColumnTo(StringBuilder(16), joinOnTable, joinOnColumn).toString()
        /**
         * Each entry pairs an operator with the qualified column and the rendered value, or null
         * for IS NULL. The nullable-condition and group lists are also read by appendJoin.
         */
        val orConditions = ArrayList<Pair<Operator, Pair<String, String?>>>()
        val andConditions = ArrayList<Pair<Operator, Pair<String, String?>>>()
        val nullConditions = ArrayList<Pair<Operator, Pair<String, String?>>>()
        val inConditions = ArrayList<Pair<String, String>>()
        val andGroups = ArrayList<ConditionGroup>()
        val orGroups = ArrayList<ConditionGroup>()

        /**
         * The values are rendered into a parenthesized list up front, e.g. "(1,'a')", and stored
         * as text, so later changes to the iterable are not seen.
         */
        fun addInList(table: String, column: String, values: Iterable<*>): JoinCondition {
            val valueBuilder = StringBuilder(40)
            valueBuilder.append("(")
            appendValuesTo(valueBuilder, values)
            valueBuilder.append(")")
            inConditions.add(Pair(appendColumnTo(StringBuilder(16), table, column).toString(), valueBuilder.toString()))
            return this
        }

        fun addEqualsLong(table: String, column: String, value: Long?): JoinCondition {
            addCondition(table, column, Operator.EQUAL, value?.toString())
            return this
        }

        /**
         * The value is non-null and always quoted.
         */
        fun addEqualsString(table: String, column: String, value: String): JoinCondition {
            addCondition(table, column, Operator.EQUAL, quote(value))
            return this
        }

        fun addEqualsColumn(table: String, column: String, otherTable: String, otherColumn: String): JoinCondition {
            addCondition(table, column, Operator.EQUAL, appendColumnTo(StringBuilder(16), otherTable, otherColumn).toString())
            return this
        }

        /**
         * LIKE values are wrapped in % and quoted, while other values stay raw. Every entry goes
         * to andConditions.
         */
        fun addCondition(table: String, column: String, operator: Operator, value: String?): JoinCondition {
            val strValue = if (operator == Operator.LIKE) likePattern(value) else value
            andConditions.add(Pair(operator, Pair(appendColumnTo(StringBuilder(16), table, column).toString(), strValue)))
            return this
        }
    }

    /**
     * orJoin decides where the primary conditions go: createOr puts them in orConditions, joined
     * by OR, and createAnd puts them in andConditions, joined by AND.
     */
    class ConditionGroup private constructor(orJoin: Boolean) {
        val andConditions = ArrayList<Pair<Operator, Pair<String, Any?>>>()
        val orConditions = ArrayList<Pair<Operator, Pair<String, Any?>>>()
        val inConditions = ArrayList<Pair<Operator, Pair<String, Any?>>>()
        val orInConditions = ArrayList<Pair<Operator, Pair<String, Any?>>>()
        val nestedGroups = ArrayList<ConditionGroup>()

        /**
         * These are aliases of the public lists, not copies, so adding through them fills the list
         * that appendTo reads.
         */
        private val primaryAndList = if (orJoin) orConditions else andConditions
        private val primaryInList = if (orJoin) orInConditions else inConditions

        fun addOperatorCondition(table: String, column: String, operator: Operator, value: String?): ConditionGroup {
            // Non-LIKE values are quoted here, while addCondition passes values raw. LIKE values
            // go through likePattern, which adds % and quotes.
            addToList(primaryAndList, table, column, operator, if (operator == Operator.LIKE) likePattern(value) else quote(value))
            return this
        }

        /**
         * The value is wrapped in % and quoted here, once, and then passed to addCondition, which
         * adds nothing more.
         */
        fun addLikeValue(table: String, column: String, value: String): ConditionGroup {
            addCondition(table, column, Operator.LIKE, likePattern(value))
            return this
        }

        // Each space-separated word becomes its own LIKE condition, always AND-ed together.
        fun addLikeWords(table: String, column: String, value: String): ConditionGroup {
            // The split is on single spaces, and only trailing empty parts are dropped. "red oak"
            // gives '%red%' and '%oak%'. A double space inside gives an empty part, which becomes
            // '%%' and matches any non-null value.
            val parts = value.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (part in parts) {
                addToList(andConditions, table, column, Operator.LIKE, likePattern(part))
            }
            return this
        }

        /**
         * The column is always numeric_value on the given table, and the Float is written with
         * toString.
         */
        fun addNumericValue(table: String, operator: Operator, value: Float?): ConditionGroup {
            addCondition(table, "numeric_value", operator, value?.toString())
            return this
        }

        fun addStructureFlag(column: String, value: Boolean?): ConditionGroup {
            // The flag is written on the structures table as 1 or 0, and null gives an IS NULL
            // test.
            addLong("structures", column, value?.let { if (it) 1L else 0L })
            return this
        }

        fun addLong(table: String, column: String, value: Long?): ConditionGroup {
            addCondition(table, column, Operator.EQUAL, value?.toString())
            return this
        }

        fun addCondition(table: String, column: String, operator: Operator, value: String?): ConditionGroup {
            addToList(primaryAndList, table, column, operator, value)
            return this
        }

        private fun addToList(list: ArrayList<Pair<Operator, Pair<String, Any?>>>, table: String, column: String, operator: Operator, value: String?): ConditionGroup {
            // The value is stored as Any? so that it shares the list type read by appendTo, which
            // casts the IN-list values to Iterable.
            list.add(Pair(operator, Pair(appendColumnTo(StringBuilder(16), table, column).toString(), value as Any?)))
            return this
        }

        /**
         * Appends this group to [query], opening it with WHERE, AND or OR depending on [hasJoin] and [isOr].
         * Returns whether a clause has been emitted so far.
         */
        fun appendTo(query: StringBuilder, hasJoin: Boolean, isOr: Boolean): Boolean {
            // An empty group writes nothing and returns hasJoin unchanged.
            if (andConditions.isEmpty() && orConditions.isEmpty() && inConditions.isEmpty() && orInConditions.isEmpty() && nestedGroups.isEmpty()) {
                return hasJoin
            }
            val hasDirect = andConditions.isNotEmpty() || orConditions.isNotEmpty() || inConditions.isNotEmpty() || orInConditions.isNotEmpty()
            // The group opens with WHERE, AND or OR. If it has both direct and nested conditions,
            // an extra parenthesis closes the direct part before the nested groups are added with
            // OR.
            query.append(if (hasJoin) (if (isOr) " OR (" else " AND (") else " WHERE (").append(if (nestedGroups.isNotEmpty() && hasDirect) "(" else "")
            val andIterator = andConditions.iterator()
            while (andIterator.hasNext()) {
                val (operator, details) = andIterator.next()
                if (details.second == null) {
                    query.append(details.first).append(" IS NULL ")
                } else {
                    query.append(details.first).append(operator).append(details.second)
                }
                if (andIterator.hasNext()) {
                    query.append(" AND ")
                }
            }
            // If both lists have entries, the OR list is wrapped after an AND: and [a=1] with or
            // [b=2, c=3] gives "a=1 AND (b=2 OR c=3)".
            if (andConditions.isNotEmpty() && orConditions.isNotEmpty()) {
                query.append(" AND (")
            }
            val orIterator = orConditions.iterator()
            while (orIterator.hasNext()) {
                val (operator, details) = orIterator.next()
                if (details.second == null) {
                    query.append(details.first).append(" IS NULL ")
                } else {
                    query.append(details.first).append(operator).append(details.second)
                }
                if (orIterator.hasNext()) {
                    query.append(" OR ")
                }
            }
            if (andConditions.isNotEmpty() && orConditions.isNotEmpty()) {
                query.append(")")
            }
            if ((andConditions.isNotEmpty() || orConditions.isNotEmpty()) && inConditions.isNotEmpty()) {
                // The connector to the IN lists is AND only if there are no OR conditions;
                // otherwise it is OR.
                query.append(if (orConditions.isEmpty()) " AND " else " OR ")
            }
            val inIterator = inConditions.iterator()
            while (inIterator.hasNext()) {
                val details = inIterator.next().second
                if (details.second == null) {
                    query.append(details.first).append(" IS NULL ")
                } else {
                    query.append(details.first).append(" IN(")
                    // The stored value must be an Iterable here, or the cast throws.
                    appendValuesTo(query, details.second as Iterable<*>)
                    query.append(")")
                }
                if (inIterator.hasNext()) {
                    query.append(" AND ")
                }
            }
            if ((andConditions.isNotEmpty() || orConditions.isNotEmpty() || inConditions.isNotEmpty()) && orInConditions.isNotEmpty()) {
                // Here the connector is OR whenever OR conditions exist.
                query.append(if (orConditions.isNotEmpty()) " OR " else " AND ")
            }
            val orInIterator = orInConditions.iterator()
            while (orInIterator.hasNext()) {
                val details = orInIterator.next().second
                if (details.second == null) {
                    query.append(details.first).append(" IS NULL ")
                } else {
                    query.append(details.first).append(" IN(")
                    appendValuesTo(query, details.second as Iterable<*>)
                    query.append(")")
                }
                if (orInIterator.hasNext()) {
                    query.append(" OR ")
                }
            }
            // Each nested group is rendered into its own buffer as " OR (...)". When nothing was
            // written before it, the leading " OR " is stripped. Example: a top-level group with
            // two nested groups and no direct conditions gives " WHERE ((x=1) OR (y=2))". An empty
            // nested group writes nothing and leaves emitted unchanged.
            if (nestedGroups.isNotEmpty()) {
                if (hasDirect) query.append(")")
                var emitted = hasDirect
                for (group in nestedGroups) {
                    val sub = StringBuilder()
                    group.appendTo(sub, hasJoin = true, isOr = true)
                    query.append(if (emitted) sub else sub.removePrefix(" OR "))
                    if (sub.isNotEmpty()) emitted = true
                }
            }
            query.append(")")
            // A non-empty group always reports that a clause was written.
            return true
        }

        companion object ConditionGroupFactory {
            /**
             * These are the only way to create a group, because the constructor is private.
             */
            fun createAnd(): ConditionGroup = ConditionGroup(orJoin = false)
            fun createOr(): ConditionGroup = ConditionGroup(orJoin = true)
        }
    }

    companion object SqlHelper {

        /**
         * hasAnd chooses between AND and WHERE. The value is not wrapped in a null fallback.
         */
        fun appendCondition(builder: StringBuilder, table: String, column: String, operator: Operator, value: String?, hasAnd: Boolean) {
            builder.append(if (hasAnd) " AND " else " WHERE ")
            appendComparison(builder, table, column, operator, value, nullable = false)
        }

        fun appendNullableCondition(builder: StringBuilder, table: String, column: String, operator: Operator, value: String?, hasAnd: Boolean) {
            builder.append(if (hasAnd) " AND " else " WHERE ")
            appendComparison(builder, table, column, operator, value, nullable = true)
        }

        /**
         * This returns the same builder, so calls can chain further appends onto the qualified
         * column.
         */
        fun appendColumnTo(query: StringBuilder, table: String, column: String): StringBuilder {
            appendColumn(query, table, column)
            return query
        }

        fun appendValuesTo(query: StringBuilder, values: Iterable<*>): StringBuilder {
            appendValues(query, values)
            return query
        }

        /**
         * A null value always gives "col IS NULL". When nullable is set, a non-null value gives
         * "(col=v OR col IS NULL )".
         */
        private fun appendComparison(builder: StringBuilder, table: String, column: String, operator: Operator, value: String?, nullable: Boolean) {
            if (value == null) {
                appendColumn(builder, table, column)
                builder.append(" IS NULL")
            } else {
                if (nullable) builder.append("(")
                appendColumn(builder, table, column)
                builder.append(operator.toString()).append(value)
                if (nullable) {
                    builder.append(" OR ")
                    appendColumn(builder, table, column)
                    builder.append(" IS NULL ").append(")")
                }
            }
        }

        // Numbers are written as-is, everything else is quoted; null values are skipped.
        private fun appendValues(query: StringBuilder, values: Iterable<*>): StringBuilder {
            val iterator = values.iterator()
            var first = true
            while (iterator.hasNext()) {
                val value = iterator.next()
                if (value == null) continue
                // The first flag puts commas only between written values, so skipped nulls never
                // leave ",," or a leading comma.
                if (!first) {
                    query.append(",")
                }
                first = false
                if (value is Number) {
                    query.append(value.toString())
                } else {
                    query.append(quote(value.toString()))
                }
            }
            return query
        }

        private fun appendColumn(query: StringBuilder, table: String, column: String): StringBuilder {
            query.append(table).append(".").append(column)
            return query
        }

        // Wraps the value in single quotes, doubling any embedded single quote.
        fun quote(value: String?): String? {
            if (value == null) {
                return null
            }
            // The capacity is a sizing hint for the two quotes plus a little room for doubled
            // quotes.
            val query = StringBuilder(value.length + 4)
            query.append('\'')
            // Without an embedded quote, the value is appended whole; otherwise it is copied
            // character by character.
            if (value.indexOf('\'') != -1) {
                val length = value.length
                for (i in 0 until length) {
                    val c = value[i]
                    if (c == '\'') {
                        query.append('\'')
                    }
                    query.append(c)
                }
            } else {
                query.append(value)
            }
            query.append('\'')
            return query.toString()
        }

        /**
         * This returns a bare fragment with no WHERE or AND, e.g. "t.c=5" or "t.c IS NULL", for
         * combining with andClauses.
         */
        fun equalsLongClause(table: String, column: String, value: Long?): String {
            val builder = StringBuilder(20)
            appendComparison(builder, table, column, Operator.EQUAL, value?.toString(), nullable = false)
            return builder.toString()
        }

        fun equalsStringClause(table: String, column: String, value: String?): String {
            val builder = StringBuilder(20)
            appendComparison(builder, table, column, Operator.EQUAL, quote(value), nullable = false)
            return builder.toString()
        }

        fun inClause(table: String, column: String, values: Collection<*>): String {
            // The capacity is only a hint; the builder grows as needed.
            val builder = StringBuilder(values.size * 3)
            appendColumn(builder, table, column)
            builder.append(" IN(")
            appendValues(builder, values)
            builder.append(")")
            return builder.toString()
        }

        /**
         * The clauses are joined in order with AND and no parentheses. No clauses give an empty
         * string, and a single clause is returned unchanged.
         */
        fun andClauses(vararg clauses: String): String {
            val builder = StringBuilder(clauses.size * 30)
            var appended = false
            for (clause in clauses) {
                if (appended) {
                    builder.append(" AND ")
                }
                builder.append(clause)
                appended = true
            }
            return builder.toString()
        }

        fun createQuery(capacity: Int): QueryBuilder {
            return QueryBuilder(capacity)
        }

        /**
         * "abc" becomes "'%abc%'". Any % or _ inside the value is not escaped, so it still acts as
         * a wildcard. A null value stays null.
         */
        fun likePattern(value: String?): String? {
            return if (value == null) null else quote("%$value%")
        }
    }
}
