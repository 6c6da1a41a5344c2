package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Stand-in for DBFlow's BaseModel (DBFlow is not served): a row that stores itself through its
 * table's adapter.
 */
public class BaseModel implements Model {

    public void save() {
        FlowManager.getModelAdapter(getClass()).save(this);
    }

    public void delete() {
        FlowManager.getModelAdapter(getClass()).delete(this);
    }

    public void update() {
        FlowManager.getModelAdapter(getClass()).update(this);
    }
}
