/*
 * Keeps cached category feed text per cateId in rows whose hits value, stored through
 * cacheIndexColumn, acts as a slot number: slots 1 to 5 form a lower group and 6 to 10 an upper
 * group. updateTopList places new text in the upper group. rebalanceCategories moves upper rows
 * down into the lower group and deletes the upper rows left empty. applyUserAction edits the
 * cached JSON in place after a user acts on a video or user. The slot writes are queued as
 * asynchronous DBFlow transactions, so those methods return before the rows are stored, while
 * applyUserAction updates each row synchronously.
 */
package com.mirovex.v1.cache.model;

import android.os.Build;
import android.text.TextUtils;

import com.mirovex.v1.database.AppDatabase;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction;
import com.briledex.v1.log.Logger2;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexCategoryModel extends BaseModel {

    /**
     * Primary key. A value of 0 marks a model not yet stored, and the save-or-update branches
     * below depend on that.
     */
    private int rowId;

    private String    cateId;
    private String    cateData;
    /**
     * Slot number persisted in cacheIndexColumn; the group queries filter on it and the
     * comparators read it directly.
     */
    private int       hits;

    public void setHits(int hits) {
        this.hits = hits;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getRowId() {
        return rowId;
    }

    public int getHits() {
        return hits;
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



    /**
     * Records new feed text for cateId in the upper group. On a click, every existing upper row
     * moves up one slot and the new text takes slot 6. With five rows at 6..10, they become 7..11,
     * and the row now at 11 (list index 4) is overwritten in place, keeping its _id, so the group
     * ends at 6..10 again. With fewer than five rows, a new row is added at 6. Without a click
     * nothing moves, and the text is appended above the current rows only while fewer than five
     * exist.
     */
    public static void updateTopList(String cateId, String newCateData, boolean isClick) {
        IndexCategoryModel currentNewModel = new IndexCategoryModel();
        // This model is stored only when the group has fewer than five rows; otherwise the text
        // goes into an existing row.
        currentNewModel.setCateData(newCateData);
        currentNewModel.setCateId(cateId);
        // Only rows of this cateId in slots 6 to 10 are loaded. Ascending slot order makes index 4
        // the highest slot when five rows are found.
        List<IndexCategoryModel> modelList =  com.raizlabs.android.dbflow.sql.language.SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]).from(IndexCategoryModel.class)
                .where(((com.raizlabs.android.dbflow.sql.language.property.Property) CateCacheProperties.cateIdColumn).eq((Object) cateId), CateCacheProperties.cacheIndexColumn.greaterThanOrEq(6), CateCacheProperties.cacheIndexColumn.lessThanOrEq(10))
                .orderBy(CateCacheProperties.cacheIndexColumn, true).queryList();
        if (isClick) {
            for (IndexCategoryModel model : modelList) {
                // Changes the loaded objects only; the transaction below persists them.
                model.hits ++;
            }
            if (modelList.size() < 5) {
                currentNewModel.setHits(6);
                modelList.add(currentNewModel);
            }else{
                IndexCategoryModel tmp = modelList.get(4);
                tmp.setCateId(cateId);
                tmp.setCateData(newCateData);
                tmp.setHits(6);
            }
        }else{
            if(modelList.size() < 5){
                // Next slot above the existing rows: with three rows at 6, 7 and 8, the new text
                // gets 3 + 5 + 1 = 9.
                currentNewModel.setHits(modelList.size() + 5  + 1);
                modelList.add(currentNewModel);
            }
        }

        // Orders the list the transaction walks from the highest slot down.
        Collections.sort(modelList, new Comparator<IndexCategoryModel>() {
            @Override
            public int compare(IndexCategoryModel o1, IndexCategoryModel o2) {
                return o2.hits - o1.hits;
            }
        });


        // Rows read from the table carry a positive _id and go through update(). Newly built
        // models still have rowId 0 and go through save().
        FlowManager.getDatabase(AppDatabase.class).beginTransactionAsync(
                new ProcessModelTransaction.Builder<>(new ProcessModelTransaction.ProcessModel<IndexCategoryModel>() {
                    @Override
                    public void processModel(IndexCategoryModel result) {
                        if (result.getRowId() > 0) {
                            result.update();
                        } else {
                            result.save();
                        }
                    }
                }).addAll(modelList).build())
                .build().execute();

    }


    /**
     * Finds every cached row whose cateData contains the quoted videoId, or the quoted userId when
     * videoId is empty, and rewrites that row's JSON to reflect the user's action. Each matching
     * row is parsed, its data.videos array (with data.ads for insert positions) and
     * data.moment.momentInfo array are edited, and the row is updated synchronously.
     */
    public static void applyUserAction(String videoId, String userId, int actionType, String result) {
        if (Logger2.isEnabled()) {
            Logger2.log("IndexCategoryModel", "videoId = " + videoId + " ,userId = " + userId + " ,actionType = " + actionType + " ,actionValue = " + result);
        }

        String condition = null;

        if (!TextUtils.isEmpty(videoId)) {
            // For videoId v7 this gives %"videoId":"v7"%, which matches the pair anywhere in the
            // text only when it is written with no spaces. videoId wins when both ids are given.
            condition = "%\"videoId\":\"$\"%".replace("$", videoId);
        } else if (!TextUtils.isEmpty(userId)) {
            condition = "%\"userId\":\"$\"%".replace("$", userId);
        }
        // Only cateData is searched, so rows of any cateId and any slot can match.
        List<IndexCategoryModel> categoryModels = com.raizlabs.android.dbflow.sql.language.SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]).from(IndexCategoryModel.class)
                .where(new com.raizlabs.android.dbflow.sql.language.SQLCondition[]{((com.raizlabs.android.dbflow.sql.language.property.Property) CateCacheProperties.cateDataColumn).like(condition)}).queryList();

        if (!categoryModels.isEmpty()) {
            if (Logger2.isEnabled()) {
                Logger2.log("IndexCategoryModel", "categoryModels.size() = " + categoryModels.size());
            }
            for (IndexCategoryModel model : categoryModels) {
                String cateDataNew = model.getCateData();
                // A row that fails to parse is logged and left unchanged, and the loop continues
                // with the next row.
                try {
                    JSONObject jsonObject = new JSONObject(cateDataNew);
                    JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                    if (dataJsonObject != null) {
                        JSONArray videosArray = dataJsonObject.optJSONArray("videos");
                        JSONArray adsArray = dataJsonObject.optJSONArray("ads");
                        // Videos are passed with the ads array so a removal can shift ad insert
                        // positions. Moments pass null, so removing a moment shifts nothing.
                        applyActionToJsonItems(videosArray, adsArray, videoId, userId, actionType, result);

                        JSONObject momentJsonObject = dataJsonObject.optJSONObject("moment");
                        if (momentJsonObject != null) {
                            JSONArray momentsArray = momentJsonObject.optJSONArray("momentInfo");
                            applyActionToJsonItems(momentsArray, null, videoId, userId, actionType, result);
                        }
                    }
                    // The row is re-serialised and written even when no item matched or the data
                    // object was absent.
                    model.setCateData(jsonObject.toString());
                    //覆盖原来的数据
                    model.update();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (Logger2.isEnabled()) {
                        Logger2.log("IndexCategoryModel", "JSONException e = " + e.getMessage());
                    }
                }
            }
        } else {
            if (Logger2.isEnabled()) {
                Logger2.log("IndexCategoryModel", "oh，my god there is no match result ！！！");
            }
        }
    }


    /**
     * An item matches when video.videoId equals videoId or user.userId equals userId. optString
     * returns "" for a missing key, so an empty id matches items lacking that key, and a null id
     * never matches. Any JSONException, or a count that is not a number, ends the scan silently,
     * and edits already made stay in the array.
     */
    private static void applyActionToJsonItems(JSONArray dataArray, JSONArray adsArray, String videoId, String userId, int actionType, String result) {
        try {
            if (dataArray != null && dataArray.length() > 0) {

                // After any match other than a follow (actionType 2) the scan stops, so a removal
                // at i never has to revisit the item that slides into i. Follows keep scanning so
                // every item of that user is updated.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.optJSONObject(i);

                    if (item != null) {
                        JSONObject videoJsonObject = item.optJSONObject("video");
                        JSONObject userJsonObject = item.optJSONObject("user");

                        if ((videoJsonObject != null && videoJsonObject.optString("videoId").equals(videoId))
                                || (userJsonObject != null && userJsonObject.optString("userId").equals(userId))) {
                            //处理对应的节点
                            JSONObject relationObject = item.optJSONObject("relation");
                            // An unknown actionType changes nothing but still ends the scan at the
                            // first match.
                            switch (actionType) {
                                case 1: // favorite
                                    // An empty result or "-1" leaves favorite unchanged; any other
                                    // string is stored as it is.
                                    if (!TextUtils.isEmpty(result) && !"-1".equals(result) && relationObject != null) {
                                        relationObject.put("favorite", result);
                                    }
                                    break;
                                case 3: // up / down
                                    // Counts are held as strings. With upNum "12", result "1" sets
                                    // updown "1" and upNum "13", and "-1" sets updown "0" and
                                    // upNum "11". "2" and "-2" do the same to downNum, with updown
                                    // "2" and "0". Any other result changes nothing.
                                    if (!TextUtils.isEmpty(result) && videoJsonObject != null && relationObject != null) {
                                        String upNum = videoJsonObject.optString("upNum");
                                        String downNum = videoJsonObject.optString("downNum");

                                        if ("1".equals(result)) {
                                            //点赞操作
                                            relationObject.put("updown", "1");
                                            videoJsonObject.put("upNum", String.valueOf(Integer.valueOf(upNum).intValue() + 1));
                                        } else if ("-1".equals(result)) {
                                            //取消点赞
                                            relationObject.put("updown", "0");
                                            videoJsonObject.put("upNum", String.valueOf(Integer.valueOf(upNum).intValue() - 1));
                                        } else if ("2".equals(result)) {
                                            //踩的操作
                                            relationObject.put("updown", "2");
                                            videoJsonObject.put("downNum", String.valueOf(Integer.valueOf(downNum).intValue() + 1));
                                        } else if ("-2".equals(result)) {
                                            //取消踩
                                            relationObject.put("updown", "0");
                                            videoJsonObject.put("downNum", String.valueOf(Integer.valueOf(downNum).intValue() - 1));
                                        }

                                    }
                                    break;
                                case 4: // remove item
                                    //删除item
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上支持此方法
                                        dataArray.remove(i);//删除
                                        if (Logger2.isEnabled()) {
                                            Logger2.log("IndexCategoryModel", "array.remove()");
                                        }
                                    } else {
                                        //兼容4.4以下
                                        if (Logger2.isEnabled()) {
                                            Logger2.log("IndexCategoryModel", "jsonArrayRemove");
                                        }
                                        try {
                                            removeArrayItemReflectively(i, dataArray);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (adsArray != null && adsArray.length() > 0) {
                                        for (int j = 0; j < adsArray.length(); j++) {
                                            JSONObject adsItem = adsArray.optJSONObject(j);
                                            if (adsItem != null) {
                                                //处理adsArray，更新所有 广告的插入位置（比当前item大的）
                                                int insertPos = adsItem.optInt("insertPos");
                                                if (Logger2.isEnabled()) {
                                                    Logger2.log("IndexCategoryModel", "insertPos = " + insertPos + " ,i = " + i);
                                                }
                                                //更新插入的位置
                                                if (insertPos > i) {
                                                    adsItem.put("insertPos", --insertPos);
                                                }

                                            }
                                        }
                                    }
                                    break;
                                case 2: // follow
                                    // An empty result or "-1" leaves follow unchanged.
                                    if (!TextUtils.isEmpty(result) && !"-1".equals(result) && relationObject != null) {
                                        //user的follow字段
                                        relationObject.put("follow", result);
                                    }
                                    break;
                                case 5: // comment
                                    //当前视频的评论增加
                                    if (videoJsonObject != null) {
                                        // commentNum "7" becomes "8"; a missing count makes
                                        // Integer.valueOf throw, which ends the scan.
                                        videoJsonObject.put("commentNum", String.valueOf(Integer.valueOf(videoJsonObject.optString("commentNum")).intValue() + 1));
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (2 != actionType) {
                                //除了关注的请求，其他请求都会在当前页匹配，所以break，匹配结束
                                if (Logger2.isEnabled()) {
                                    Logger2.log("IndexCategoryModel", "Bing go，match result，so we can break current page " + i);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException | NumberFormatException e) {
        }
    }

    /**
     * JSONArray中的values属性，其实是ArrayList<Object>类型的
     * 该方法会通过反射，去获取对应的values属性，并remove指定的position对象
     *
     * @param index 需要删除的position
     * @param array 需要删除item的array
     */
    private static void removeArrayItemReflectively(int index, JSONArray array) throws Exception {
        // Negative and out-of-range indexes leave the array unchanged. Reflection failures, such
        // as a missing field, propagate to the caller.
        if (index < 0) return;
        Field values = JSONArray.class.getDeclaredField("values");
        values.setAccessible(true);
        List<Object> list = (List<Object>) values.get(array);
        if (index < list.size()) {
            list.remove(index);
        }
    }


    /**
     * Moves upper-group rows of the given id into the lowest slots and pushes lower-group entries
     * up to make room. Nothing is written when no upper row has non-empty cateData. For example,
     * with lower rows at 1..5 and two upper rows holding data: lower indexes 0..2 go to 3, 4 and
     * 5; the first two upper rows take 1 and 2; lower indexes 3 and 4 are emptied and go to 9 and
     * 10; and emptied upper rows are then deleted.
     */
    public static void rebalanceCategories(String videoId) {
        List<IndexCategoryModel> bigList =  com.raizlabs.android.dbflow.sql.language.SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]).from(IndexCategoryModel.class)
                .where(((com.raizlabs.android.dbflow.sql.language.property.Property) CateCacheProperties.cateIdColumn).eq((Object) videoId), CateCacheProperties.cacheIndexColumn.greaterThanOrEq(6), CateCacheProperties.cacheIndexColumn.lessThanOrEq(10))
                .orderBy(CateCacheProperties.cacheIndexColumn, true).queryList();

        List<IndexCategoryModel> smallList =  com.raizlabs.android.dbflow.sql.language.SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]).from(IndexCategoryModel.class)
                .where(((com.raizlabs.android.dbflow.sql.language.property.Property) CateCacheProperties.cateIdColumn).eq((Object) videoId), CateCacheProperties.cacheIndexColumn.greaterThanOrEq(1), CateCacheProperties.cacheIndexColumn.lessThanOrEq(5))
                .orderBy(CateCacheProperties.cacheIndexColumn, true).queryList();

        // Only the count of upper rows with data is used below, not which rows those are.
        int hasDataSize = 0;
        for (IndexCategoryModel model : bigList) {
            if (!TextUtils.isEmpty(model.getCateData())) {
                hasDataSize ++;
            }
        }
        int currentSmallSize = smallList.size();

        // Pads the lower group to five entries with empty placeholders numbered after the existing
        // rows: with three rows, the new ones get 4 and 5. The placeholders are stored only if the
        // branch below runs.
        if (currentSmallSize < 5) {
            for (int i = 0; i < 5 - currentSmallSize; i ++) {
                IndexCategoryModel model = new IndexCategoryModel();
                model.setCateData("");
                model.setCateId(videoId);
                model.setHits(currentSmallSize + i + 1);
                smallList.add(model);
            }
        }


        if (hasDataSize != 0) {
            for (int i = 0; i < 5 - hasDataSize; i ++) {
                if (i < smallList.size()) {
                    IndexCategoryModel model = smallList.get(i);
                    // The first 5 - hasDataSize lower entries move up by hasDataSize, which frees
                    // slots 1 to hasDataSize.
                    model.setHits(model.getHits() + hasDataSize);
                }
            }
            //需要替换的
            for (int i = 0; i < hasDataSize; i ++) {
                // The first hasDataSize upper rows, by ascending slot, take slots 1, 2 and so on.
                // They keep their cateData and _id, so update() rewrites them in place.
                bigList.get(i).setHits(i + 1);
                if (i < smallList.size()) {
                    // The last hasDataSize lower entries, from index 5 - hasDataSize on, lose
                    // their data and move up by 5 into the upper range, for example from slot 4 to
                    // 9.
                    IndexCategoryModel model = smallList.get(5 - hasDataSize + i);
                    model.setCateData("");
                    model.setHits(model.getHits() + 5);
                }
            }

            // Both lists are saved from the highest slot down, as in updateTopList.
            Collections.sort(bigList, new Comparator<IndexCategoryModel>() {
                @Override
                public int compare(IndexCategoryModel o1, IndexCategoryModel o2) {
                    return o2.hits - o1.hits;
                }
            });

            Collections.sort(smallList, new Comparator<IndexCategoryModel>() {
                @Override
                public int compare(IndexCategoryModel o1, IndexCategoryModel o2) {
                    return o2.hits - o1.hits;
                }
            });

            //更新数据
            FlowManager.getDatabase(AppDatabase.class).beginTransactionAsync(
                    new ProcessModelTransaction.Builder<>(new ProcessModelTransaction.ProcessModel<IndexCategoryModel>() {
                        @Override
                        public void processModel(IndexCategoryModel result) {
                            if (result.getRowId() > 0) {
                                result.update();
                            } else {
                                result.save();
                            }
                        }
                    }).addAll(bigList).build())
                    .build().execute();

            FlowManager.getDatabase(AppDatabase.class).beginTransactionAsync(
                    new ProcessModelTransaction.Builder<>(new ProcessModelTransaction.ProcessModel<IndexCategoryModel>() {
                        @Override
                        public void processModel(IndexCategoryModel result) {
                            if (result.getRowId() > 0) {
                                result.update();
                            } else {
                                result.save();
                            }
                        }
                    }).addAll(smallList).build())
                    .build().execute();

            // Selects big-group rows left with empty cateData and passes each one to delete().
            List<IndexCategoryModel> allList =  com.raizlabs.android.dbflow.sql.language.SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0]).from(IndexCategoryModel.class)
                    .where(((com.raizlabs.android.dbflow.sql.language.property.Property) CateCacheProperties.cateIdColumn).eq((Object) videoId), ((com.raizlabs.android.dbflow.sql.language.property.Property) CateCacheProperties.cateDataColumn).eq((Object) ""), CateCacheProperties.cacheIndexColumn.greaterThanOrEq(6), CateCacheProperties.cacheIndexColumn.lessThanOrEq(10))
                    .orderBy(CateCacheProperties.cacheIndexColumn, true).queryList();
            //删除缓存
            FlowManager.getDatabase(AppDatabase.class).beginTransactionAsync(
                    new ProcessModelTransaction.Builder<>(new ProcessModelTransaction.ProcessModel<IndexCategoryModel>() {
                        @Override
                        public void processModel(IndexCategoryModel result) {
                            // Removes the row matched by its _id through the adapter's primary
                            // condition.
                            result.delete();
                        }
                    }).addAll(allList).build())
                    .build().execute();
        }
    }
}
