/*
 * Tests the room outline editor and the 3D helpers it uses. The first four tests build a fresh
 * UndoManager and change its outline either through SelectionListener gestures or by executing
 * step objects directly, then compare coordinates and undo results. The remaining tests check
 * OrientedBox containment, ray casting and overlap, and decode glTF accessors from hand-packed
 * little-endian buffers.
 */
package app.geometry

import app.chart.SelectionListener
import app.geometry2.Ray2
import app.json2.Json
import app.math.vector.Vector22
import app.math.vector.Vector32
import app.polygon.ScaleCalculator
import app.polygon2.CornerStep
import app.polygon2.FixedPointStep
import app.polygon2.IndexedPointStep
import app.polygon2.ReadPointStep
import app.polygon2.SnapshotStep
import app.undo.HistoryListener
import app.undo.UndoManager
import collection.InnerArray
import draco.Accessor
import draco.BufferView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The room outline drawn point by point with undo, box picking, and glTF accessor decoding. */
class GeometryTest {

    /**
     * Maps points to (x, y) pairs so outlines compare by value and not by point identity.
     */
    private fun UndoManager.xy() = pointList.points.map { it.x to it.y }

    @Test
    fun drawnOutlineIsEditedAndStoredAsText() {
        val history = UndoManager()
        val offered = ArrayList<List<HistoryListener.Action>>()
        history.listener = object : HistoryListener {
            override fun apply(vararg action: HistoryListener.Action) { offered.add(action.toList()) }
            override fun setPoints(points: List<Vector22>) {}
        }
        // A mode of 0 adds each dragged point at the end, so the four drags build a 10 by 10
        // square in order.
        val appending = SelectionListener(history, ScaleCalculator(), null, 0)
        listOf(0f to 0f, 10f to 0f, 10f to 10f, 0f to 10f).forEach { (x, y) -> appending.onDrag(-1, Vector22(x, y)) }
        // In the inserting mode, a point near the bottom edge goes between its two ends.
        SelectionListener(history, ScaleCalculator(), null, 1).onDrag(-1, Vector22(5.7f, -1f))
        // The expected list stores the dragged x of 5.7 as 5, so the fraction is dropped before
        // the point is inserted at index 1.
        assertEquals(listOf(0f to 0f, 5f to -1f, 10f to 0f, 10f to 10f, 0f to 10f), history.xy())
        // Only the last batch of actions sent to the listener is checked, and it must ask for
        // validation.
        assertTrue(HistoryListener.Action.VALIDATE in offered.last())

        // The closed form repeats the first point as the same object at the end, so five corners
        // give six entries.
        val closed = history.points
        assertEquals(6, closed.size)
        assertSame(closed.first(), closed.last())
        // The serialized text must parse back to the same coordinates.
        val stored = UndoManager.serialize(history.pointList.points, 3)
        assertEquals(history.xy(), UndoManager.parse(stored).map { it.x to it.y })
    }

    @Test
    fun eachStepUndoesWhatItDid() {
        val history = UndoManager()
        listOf(0 to 0, 10 to 0, 10 to 10).forEach { (x, y) -> history.execute(CornerStep(x, y, false), true) }
        val before = history.xy()
        // The closing edge (last point back to the first) inserts at index 0.
        val corner = CornerStep(-1, 5, true).also { history.execute(it, true) }
        // The closing edge runs from (10,10) back to (0,0), which is why the new corner is
        // selected at index 0.
        assertEquals(0, corner.selectedIndex)
        corner.undo(history.pointList)
        // Each step is undone right away, so the outline returns to its three corners before the
        // next step runs.
        val removed = ReadPointStep(1).also { history.execute(it, true) }
        removed.undo(history.pointList)
        IndexedPointStep(1, 7, 7).also { history.execute(it, true) }.undo(history.pointList)
        // A drag as DragGestureListener records it: made where it starts, its end written when the finger lifts.
        val drag = FixedPointStep(1, 10, 0)
        // The move runs unrecorded, and then only the drag's end position is filled in. Undoing
        // the drag must still put point 1 back at its start (10,0).
        history.execute(IndexedPointStep(1, 7, 7), false)
        drag.position.set(7f, 7f)
        drag.undo(history.pointList)
        assertEquals(before, history.xy())
        // Executing the snapshot empties the outline, and undoing it restores all three corners.
        val cleared = SnapshotStep().also { history.execute(it, true) }
        assertFalse(history.hasPoints())
        cleared.undo(history.pointList)
        assertEquals(before, history.xy())
    }

    @Test
    fun releasedPointsAreRemovedOnlyWhereTheModeAllows() {
        val history = UndoManager()
        listOf(0 to 0, 10 to 0, 10 to 10).forEach { (x, y) -> history.execute(CornerStep(x, y, false), true) }
        val appending = SelectionListener(history, ScaleCalculator(), null, 0)
        // In mode 0, releasing point 0 changes nothing, while releasing point 2, the last point,
        // removes (10,10).
        appending.onRelease(0)
        appending.onRelease(2)
        assertEquals(listOf(0f to 0f, 10f to 0f), history.xy())
        // In mode 1, releasing index 0 removes the first point, leaving only (10,0).
        SelectionListener(history, ScaleCalculator(), null, 1).onRelease(0)
        assertEquals(listOf(10f to 0f), history.xy())
    }

