/*
 * Checks that a saved search in the searchHistory table is still there after the helper's
 * onUpgrade runs on the open database.
 */
package com.welteria.healthLife;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.welteria.healthLife.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    @Test
    public void searchHistoryTableKeepsSavedSearches() {
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into searchHistory (name) values (?)", new Object[]{"维生素"});
        // Calling the upgrade with equal old and new versions requires it to keep the
        // searchHistory rows; the count of one below fails if the upgrade drops or recreates that
        // table.
        helper.onUpgrade(db, 1, 1);
        Cursor cursor = db.rawQuery("select name from searchHistory", null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
