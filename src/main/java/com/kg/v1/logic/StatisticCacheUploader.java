/*
 * Runs the cached-statistics flush on a ThreadManager worker. Each pass first trims the search
 * history. Then, unless the network is off, it reads every StatisticsDeliverModel row and hands it
 * to the resend method for its type. PlayerExtrasBusiness's resend methods delete a row only after
 * the server accepts it. Rows of a type outside 1 to 6 are neither sent nor removed here, except
 * by the size-based clear.
 */
package com.kg.v1.logic;

import com.mirovex.v1.app.AppContext;
import com.mirovex.v1.cache.model.SearchModel;
import com.mirovex.v1.cache.model.SearchModelProperties;
import com.mirovex.v1.cache.model.StatisticsDeliverModel;
import com.kg.v1.statistics.StatisticsDeliver;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.NetWorkTypeUtils;
import com.briledex.v1.global.ThreadManager;

import java.util.List;

/**
 * a small helper to control cache upload on background
 * at current scope, all caches are stored within database,
 * once network available, all the data will be upload again to server
 */
public class StatisticCacheUploader {
    /**
     * Returns at once; the database and network work run on the ThreadManager worker, so the
     * caller does not wait for them.
     */
    public static void scheduleCacheFlush () {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                flushDeliverCache();
            }
        });
    }

    /**
     * First keeps only the 5 SearchModel rows with the highest ids, whatever the network state.
     * Then, when online, it queues one resend per cached row; the actual sends happen later on the
     * report queue.
     */
    private static void flushDeliverCache() {
        // trim the search cache down to the newest entries
        SQLite.delete().from(SearchModel.class)
                .where(new SQLCondition[]{SearchModelProperties.idColumn.notIn(SQLite.select(SearchModelProperties.idColumn).from(SearchModel.class).orderBy(SearchModelProperties.idColumn, false).limit(5),
                        new com.raizlabs.android.dbflow.sql.language.BaseModelQueriable[0])}).e();
        NetWorkTypeUtils.NetworkStatus status = NetWorkTypeUtils.getNetworkStatus(AppContext.getContext());
        // Any status other than OFF counts as online; when offline, every deliver row is kept for
        // the next call.
        if (status != NetWorkTypeUtils.NetworkStatus.OFF) {
            List<StatisticsDeliverModel> deliverModelList = SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])
                    .from(StatisticsDeliverModel.class)
                    .queryList();

            if (Logger2.isDebug()) {
                Logger2.info("statistic_cache", "deliverModelList size " + deliverModelList.size());
            }
            for (StatisticsDeliverModel model : deliverModelList) {
                // Types 1 and 5 go back to PlayerExtrasBusiness; types 2, 3, 4 and 6 go to
                // StatisticsDeliver.
                switch (model.getType()) {
                    case 1:
                        PlayerExtrasBusiness.flushCollectRecords(model.getData(), model.getDeliverId());
                        break;
                    case 2:
                        StatisticsDeliver.sendCachedPlay(model.getData(), model.getDeliverId());
                        break;
                    case 3:
                        StatisticsDeliver.sendCachedStartup(model.getData(), model.getDeliverId());
                        break;
                    case 4:
                        StatisticsDeliver.sendCachedExit(model.getData(), model.getDeliverId());
                        break;
                    case 5:
                        PlayerExtrasBusiness.flushCollectRecordsFromServer(model.getData(), model.getDeliverId());
                        break;
                    case 6:
                        StatisticsDeliver.sendCachedPreload(model.getData(), model.getDeliverId());
                        break;
                }
            }

            // With 200 or more rows, the whole table is deleted right after queuing. Those rows
            // are then not kept for retry, whether or not the queued sends succeed.
            if (deliverModelList.size() >= 200) {
                SQLite.delete().from(StatisticsDeliverModel.class).f();
                if (Logger2.isDebug()) {
                    Logger2.info("statistic_cache", "clear table");
                }
            }
        } else {
            if (Logger2.isDebug()) {
                Logger2.info("statistic_cache", "net not allowed");
            }
        }
    }
}
