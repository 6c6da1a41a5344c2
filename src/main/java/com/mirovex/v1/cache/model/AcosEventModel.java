/*
 * DBFlow row holding one event's JSON text; rowId mirrors the table's autoincrement _id and stays
 * 0 until a key is assigned.
 */
package com.mirovex.v1.cache.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class AcosEventModel extends BaseModel {

    public String eventJson;

    private int rowId;

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowid) {
        this.rowId = rowid;
    }
}
