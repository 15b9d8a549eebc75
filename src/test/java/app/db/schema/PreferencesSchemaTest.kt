package app.db.schema

import android.content.ContentValues
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PreferencesSchemaTest {
    @Test
    fun preferencesTableKeepsOneValueAKey() {
        val db = SQLiteDatabase.create(null)
        db.execSQL(PreferencesSchema.createPreferencesStatement)
        val row = ContentValues().apply { put("key", 7); put("value", "on") }
        db.insertOrThrow("preferences", null, row)
        assertThrows(SQLiteConstraintException::class.java) { db.insertOrThrow("preferences", null, row) }
        db.rawQuery("SELECT value FROM preferences WHERE key = ?", arrayOf("7")).use {
            assertEquals(1, it.count)
        }
    }
}
