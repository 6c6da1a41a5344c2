package com.download.v1.engine;

/**
 * State of a download record, stored by ordinal: the order below is fixed, new constants go at
 * the end. Listed in the order of their status codes -1, 0, 1, 2, 3, 4, 5, 7, 8, 9, 10.
 */
public enum DownloadStatus {
    WAITING, DEFAULT, DOWNLOADING, FINISHED, FAILED, STARTING, PAUSING,
    PAUSING_NO_NETWORK, PAUSING_NO_WIFI, PAUSING_SDFULL, PAUSING_SDREMOVE
}
