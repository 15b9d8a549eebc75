package app.util

import app.json.JsonConfigurationProvider
import app.math.vector.Vector32
import app.observable.LatestValueSubject
import app.observable.Observer
import app.stats.OperationTiming
import app.stats.StatsNotifier
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting
import collection.InnerArray
import json.JsonParser
import json.JsonWriter2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import project.io.ProjectImporter
import java.math.BigDecimal
import zenterel.FibonacciSphere

/** The text rules of search hints, prices and file names, the project JSON, and the latest-value observable. */
class UtilTest {

    @Test
    fun serverListsBecomeSearchHints() {
        val hints = ArrayList<String>()
        TextUtils2.splitToUpperCaseWithoutAccents(hints, " Chêne | Frêne  clair||Noyer ", '|')
        assertEquals(listOf("CHENE", "FRENE  CLAIR", "NOYER"), hints)
        assertEquals(setOf("Écru"), TextUtils2.splitToSet(" Écru "))
    }

    @Test
    fun pricesAndFileNamesAreWrittenSafely() {
        assertEquals("2.35 EUR", TextUtils2.formatDecimal(java.math.BigDecimal("2.345"), "EUR", 2))
        assertEquals("100", TextUtils2.formatDecimal(java.math.BigDecimal("100.00"), null, 2))
        assertEquals("Cuisine d_ete 1_2.pdf", TextUtils2.sanitizeFileName("Cuisine d'été 1/2.pdf"))
    }

    @Test
    fun lateObserversGetTheLatestValueAndCanLeaveWhileNotified() {
        val subject = LatestValueSubject<Int>()
        val seen = ArrayList<String>()
        subject.emit(1)
        lateinit var leaving: app.observable.Subscription
        leaving = subject.subscribe(object : Observer<Int> {
            override fun onNext(`object`: Int) { seen.add("a$`object`"); if (`object` == 2) leaving.dispose() }
            override fun onComplete() { seen.add("a-done") }
        })
        subject.subscribe(object : Observer<Int> {
            override fun onNext(`object`: Int) { seen.add("b$`object`") }
            override fun onComplete() { seen.add("b-done") }
        })
        subject.emit(2)
        subject.emit(3)
        subject.dispose()
        subject.subscribe(object : Observer<Int> {
            override fun onNext(`object`: Int) { seen.add("c$`object`") }
            override fun onComplete() { seen.add("c-done") }
        })
        assertEquals(listOf("a1", "b1", "a2", "b2", "b3", "b-done", "c-done"), seen)
    }

    @Test
    fun projectJsonReadsBackWhatWasWritten() {
        val writer = JsonWriter2.create()
        writer.writeString("name", "Cuisine \"Sud\", {1}\nA\\B")
        writer.writeLong("id", 12L)
        writer.writeFloat("scale", null)
        writer.writeArray("parts", listOf("A", "B")) { w, ref -> w.writeString("ref", ref) }
        writer.writeFloatArray("size", listOf(1.5f, 2f))
        val root = JsonParser.parse(writer.build())
        assertEquals("Cuisine \"Sud\", {1}\nA\\B", root.getChildValue("name"))
        assertEquals(12L, root.getChildLong("id"))
        assertNull(root.findChild("scale"))
        assertEquals(listOf("A", "B"), root.getChildItems("parts").map { it.getChildValue("ref") })
        assertEquals(listOf("1.5", "2.0"), root.getFirstChild("size").stringList)
    }

    @Test
    fun statsOverlayShowsReadableTimes() {
        OperationTiming.UPDATE_PERIOD.tick()
        OperationTiming.UPDATE_PERIOD.tock()
        assertFalse(OperationTiming.UPDATE_PERIOD.elapsedTime.isNaN())
        assertEquals("1.2345E-4", StatsNotifier.truncate(1.2345E-4, 6))
    }

    @Test
    fun descendingSortsKeepItemsWithoutNameOrPriceLast() {
        class Item(val name: String?, val price: BigDecimal?) : ItemSorting.Sortable {
            override fun sortingName() = name
            override fun sortingPrice() = price
            override fun sortingFamily(): String? = null
            override fun sortingPosition() = 0
        }
        val items = listOf(Item(null, null), Item("Ash", BigDecimal(10)), Item("Oak", BigDecimal(20)))
        fun sorted(order: SortingOrder) = items.sortedWith { a, b -> ItemSorting.compare(a, b, order) }.map { it.name }
        assertEquals(listOf("Oak", "Ash", null), sorted(SortingOrder.NAME_DSC))
        assertEquals(listOf("Oak", "Ash", null), sorted(SortingOrder.PRICE_DSC))
    }

    @Test
    fun projectJsonKeepsTrailingBackslashesAndSingleTextItems() {
        val writer = JsonWriter2.create()
        writer.writeString("folder", "C:\\Projets\\")
        writer.writeLong("id", 12L)
        writer.writeStringArray("tags", listOf("\"Sud, Nord\""))
        val root = JsonParser.parse(writer.build())
        assertEquals("C:\\Projets\\", root.getChildValue("folder"))
        assertEquals(12L, root.getChildLong("id"))
        assertEquals(listOf("Sud, Nord"), root.getFirstChild("tags").stringList)
        // An item before an object in an array stays an item of its own.
        assertEquals(2, JsonParser.parse("""{"parts":["A",{"ref":"B"}]}""").getChildItems("parts").size)
    }

    @Test
    fun listsKeepEachPointAndDropEveryRemovedCopy() {
        // The sphere's first point is at the top, its last on the equator.
        val points = FibonacciSphere().resolve() as InnerArray<*>
        assertEquals(listOf(255f / 256f, 0f), listOf(points.first(), points.last()).map { (it as Vector32).y })
        val list = InnerArray("a", "b", "a")
        list.removeAll(listOf("a"))
        assertEquals(listOf("b"), list.toList())
    }

    @Test
    fun projectJsonConfigurationsAreFoundInEveryProjectAndItsRoomByItsOwnId() {
        fun config(id: Int) = """{"id":$id,"date":"2025-12-15 10:00:00","furniture_id":1,""" +
            """"furniture_transformations":{"position":[0,0,0],"rotation":[0,0,0,1]}}"""
        val json = """{"project_export_version":1,""" +
            """"project":{"id":1,"configurations":[${config(1)}],"environment":{"room":${config(2)}}},""" +
            """"project":{"id":2,"configurations":[${config(3)}],"environment":{}}}"""
        val configurations = JsonConfigurationProvider(ProjectImporter(JsonParser.parse(json)))
        fun found(id: Long) = configurations.observeItem(id).use { if (it.moveToNext()) it.getLong(0) else null }
        assertEquals(listOf(1L, 2L, 3L, null), listOf(1L, 2L, 3L, 9L).map(::found))
    }
}
