package com.mirovex.v1.cache.model;

import com.daldevik.simpleplayer.DatabaseInitializer;
import com.mirovex.v1.app.AppContext;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Search history: a repeated keyword replaces its old row and becomes the newest. */
@RunWith(RobolectricTestRunner.class)
public class SearchModelTest {

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        DatabaseInitializer.initDatabase();
    }

    @Test
    public void newestFiveWithRepeatsReplaced() {
        for (String key : new String[]{"a", "b", "c", "d", "e", "f", "b"}) {
            SearchModel model = new SearchModel();
            model.setKeyWord(key);
            model.m();
        }
        List<String> record = new ArrayList<>();
        for (SearchModel model : SQLite.a(new IProperty[0]).a(SearchModel.class)
                .a(SearchModelProperties.idColumn, false).a(5).b()) {
            record.add(model.getKeyWord());
        }
        assertEquals(Arrays.asList("b", "f", "e", "d", "c"), record);
    }
}
