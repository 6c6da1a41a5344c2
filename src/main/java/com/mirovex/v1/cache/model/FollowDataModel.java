/*
 * DBFlow model caching category data per category and user, with static helpers that rewrite those
 * rows. saveFollowData reads the rows matching a cateId and userId and renumbers cacheIndex in
 * memory. It then saves or updates each row in an asynchronous transaction, so its writes finish
 * after it returns. deleteByUserId removes a user's rows. Whether a row is inserted or updated
 * depends on rowId, which is 0 for a model never stored.
 */
package com.mirovex.v1.cache.model;

import com.mirovex.v1.database.AppDatabase;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction;
import com.briledex.v1.log.Logger2;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FollowDataModel extends BaseModel {

    private int rowId;

    private String cateId;
    /**
     * Position counter; with changeIndex set, 1 marks the entry written most recently.
     */
    private int cacheIndex;
    private String userId;
    private String cateData;

    public static void saveFollowData(String cateId, String cateData, boolean changeIndex, String userId) {
        FollowDataModel model = new FollowDataModel();
        model.setCateData(cateData);
        model.setCateId(cateId);
        model.setUserId(userId);

        //check this cate is existed or not ,others set cache index add one
        List<FollowDataModel> categoryModels = com.raizlabs.android.dbflow.sql.language.SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])
                .from(FollowDataModel.class)
                .where(((com.raizlabs.android.dbflow.sql.language.property.Property) FollowDataColumns.cateIdColumn).eq((Object) model.getCateId()),
                        ((com.raizlabs.android.dbflow.sql.language.property.Property) FollowDataColumns.userIdColumn).eq((Object) model.getUserId()))
                .orderBy(FollowDataColumns.cacheIndexColumn, true).queryList();
        // With changeIndex, every matching row moves up by one and the row that had the lowest
        // index takes the new data at 1. For rows at 1 and 2, the increment gives 2 and 3, then
        // the first is reset, leaving 1 and 3.
        if (changeIndex) {
            for (FollowDataModel item : categoryModels) {
                item.cacheIndex++;
            }
            if (categoryModels.size() < 1) { //第一个
                model.setCacheIndex(1);
                categoryModels.add(model);
            } else {
                // Index 0 holds the lowest cacheIndex because the query sorts ascending. It
                // already matches cateId and userId, so only its data and index change.
                FollowDataModel followDataModel = categoryModels.get(0);
                followDataModel.setCateId(cateId);
                followDataModel.setCateData(cateData);
                followDataModel.setCacheIndex(1); //更新索引
            }
        } else {
            // Without changeIndex, a row is inserted only when none match, at index 1. When some
            // rows exist, the new cateData is not stored, though the existing rows are still
            // written back below.
            if (categoryModels.size() < 1) {
                model.setCacheIndex(categoryModels.size() + 1);
                categoryModels.add(model);
            }
        }


        // Sorts by descending cacheIndex, so rows are handed to the transaction highest index
        // first.
        Collections.sort(categoryModels, new Comparator<FollowDataModel>() {
            @Override
            public int compare(FollowDataModel lhs, FollowDataModel rhs) {

                return rhs.cacheIndex - lhs.cacheIndex;
            }

        });

        FlowManager.getDatabase(AppDatabase.class)
                .beginTransactionAsync(new ProcessModelTransaction
                        .Builder(
                        new ProcessModelTransaction.ProcessModel<FollowDataModel>() {// 事务成功与挫败不做任何处理
                            @Override
                            public void processModel(FollowDataModel mode) {
                                // rowId above 0 means the row came from the query, so it is
                                // updated; the new model has rowId 0 and is saved.
                                if (mode.getRowId() > 0) {
                                    mode.update();
                                } else {
                                    mode.save();
                                }
                                if (Logger2.isLogEnabled())
                                    Logger2.info("MineFollowHomeUI", "###save/update:" + mode);

                            }

                        })
                        .addAll(categoryModels)
                        .build())
                .build().execute();
    }

    /**
     * Deletes all rows whose userId column matches.
     */
    public static void deleteByUserId(String userId) {
        try {
            com.raizlabs.android.dbflow.sql.language.SQLite.delete(FollowDataModel.class)
                    .where(FollowDataColumns.userIdColumn.is(userId))
                    .e();
        } catch (Throwable t) {
            // deletion failures are ignored
        }
    }

    @Override
    public String toString() {
        // Leaves out rowId; used by the save/update log line.
        return "FollowDataModel{" +
                "cateId='" + cateId + '\'' +
                ", cacheIndex=" + cacheIndex +
                ", userId='" + userId + '\'' +
                ", cateData='" + cateData + '\'' +
                '}';
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateData() {
        return cateData;
    }

    public void setCateData(String cateData) {
        this.cateData = cateData;
    }

    public int getCacheIndex() {
        return cacheIndex;
    }

    public void setCacheIndex(int cacheIndex) {
        this.cacheIndex = cacheIndex;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
