/*
 * Wraps one OperationQueueThread created with the manager; start launches it and submit enqueues
 * an operation on it.
 */
package com.download.v1.storage;

import com.download.v1.storage.operation.Operation;
import com.download.v1.storage.operation.OperationQueueThread;

public class TaskManager {
    private OperationQueueThread runner;

    public TaskManager() {
        runner = new OperationQueueThread();
    }

    public void start() {
        runner.start();
    }

    public void submit(Operation operation) {
        runner.enqueue(operation);
    }
}
