/*
 * Plain record for one StatisticsDeliverModel row, with deliverId holding the auto-assigned _id,
 * data a nullable text payload and type an integer column.
 */
package com.mirovex.v1.cache.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class StatisticsDeliverModel extends BaseModel {

    private int deliverId;

    private String data;

    private int type;

    public int getDeliverId() {
        return deliverId;
    }

    public void setDeliverId(int deliverId) {
        this.deliverId = deliverId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