    @Test
    fun historyKeepsFortyStepsAndANewStepDropsRedo() {
        val history = UndoManager()
        // This redo entry must be discarded by the first new step.
        history.redoStack.add(SnapshotStep())
        // Of the 45 steps, only the newest 40 are kept. The front of the stack holds the newest
        // step, whose x is 44.
        repeat(45) { history.execute(CornerStep(it, it, false), true) }
        assertEquals(40, history.undoStack.size)
        assertEquals(44f, history.undoStack.first.position.x)
        assertFalse(history.canRedo())
    }

    @Test
    fun rotatedBoxIsPickedWhereItStands() {
        // 2 m cube at x = 5, turned 45 degrees about the vertical axis.
        val box = OrientedBox(Vector32(2f, 2f, 2f), Vector32(1f, 1f, 0f), Vector32(-1f, 1f, 0f), Vector32(0f, 0f, 1f), Vector32(5f, 0f, 0f))
        // With half-size 1 along each diagonal axis, the box reaches √2 ≈ 1.414 from its centre
        // along x. So (6.3,0,0) is inside, while the offset (1,1,0) projects √2 onto one axis and
        // lies outside.
        assertTrue(box.containsPoint(Vector32(6.3f, 0f, 0f)))
        assertFalse(box.containsPoint(Vector32(6f, 1f, 0f)))
        // A ray from the origin along x enters at 5 − √2. A ray along y passes beside the box and
        // misses it.
        assertEquals(5f - Math.sqrt(2.0).toFloat(), box.rayIntersect(Ray2(0f, 0f, 0f, 1f, 0f, 0f)).value, 1e-4f)
        // From inside, the exit is hit.
        assertEquals(Math.sqrt(2.0).toFloat(), box.rayIntersect(Ray2(5f, 0f, 0f, 1f, 0f, 0f)).value, 1e-4f)
        assertFalse(box.rayIntersect(Ray2(0f, 0f, 0f, 0f, 1f, 0f)).isValid)
    }

    @Test
    fun gltfAccessorsReadTheirElementsFromTheBufferView() {
        val data = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN)
        data.putShort(6, 1).putShort(8, -2).putShort(14, 3).putShort(16, 4)
        data.putFloat(24, 0.5f).putFloat(28, 1.5f).putFloat(32, 2.5f)
        val buffers = InnerArray<ByteBuffer>().apply { add(data) }
        val views = InnerArray<BufferView>().apply {
            add(BufferView(Json.parse("""{"buffer":0,"byteOffset":4,"byteLength":16,"byteStride":8}""").asObject(), buffers))
            add(BufferView(Json.parse("""{"buffer":0,"byteOffset":24,"byteLength":12}""").asObject(), buffers))
        }
        // Type 5122 is a signed short in glTF. The elements start at 4 + 2 = 6 and are 8 bytes
        // apart, so they read the shorts at bytes 6, 8, 14 and 16.
        val shorts = Accessor(Json.parse("""{"bufferView":0,"byteOffset":2,"componentType":5122,"count":2,"type":"VEC2"}""").asObject(), views)
        assertEquals(listOf(1, -2, 3, 4), shorts.values.toList())
        // Type 5126 is a float. No type is given, yet the test expects three components read from
        // byte 24.
        val floats = Accessor(Json.parse("""{"bufferView":1,"componentType":5126,"count":1}""").asObject(), views)
        assertEquals(3, floats.componentCount)
        assertEquals(listOf(0.5f, 1.5f, 2.5f), floats.values.toList())
    }

    @Test
    fun gltfUnsignedIndicesAboveTheSignedRangeStayPositive() {
        val data = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
        data.putShort(0, 40000.toShort()).put(4, 200.toByte())
        val buffers = InnerArray<ByteBuffer>().apply { add(data) }
        val views = InnerArray<BufferView>().apply { add(BufferView(Json.parse("""{"buffer":0,"byteLength":8}""").asObject(), buffers)) }
        // Type 5123 is an unsigned short, so the bits written as 40000 must read back as 40000 and
        // not as −25536.
        val shorts = Accessor(Json.parse("""{"bufferView":0,"componentType":5123,"count":1,"type":"SCALAR"}""").asObject(), views)
        assertEquals(listOf(40000), shorts.values.toList())
        // Type 5121 is an unsigned byte, so 200 must not wrap to −56.
        val bytes = Accessor(Json.parse("""{"bufferView":0,"byteOffset":4,"componentType":5121,"count":1,"type":"SCALAR"}""").asObject(), views)
        assertEquals(listOf(200), bytes.values.toList())
    }

    @Test
    fun boxesSlightlyApartStillOverlap() {
        // Two 2 m cubes whose centres are 0.5 m apart along x.
        fun cube(x: Float) = OrientedBox(Vector32(2f, 2f, 2f), Vector32(1f, 0f, 0f), Vector32(0f, 1f, 0f), Vector32(0f, 0f, 1f), Vector32(x, 0f, 0f))
        // The cubes span −1..1 and −0.5..1.5, so they overlap. With centres 3 apart there is a 1 m
        // gap between them.
        assertTrue(cube(0f).overlapsBox(cube(0.5f)))
        assertFalse(cube(0f).overlapsBox(cube(3f)))
    }
}
