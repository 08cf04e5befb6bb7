/*
 * One test opens UDF's database and checks that the file is Silo.db, at version 32, with 19 tables
 * of its own. It then marks the database as version 31 and then 40, each time after inserting a
 * Sites row. On reopening, the version must be back at 32, with 19 tables and an empty Sites
 * table, so both paths rebuild the schema.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UDFTest {

    @Test
    public void opensSiloDbAtVersion32AndRebuildsItOnUpgradeAndDowngrade() {
        SQLiteDatabase db = new UDF(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals("Silo.db", db.getPath().substring(db.getPath().lastIndexOf('/') + 1));
        assertEquals(32, db.getVersion());
        assertEquals(19, tables(db));

        // Under SQLiteOpenHelper, 31 is below 32 and so takes the upgrade path, while 40 is above
        // it and takes the downgrade path.
        for (int version : new int[]{31, 40}) {
            db.execSQL("INSERT INTO Sites (IDStructure, UnitName) VALUES (?, ?)", new Object[]{"1", "Main"});
            db.setVersion(version);
            db.close();
            db = new UDF(RuntimeEnvironment.getApplication()).getWritableDatabase();
            assertEquals(32, db.getVersion());
            assertEquals(19, tables(db));
            assertEquals(0, count(db, "SELECT COUNT(*) FROM Sites"));
        }
        db.close();
    }

    private static int tables(SQLiteDatabase db) {
        // android_metadata and sqlite_sequence are created by Android and SQLite themselves, so
        // they are left out of the schema count.
        return count(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')");
    }

    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
