/*
 * Plain record for one SearchModel row: searchId carries the auto-assigned _id and keyWord the
 * unique keyWord text column, as the adapter maps them.
 */
package com.mirovex.v1.cache.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SearchModel extends BaseModel {

    private int searchId;

    private String keyWord;

    public String getKeyWord() {
        return keyWord;
    }

    public void setSearchId(int searchId) {
        this.searchId = searchId;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public int getSearchId() {
        return searchId;
    }
}
