package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Stand-in for DBFlow's BaseModel (DBFlow is not served): a row that stores itself through its
 * table's adapter.
 */
public class BaseModel implements e {

    /** save() */
    public void m() {
        FlowManager.getModelAdapter(getClass()).save(this);
    }

    /** delete() */
    public void n() {
        FlowManager.getModelAdapter(getClass()).delete(this);
    }

    /** update() */
    public void o() {
        FlowManager.getModelAdapter(getClass()).update(this);
    }
}
