package com.daldevik.simpleplayer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirovex.v1.app.AppContext;
import com.mirovex.v1.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseInitializerTest {

    @Test
    public void initDatabaseCreatesTheAppTables() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        DatabaseInitializer.initDatabase();

        String path = RuntimeEnvironment.getApplication().getDatabasePath(AppDatabase.NAME + ".db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        List<String> tables = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("IndexCategoryModel", "HotSpotModel",
                "FollowDataModel", "SearchModel", "StatisticsDeliverModel", "AcosEventModel", "UgcVideoBean",
                "LocalMessageBean")));
    }
}
