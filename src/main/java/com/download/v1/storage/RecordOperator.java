/*
 * Batch storage contract used by the load, insert, update and delete tasks;
 * DownloadRecordOperator's int results count beans that failed.
 */
package com.download.v1.storage;

import com.download.v1.bean.DownloadObject;

import java.util.List;

public interface RecordOperator {
    void deleteAll(List<DownloadObject> downloads);

    List<DownloadObject> loadAll();

    int updateAll(List<DownloadObject> downloads);

    int insertAll(List<DownloadObject> downloads);
}
