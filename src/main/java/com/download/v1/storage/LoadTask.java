/*
 * Background operation that asks the record operator for every stored download and places the
 * returned list in the inherited obj field.
 */
package com.download.v1.storage;

import com.download.v1.bean.DownloadObject;
import com.download.v1.storage.operation.Operation;

import java.util.List;

public class LoadTask extends Operation {
    private RecordOperator callback;

    public LoadTask(RecordOperator callback, OperationCallback operationCallback) {
        super(operationCallback);
        this.callback = callback;
    }

    @Override
    protected void execute() {
        List<DownloadObject> downloads = callback.loadAll();
        obj = downloads;
    }
}
