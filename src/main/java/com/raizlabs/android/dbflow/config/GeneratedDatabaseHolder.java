/*
 * Registers the app's single database with DBFlow: one DatabaseDefinition for AppDatabase, then
 * one model adapter per table class and two migrations, all attached in the constructor that
 * FlowManager runs when it loads this holder.
 */
package com.raizlabs.android.dbflow.config;

import com.mirovex.v1.cache.model.AcosEventModelAdapter;
import com.mirovex.v1.cache.model.FollowDataModelAdapter;
import com.mirovex.v1.cache.model.HotSpotModelAdapter;
import com.mirovex.v1.cache.model.IndexCategoryModelAdapter;
import com.mirovex.v1.cache.model.SearchModelAdapter;
import com.mirovex.v1.cache.model.StatisticsDeliverModelAdapter;
import com.mirovex.v1.cache.model.UgcVideoBeanAdapter;
import com.mirovex.v1.database.AppDatabase;
import com.mirovex.v1.model.LocalMessage;
import com.mirovex.v1.model.LocalMessageAdapter;

/**
 * The app's database holder, which DBFlow's annotation processor writes from the app's tables and
 * FlowManager loads by this name: AppDatabase with its tables' adapters and migrations.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        // Name and version come from AppDatabase, so raising AppDatabase.VERSION also moves the
        // two migrations below, which are registered at that same version.
        DatabaseDefinition appDatabase = new DatabaseDefinition(this, AppDatabase.class, AppDatabase.NAME, AppDatabase.VERSION);
        appDatabase.addModelAdapter(new IndexCategoryModelAdapter(this, appDatabase));
        appDatabase.addModelAdapter(new HotSpotModelAdapter(this, appDatabase));
        appDatabase.addModelAdapter(new FollowDataModelAdapter(this, appDatabase));
        appDatabase.addModelAdapter(new SearchModelAdapter(this, appDatabase));
        appDatabase.addModelAdapter(new StatisticsDeliverModelAdapter(this, appDatabase));
        appDatabase.addModelAdapter(new AcosEventModelAdapter(this, appDatabase));
        appDatabase.addModelAdapter(new UgcVideoBeanAdapter(this, appDatabase));
        appDatabase.addModelAdapter(new LocalMessageAdapter(this, appDatabase));
        // Both migrations are filed under the current version and both act on LocalMessage. DBFlow
        // runs a version's migrations when it upgrades a database from an older version to that
        // one, in the order they were added.
        appDatabase.addMigration(AppDatabase.VERSION, new AppDatabase.UserKeyColumnType(LocalMessage.class));
        appDatabase.addMigration(AppDatabase.VERSION, new AppDatabase.CateKeyColumnType(LocalMessage.class));
    }
}
