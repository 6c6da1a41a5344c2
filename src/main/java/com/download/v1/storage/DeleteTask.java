/*
 * Background operation that deletes a batch of downloads through the record operator's deleteAll;
 * the constructor copies the caller's list, so later edits to it do not change the batch.
 */
package com.download.v1.storage;

import com.download.v1.bean.DownloadObject;
import com.download.v1.storage.operation.Operation;

import java.util.ArrayList;
import java.util.List;

public class DeleteTask extends Operation {
    private RecordOperator callback2;
    List<DownloadObject> downloads;

    public DeleteTask(RecordOperator callback, List<? extends DownloadObject> downloads, OperationCallback operationCallback) {
        super(operationCallback);
        this.downloads = new ArrayList<>(downloads);
        callback2 = callback;
    }

    @Override
    protected void execute() {
        callback2.deleteAll(downloads);
    }
}
