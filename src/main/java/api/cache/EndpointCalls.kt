/*
 * Collects the API calls of one endpoint, grouped by ApiType, and works out how many UI progress
 * steps they represent and which calls actually run. addCall fills the groups and, for
 * multi-calls, spreads the type's steps across its calls. totalUiSteps and callsFor then read the
 * same grouping, and both treat TALREREL specially depending on cached JSON.
 */
package api.cache

import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.ApiCallMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import java.io.Serializable
import kotlin.math.floor

class EndpointCalls(
    val endpoint: APIEndpoint,
    val cachedJson: Boolean
) : Serializable {

    var completedSteps: Int = 0

    val apiName: String = endpoint.apiName!!
    /**
     * TALREREL calls are also kept here so the cached-JSON path can return them as one list.
     */
    private val talrerelCalls = mutableListOf<ApiCall>()
    val apiTypes = mutableListOf<ApiType>()
    private val callsByType = mutableMapOf<ApiType, MutableList<ApiCall>>()

    fun addCall(call: ApiCall, isMultiCall: Boolean) {
        val type = call.type
        val calls = callsByType.getOrPut(type) { mutableListOf() }
        calls.add(call)
        if (type !in apiTypes) apiTypes.add(type)
        if (type == ApiType.TALREREL) talrerelCalls.add(call)

        // Step Spread
        if (isMultiCall) {
            // The type's step budget is recomputed over all its calls so far on every add,
            // overwriting indices 0 until count.
            val multiSteps = call.type.uiSteps()
            val spreadMap = call.type.preCalculatedSteps()
            if (calls.isNotEmpty() && multiSteps != 0) {
                val count = calls.count()
                var sumOfSizes = 0
                val increment = multiSteps.toDouble() / count
                var currentSum = 0.0
                for (index in 0 until count) {
                    // Each call gets the whole-step difference between floored running sums, so 5
                    // steps over 3 calls gives sizes 1, 2 and 2.
                    val oldSum = floor(currentSum).toInt()
                    currentSum += increment
                    val newSum = floor(currentSum).toInt()
                    val size = newSum - oldSum
                    spreadMap[index] = size
                }
                spreadMap.entries.forEach { entry ->
                    sumOfSizes += entry.value
                }
                // Rounding in the double sum can leave a shortfall, which is added to the last
                // call so the sizes total multiSteps.
                if (sumOfSizes != multiSteps) {
                    val lastIndex = count - 1
                    spreadMap[lastIndex] = spreadMap[lastIndex]!! + (multiSteps - sumOfSizes)
                }
            } else {
                spreadMap.clear()
            }
        }
    }

    /**
     * TALREREL counts one step per cached call when cached JSON applies. Otherwise it counts a
     * single direct call. Other types use their fixed uiSteps().
     */
    fun totalUiSteps(): Int {
        var totalCount = 0
        apiTypes.forEach { apiType ->
            val count = when (apiType) {
                ApiType.TALREREL -> {
                    if (cachedJson && endpoint.isCachedJsonCompatible())
                        talrerelCalls.size
                    else
                        1
                }
                else -> apiType.uiSteps()
            }
            totalCount += count
        }
        return totalCount
    }

    /**
     * Uses the same cached-JSON condition as totalUiSteps: the cached TALREREL calls, otherwise
     * one direct call, or none if buildDirectCall returns null.
     */
    fun callsFor(apiType: ApiType): List<ApiCall> {
        if (apiType == ApiType.TALREREL) {
            if (cachedJson && endpoint.isCachedJsonCompatible()) {
                return talrerelCalls
            }
            return buildDirectCall()?.let { listOf(it) } ?: emptyList()
        }
        return callsByType.get(apiType) ?: emptyList()
    }

    fun buildDirectCall(): ApiCall? {
        val queryParameters = mutableMapOf<String, Any>()
        // Only GET-mode direct calls carry the application id as a query parameter.
        if (endpoint.directCallMode == ApiCallMode.GET) {
            queryParameters["application"] = Model.instance().cachedText(Strings.APPLICATION_ID)
        }
        if (endpoint == APIEndpoint.JSONS) {
            val userInfoLoader = DataLayerRegistry.userInfosData
            // User info must be loaded before it is read, and user_id is added only when a
            // secondary user id exists.
            userInfoLoader.ensureLoaded()
            userInfoLoader.userInfo?.secondaryUserId?.let {
                queryParameters["user_id"] = it
            }
        }
        return endpoint.directCall(queryParameters)
    }

    fun isDiffNeeded(): Boolean {
        // A diff applies only without cached JSON, on a diff-compatible endpoint, and when a
        // TALREREL call was added.
        return if (cachedJson || !endpoint.isDiffCompatible()) {
            false
        } else apiTypes.contains(ApiType.TALREREL)
    }

    override fun toString(): String {
        return endpoint.toString() + " with apis : " + apiTypes
    }
}
