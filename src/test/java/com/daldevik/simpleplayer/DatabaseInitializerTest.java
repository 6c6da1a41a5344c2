package com.daldevik.simpleplayer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briledex.v1.global.SettingsManager;
import com.mirovex.v1.cache.model.SearchModel;
import com.mirovex.v1.database.AppDatabase;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseInitializerTest {

    private static List<String> tables() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath(AppDatabase.NAME + ".db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        List<String> tables = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return tables;
    }

    /** PlayerApplication runs DatabaseInitializer at start-up, before any test code. */
    @Test
    public void appStartCreatesTheAppTables() {
        List<String> tables = tables();
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("IndexCategoryModel", "HotSpotModel",
                "FollowDataModel", "SearchModel", "StatisticsDeliverModel", "AcosEventModel", "UgcVideoBean",
                "LocalMessageBean")));
    }

    /** A database version stored by a newer build is a downgrade: the start empties the database. */
    @Test
    public void aStartAfterADowngradeBeginsWithAnEmptyDatabase() {
        SearchModel model = new SearchModel();
        model.setKeyWord("kept before the downgrade");
        model.m();
        SettingsManager.getInstance().putInt("kg_app_database_version", 10);

        ((PlayerApplication) RuntimeEnvironment.getApplication()).onCreate();

        assertEquals(0, SQLite.select().from(SearchModel.class).queryList().size());
        assertTrue(tables().contains("SearchModel"));
        assertEquals(9, SettingsManager.getInstance().getInt("kg_app_database_version", -1));
    }
}
