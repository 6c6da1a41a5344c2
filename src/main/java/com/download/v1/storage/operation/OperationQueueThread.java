/*
 * Worker thread that runs queued Operations one at a time in FIFO order and hands each result back
 * through a static Handler. The no-argument Handler binds to the looper of the thread that loads
 * this class. That looper's thread then gets message 1 to call deliverResult and message 2 to call
 * deliverCancel.
 */
package com.download.v1.storage.operation;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

public class OperationQueueThread extends Thread {
	private Queue<Operation> queue = new LinkedList<Operation>();
	private boolean stopped = false;
	
	private final static Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
            case 1:
                ((Operation) msg.obj).deliverResult();
                break;

            case 2:
                ((Operation) msg.obj).deliverCancel();
                break;
			}
		}
	};
	
	public void enqueue(Operation operation) {
		synchronized (queue) {
			queue.offer(operation);
			queue.notify();
		}
	}

	@Override
	public void run() {
		try {
			while(!stopped) {
				Operation operation;
				synchronized (queue) {
					if(queue.isEmpty()) {
						// Waits for the notify from enqueue, then loops to check the queue again,
						// so a spurious wakeup just waits once more.
						queue.wait();
						continue;
					}
					operation = queue.poll();
				}
				
				try {
					operation.runTask();
				} catch (RuntimeException e) {
					e.printStackTrace();
					// A RuntimeException skips delivery, so that operation's callback gets no
					// result.
					continue;
				}
				// Drops any cancel still pending for this operation, so the result reaches the
				// callback instead.
				mainHandler.removeMessages(2, operation);
				mainHandler.obtainMessage(1, operation).sendToTarget();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
