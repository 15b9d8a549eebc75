/*
 * Checks core model behaviour with plain JUnit and no Android runtime: quote answers read from
 * JSON and written back, quote payloads built from sendable parts, option price overrides, door
 * counts from door size limits, and summed configuration weights. Each test builds its own inputs
 * inline and shares no state with the others.
 */
package com.talrerel.quadenix.core.model

import com.talrerel.quadenix.core.model.interfaces.Weightable
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote.QuoteResponse
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.json.quote.QuoteResponseAction
import com.talrerel.quadenix.core.model.objects.server.Option
import com.talrerel.quadenix.core.model.objects.server.ParametricConfiguration
import com.talrerel.quadenix.core.model.objects.server.upload.Quote
import com.talrerel.quadenix.core.model.objects.server.upload.SendableList
import com.talrerel.quadenix.core.model.objects.server.upload.SendableObject
import com.talrerel.quadenix.core.model.utils.WeightUtils
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.math.BigDecimal

/** The quote sent to the server and its answer, option prices and the weight of a configuration. */
class CoreModelTest {

    @Test
    fun quoteAnswerOfTheServerPicksTheFirstActionTheAppCanDo() {
        // The action list mixes letter cases and holds an unknown entry. The test expects "bogus"
        // to be skipped and expects OPEN_URL to be picked. The first listed entry is not the
        // result, so entries ahead of OPEN_URL are passed over.
        val answer = QuoteResponse.fromJson(Json.parseToJsonElement(
            """{"quote_id":"Q-12","quote_actions":["Open_App","bogus","OPEN_URL","display_message"],"quote_url":"https://shop.test/q"}"""))
        assertEquals(QuoteResponseAction.OPEN_URL, answer.action)
        // Round trip: the output of toJson is parsed again, and the test expects both the
        // identifier and the chosen action to come back unchanged.
        val again = QuoteResponse.fromJson(answer.toJson())
        assertEquals("Q-12", again.quoteIdentifier)
        assertEquals(QuoteResponseAction.OPEN_URL, again.action)
        // The URL here is only whitespace. The test expects open_url to be refused for it and
        // DISPLAY_MESSAGE to be used instead. A missing quote_id is expected to read as an empty
        // identifier, not as null.
        val withoutUrl = QuoteResponse.fromJson(Json.parseToJsonElement("""{"quote_actions":["open_url"],"quote_url":" "}"""))
        assertEquals(QuoteResponseAction.DISPLAY_MESSAGE, withoutUrl.action)
        assertEquals("", withoutUrl.quoteIdentifier)
    }

    @Test
    fun quotePartsOfOneNameAreSentAsOneList() {
        // Local helper that makes a SendableList where each ref becomes one map. Both lists built
        // with it report the same attribute name, "parts".
        fun parts(vararg refs: String) = object : SendableList {
            override fun attributeName() = "parts"
            override fun toSimpleMaps() = refs.map { mutableMapOf<String, Any>("ref" to it) }.toMutableList()
        }
        val client = object : SendableObject {
            override fun attributeName() = "client"
            override fun toSimpleMap() = mutableMapOf<String, Any>("name" to "Doe")
        }
        // Quote is instantiated through an empty anonymous subclass. The expected result merges
        // the two "parts" lists under one key in their given order, A, B, C. The key order follows
        // first appearance, so "parts" comes before "client".
        val sent = object : Quote(listOf(parts("A", "B"), client, parts("C"))) {}.toSimpleMap()
        assertEquals(listOf("parts", "client"), sent.keys.toList())
        assertEquals(listOf("A", "B", "C"), (sent["parts"] as List<*>).map { (it as Map<*, *>)["ref"] })
    }

    @Test
    fun optionPriceOverridesFallBackToTheServerPrice() {
        // The server price is 10 and the reference is "REF". The other constructor arguments are
        // null.
        val option = Option(1L, BigDecimal("10"), null, null, null, null, null, null, "REF", null, "Handle", null)
        option.modifyPrice(BigDecimal("8"))
        // With an override in place, price returns 8 when zero is passed.
        assertEquals(BigDecimal("8"), option.price(BigDecimal.ZERO))
        option.resetModifications()
        // After resetModifications, price falls back to the server price of 10.
        assertEquals(BigDecimal("10"), option.price(BigDecimal.ZERO))
        // The option's ecotax comes back as the passed 2.
        assertEquals(BigDecimal("2"), option.ecotax(BigDecimal("2")))
    }

    @Test
    fun doorCountsOfAnEnteredWidthRoundUpAndZeroSizesDoNotDivide() {
        // Local helper that builds a configuration from temporary data holding only the maximum
        // and minimum door sizes.
        fun limits(max: String, min: String) = ParametricConfiguration(ParametricConfiguration.ParametricTempData()
            .apply { doorMaximumSize = BigDecimal(max); doorMinimumSize = BigDecimal(min) })
        // A width entered by the user carries one decimal.
        val width = BigDecimal.valueOf(2000.0)
        val doors = limits("908", "608")
        // With a maximum size of 908, 2000/908 ≈ 2.2, and the expected minimum count of 3 shows
        // that the result is rounded up. With a minimum size of 608, 2000/608 ≈ 3.29, and the
        // expected maximum count is also 3.
        assertEquals(3, doors.minimumDoorCountFor(width))
        assertEquals(3, doors.maximumDoorCountFor(width))
        assertEquals(3, ParametricConfiguration.optissimeNumberOfDoorsFor(BigDecimal("908"), width))
        // Zero limits must not cause a division by zero. The minimum count comes back as 0 and the
        // maximum as 1.
        val unset = limits("0.0", "0.0")
        assertEquals(0, unset.minimumDoorCountFor(width))
        assertEquals(1, unset.maximumDoorCountFor(width))
    }

    @Test
    fun configurationWeightIsRoundedAndAbsentWhenZero() {
        // Weightable is built from lambdas. A null weight stands for an item with no weight.
        val weights = listOf("1.2345", null, "0.0010").map { w -> Weightable { w?.let(::BigDecimal) } }
        // 1.2345 + 0.0010 = 1.2355, with the null skipped. The expected 1.236 shows the sum
        // rounded to three decimals, with the trailing 5 rounded up.
        assertEquals(BigDecimal("1.236"), WeightUtils.weightSum(weights))
        // When no item has a weight, the sum is null rather than zero.
        assertNull(WeightUtils.weightSum(listOf(Weightable { null })))
    }
}
