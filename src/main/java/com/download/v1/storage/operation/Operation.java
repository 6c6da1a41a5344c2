/*
 * Base for one unit of work: a worker calls runTask, whose execute fills what and obj, and the
 * callback receives them once. deliverResult and deliverCancel both clear the callback, so
 * whichever runs first wins; cancel reports what -1 with a null obj.
 */
package com.download.v1.storage.operation;

public abstract class Operation {
	protected int what;
	protected Object obj;
    private OperationCallback callback;
    
    public static interface OperationCallback {
        void onResult(int what, Object obj);
    }

    public Operation(OperationCallback callBack) {
        this.callback = callBack;
    }
    
    protected abstract void execute();

    public void runTask() {
    	 this.execute();
    }
	
	public synchronized void deliverResult() {
		if(callback != null) {
			callback.onResult(what, obj);
			callback = null;
		}
	}

	public synchronized void deliverCancel() {
		if(callback != null) {
			callback.onResult(-1, null);
			callback = null;
		}
	}
}
