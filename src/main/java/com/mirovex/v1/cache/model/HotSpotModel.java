/*
 * DBFlow model of rows that carry a JSON text, a counter and an action code, with three static
 * helpers that change those rows. applyActionToJson finds rows whose text contains a given videoId
 * or userId. It edits the matching entries of the JSON's data.videos array for a like, follow or
 * up/down action and writes each row back on the calling thread. recordHotSpot and
 * saveCategoryData read rows for a key, bump hotCount on them and place new content at 1.
 * recordHotSpot then writes through an asynchronous transaction, while saveCategoryData saves in
 * its own loop. In all three, a rowId above 0 selects update, otherwise save.
 */
package com.mirovex.v1.cache.model;

import android.text.TextUtils;

import com.mirovex.v1.database.AppDatabase;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction;
import com.briledex.v1.log.Logger2;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSpotModel extends BaseModel {

    private int rowId;

    private String videoId;

    /**
     * Rank counter: recordHotSpot (on a follow) and saveCategoryData (on a refresh) give the
     * newest content 1 and add one to the other rows.
     */
    private int hotCount;

    private String jsonData;

    /**
     * Set by recordHotSpot: 2 for a follow, 1 otherwise.
     */
    private int actionType;

    public static void applyActionToJson(String videoId, String userId, int actionType, String value) {

       if(Logger2.isLogEnabled()){
           Logger2.debug("HotSpotModel", "videoId = " + videoId
                   + " ,userId = " + userId
                   + " ,actionType = " + actionType
                   + " ,actionValue = " + value);
       }


         // Builds a LIKE pattern that matches the quoted key-value pair anywhere in the text; for
         // videoId v1 it is %"videoId":"v1"%. videoId wins when both are given, and when both are
         // empty the pattern stays null.
         String querySql = null;
        if (!TextUtils.isEmpty(videoId)){
            String querySql_template = "%\"videoId\":\"$\"%";
            querySql = querySql_template.replace("$",videoId);
        }else if (!TextUtils.isEmpty(userId)){
            String querySql_template = "%\"userId\":\"$\"%";
            querySql = querySql_template.replace("$",userId);
        }

        // Rows are matched on the text of HotSpotModelProperties.cateDataProperty; the per-entry
        // checks below decide which JSON entries change.
        List<HotSpotModel> categoryModels = com.raizlabs.android.dbflow.sql.language.SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])
                .from(HotSpotModel.class)
                .where(((com.raizlabs.android.dbflow.sql.language.property.Property) HotSpotModelProperties.cateDataProperty).like(querySql)).queryList();
        if (!categoryModels.isEmpty()) {
            if(Logger2.isLogEnabled()){
                Logger2.debug("HotSpotModel", "categoryModels.size() = " + categoryModels.size());
            }
            for (HotSpotModel item : categoryModels) {
                String dataContent = item.getJsonData();
                try {
                    // Parse or number errors drop out to the catch, which skips the update for
                    // this row only. Its edits are lost, and later rows are still processed.
                    JSONObject object = new JSONObject(dataContent);
                    JSONObject data_json = object.optJSONObject("data");
                    if (data_json != null) {
                        JSONArray object_array = data_json.optJSONArray("videos");

                        if (object_array != null && object_array.length() > 0) {
                            int count = object_array.length();
                            for (int index = 0; index < count; index++) {
                                JSONObject pageData_json = object_array.optJSONObject(index);
                                if (pageData_json == null) {
                                    continue;
                                }

                                JSONObject video_json = pageData_json.optJSONObject("video");
                                JSONObject user_json = pageData_json.optJSONObject("user");
                                // optString returns an empty string for a missing key, so an entry
                                // matches only when its video.videoId equals videoId or its
                                // user.userId equals userId. A null argument never matches.
                                if (!(video_json != null && video_json.optString("videoId").equals(videoId)) && !(user_json != null && user_json.optString("userId").equals(userId))) {
                                    continue;
                                }
                                JSONObject status_json = pageData_json.optJSONObject("relation");
                                // Entries without a relation object are skipped; the up/down
                                // action also needs the video object, because it edits its counts.
                                if (status_json == null || (3 == actionType && video_json == null)) {
                                    continue;
                                }

                                switch (actionType) {
                                    case 1:
                                        // Empty or -1 values leave favorite unchanged.
                                        if (!TextUtils.isEmpty(value) && !"-1".equals(value)) {
                                            //like it
                                            status_json.put("favorite", value);
                                        }
                                        break;
                                    case 2:
                                        if (!TextUtils.isEmpty(value) && !"-1".equals(value)) {
                                            //focus on somebody
                                            status_json.put("follow", value);
                                        }
                                        break;
                                    case 3: {
                                        //up and down
                                        if (!TextUtils.isEmpty(value)) {
                                            // optString gives an empty string when a count is
                                            // missing. Integer.valueOf then throws
                                            // NumberFormatException, which the catch turns into
                                            // skipping this row.
                                            String up = video_json.optString("upNum");
                                            String down = video_json.optString("downNum");
                                            // Value 1 sets updown to 1 and adds one to upNum, so
                                            // 12 becomes 13. -1 resets updown to 0 and subtracts
                                            // one. 2 and -2 do the same for downNum, with updown 2
                                            // and 0. Other values change nothing.
                                            if ("1".equals(value)) {
                                                //顶
                                                status_json.put("updown", "1");
                                                video_json.put("upNum", String.valueOf(Integer.valueOf(up) + 1));
                                            } else if ("-1".equals(value)) {
                                                //取消顶
                                                status_json.put("updown", "0");
                                                video_json.put("upNum", String.valueOf(Integer.valueOf(up) - 1));
                                            } else if ("2".equals(value)) {
                                                //踩
                                                status_json.put("updown", "2");
                                                video_json.put("downNum", String.valueOf(Integer.valueOf(down) + 1));
                                            } else if ("-2".equals(value)) {
                                                //取消踩
                                                status_json.put("updown", "0");
                                                video_json.put("downNum", String.valueOf(Integer.valueOf(down) - 1));
                                            }
                                        }
                                    }
                                    break;
                                }
                                // The break is reached only by an entry that passed the match and
                                // relation checks, so for actions other than 2 at most one entry
                                // per row is edited.
                                if (2 != actionType) {
                                    //如果是关注他人需要全遍历，其他情况之需搜到自己需要的节点即可不需要遍历
                                    if(Logger2.isLogEnabled()){
                                        Logger2.debug("HotSpotModel", "Bing go，match result，so we can break current page " + index);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // Writes the serialised JSON back even if no entry changed, so every matched
                    // row is updated once per call.
                    item.setJsonData(object.toString());
                    item.update();
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    if(Logger2.isLogEnabled()){
                        Logger2.debug("HotSpotModel", "JSONException e = " + e.getMessage());
                    }
                }

            }
        } else {
            if(Logger2.isLogEnabled()){
                Logger2.debug("HotSpotModel", "oh，my god there is no match result ！！！");
            }
        }
    }

    public static void recordHotSpot(String videoId, String userId, boolean isFollow) {
        HotSpotModel model = new HotSpotModel();
        // The new row's jsonData is set to userId and its videoId to videoId; a reused row gets
        // the same two values below.
        model.setJsonData(userId);
        model.setVideoId(videoId);
        if (isFollow) {
            model.setActionType(2);
        }else {
            model.setActionType(1);
        }

        //check this cate is existed or not ,others set cache index add one
        List<HotSpotModel> categoryModels = com.raizlabs.android.dbflow.sql.language.SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])
                .from(HotSpotModel.class)
                .where(((com.raizlabs.android.dbflow.sql.language.property.Property) CateCacheProperties.cateIdColumn).eq((Object) videoId))
                .orderBy(CateCacheProperties.cacheIndexColumn, true).queryList();
        // Rows are those whose CateCacheProperties.cateIdColumn equals videoId, ordered ascending
        // by CateCacheProperties.cacheIndexColumn. On a follow, every row's hotCount goes up by
        // one and the first row is overwritten with hotCount 1. With no rows, the new model is
        // added at 1.
        if (isFollow) {
            for (HotSpotModel item : categoryModels) {
                item.hotCount++;
            }
            if (categoryModels.size() < 1) { //第一个
                model.setHotCount(1);
                categoryModels.add(model);
            } else {
                HotSpotModel followDataModel = categoryModels.get(0);
                followDataModel.setVideoId(videoId);
                followDataModel.setJsonData(userId);
                followDataModel.setHotCount(1);
            }
        } else {
            // Without a follow, the new model is added at 1 only when no row matched; otherwise
            // the existing rows are written back unchanged.
            if (categoryModels.size() < 1) {
                model.setHotCount(categoryModels.size() + 1);
                categoryModels.add(model);
            }
        }

        // Descending hotCount, so the transaction receives the highest counter first.
        Collections.sort(categoryModels, new Comparator<HotSpotModel>() {
            @Override
            public int compare(HotSpotModel lhs, HotSpotModel rhs) {
                return rhs.hotCount - lhs.hotCount;
            }

        });
        FlowManager.getDatabase(AppDatabase.class)
                .beginTransactionAsync(new ProcessModelTransaction
                        .Builder(
                        new ProcessModelTransaction.ProcessModel<HotSpotModel>() {// 事务成功与挫败不做任何处理
                            @Override
                            public void processModel(HotSpotModel mode) {
                                if (mode.getRowId() > 0) {
                                    mode.update();
                                } else {
                                    mode.save();
                                }
                            }
                        })
                        .addAll(categoryModels)
                        .build())
                .build().execute();
    }

    /**
     * Keeps up to five pages of a category, read back from cacheIndex 1 upwards. A refresh puts its
     * page at 1 and moves the others one down, reusing the last row when five are kept; a later page
     * is appended only while fewer than five are kept.
     */
    public static void saveCategoryData(String cateId, String data, boolean isRefresh) {
        // Rows for cateId, ordered ascending by HotSpotModelProperties.cacheIndexProperty; the new
        // page's videoId field holds cateId.
        List<HotSpotModel> categoryModels = com.raizlabs.android.dbflow.sql.language.SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])
                .from(HotSpotModel.class)
                .where(((com.raizlabs.android.dbflow.sql.language.property.Property) HotSpotModelProperties.cateIdProperty).eq((Object) cateId))
                .orderBy(HotSpotModelProperties.cacheIndexProperty, true).queryList();
        HotSpotModel model = new HotSpotModel();
        model.setVideoId(cateId);
        model.setJsonData(data);
        if (isRefresh) {
            for (HotSpotModel item : categoryModels) {
                item.hotCount++;
            }
            if (categoryModels.size() < 5) {
                model.setHotCount(1);
                categoryModels.add(model);
            } else {
                // With five or more rows, position 4 takes the new data. For five rows with
                // counters 1 to 5 in query order, the increment gives 2 to 6, then that fifth row
                // is reset to 1, ending at 2, 3, 4, 5, 1.
                categoryModels.get(4).setJsonData(data);
                categoryModels.get(4).setHotCount(1);
            }
        } else if (categoryModels.size() < 5) {
            // A later page is appended at size + 1, for example 4 when three rows exist. With five
            // or more rows it is dropped, though the rows are still rewritten below.
            model.setHotCount(categoryModels.size() + 1);
            categoryModels.add(model);
        }
        // Writes each row synchronously on the calling thread, in list order, without a
        // transaction.
        for (HotSpotModel item : categoryModels) {
            if (item.getRowId() > 0) {
                item.update();
            } else {
                item.save();
            }
        }
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int id) {
        this.rowId = id;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String data) {
        this.jsonData = data;
    }


    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setHotCount(int cnt) {
        this.hotCount = cnt;
    }

    public int getHotCount() {
        return hotCount;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

}
