package com.download.v1.engine;

/**
 * A record the queues and engines work on, found by its key (also its id). The status is a
 * numeric code: -1 waiting, 0 ready, 1 downloading, 2 finished, 3 failed, 4 starting,
 * 5 paused by the user, 7 to 10 paused for no network, mobile network, full or removed storage.
 */
public interface DownloadTask {

    String getKey();

    String getId();

    int getStatus();

    void setStatus(int status);

    int getStatusCode();

    void setStatusCode(int statusCode);

    void setErrorCode(String errorCode);

    int getDownloadWay();

    String getDownloadFileDir();

    int getNeedDelete();

    boolean isAvailable();

    boolean isCancellable();

    boolean isResumable();

    boolean isValid();

    /** Whether the queue moves on to the next task when this one stops. */
    boolean isAutoNext();

    /** Whether the download directory has no room left for another read buffer. */
    boolean isStorageFull();

    /** Whether the service should go to the foreground while this task runs. */
    boolean needsForeground();
}
