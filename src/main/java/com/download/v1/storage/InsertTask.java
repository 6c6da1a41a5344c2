/*
 * Background operation that inserts a copied batch of beans through the record operator and keeps
 * insertAll's result in the inherited obj field; an empty batch leaves obj unset. A null list
 * makes the ArrayList copy throw NullPointerException.
 */
package com.download.v1.storage;

import com.download.v1.bean.DownloadObject;
import com.download.v1.storage.operation.Operation;
import com.briledex.v1.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class InsertTask extends Operation {
    private RecordOperator callback4;
    private List<DownloadObject> downloads;

    public InsertTask(RecordOperator cb, OperationCallback operationCallback, List<? extends DownloadObject> downloads) {
        super(operationCallback);
        this.downloads = new ArrayList<>(downloads);
        callback4 = cb;
    }

    @Override
    protected void execute() {
        if (!CollectionUtils.isEmpty(downloads))
            obj = callback4.insertAll(downloads);
    }
}
