/*
 * Background operation that updates a copied batch of beans through the record operator's
 * updateAll and keeps the returned count in the inherited obj field. Later changes to the caller's
 * list do not alter the batch.
 */
package com.download.v1.storage;

import com.download.v1.bean.DownloadObject;
import com.download.v1.storage.operation.Operation;

import java.util.ArrayList;
import java.util.List;

public class UpdateTask extends Operation {
    private RecordOperator callback3;
    private List<DownloadObject> downloads;

    public UpdateTask(RecordOperator cb, List<? extends DownloadObject> downloads, OperationCallback operationCallback) {
        super(operationCallback);
        this.downloads = new ArrayList<>(downloads);
        callback3 = cb;
    }

    @Override
    protected void execute() {
        if (downloads != null)
            obj = callback3.updateAll(downloads);
    }
}
