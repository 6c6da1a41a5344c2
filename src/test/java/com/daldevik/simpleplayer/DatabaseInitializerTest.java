/*
 * Checks what the application start does to the local database and to the location tracker under
 * Robolectric. Table names are read straight from the SQLite file in the app's database directory,
 * apart from the DBFlow queries the app itself uses. The downgrade test changes the stored version
 * and runs onCreate a second time. The tracker test puts a fresh tracker in place first and then
 * does the same, so each test begins from a known state.
 */
package com.daldevik.simpleplayer;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.briledex.location.tracker.LocationManager;
import com.briledex.v1.global.SettingsManager;
import com.mirovex.v1.cache.model.SearchModel;
import com.mirovex.v1.database.AppDatabase;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseInitializerTest {

    /**
     * Opens the app's database file read-only and returns every table name listed in
     * sqlite_master. Cursor and handle are both closed so no extra connection stays open beside
     * the app's own.
     */
    private static List<String> tables() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath(AppDatabase.NAME + ".db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        List<String> tables = new ArrayList<>();
        // The type filter keeps indexes, views and triggers out of the list, so containsAll
        // compares table names only.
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
        model.save();
        // 10 is above the version that the start writes back, which the last assertion expects to
        // be 9. The second onCreate therefore sees a stored version newer than its own.
        SettingsManager.getInstance().putInt("kg_app_database_version", 10);

        ((PlayerApplication) RuntimeEnvironment.getApplication()).onCreate();

        // The saved row is gone while the SearchModel table is still there, so the start emptied
        // the data and kept the schema in place.
        assertEquals(0, SQLite.select().from(SearchModel.class).queryList().size());
        assertTrue(tables().contains("SearchModel"));
        assertEquals(9, SettingsManager.getInstance().getInt("kg_app_database_version", -1));
    }

    /** The start runs the location tracker: the cell's area code and the device's last known place. */
    @Test
    public void aStartRunsTheLocationTracker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        // Latitude 31.25 and area code 4660 are distinct values that the assertions at the end
        // look for in the tracker.
        here.setLatitude(31.25);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4660, 7);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
        // the tracker is a singleton that outlives one test's application
        Constructor<LocationManager> fresh = LocationManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        // The new object is written into the holder class's static instance field, so the tracker
        // this onCreate uses has no values left over from an earlier test.
        Field instance = Class.forName(LocationManager.class.getName() + "$InstanceHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, fresh.newInstance());

        ((PlayerApplication) app).onCreate();
        // Runs the work that onCreate posted to the main looper, so the tracker has read the cell
        // and the location before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4660, LocationManager.getInstance().getLac());
        assertEquals(31.25, LocationManager.getInstance().getLatitude(), 0.001);
    }
}
