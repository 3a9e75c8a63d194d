/*
 * Routes event values either to the thread that created the object or to the main thread, through
 * two Handlers that both call back into handleMessage. postWorkerEvent and postMainEvent wrap the
 * varargs array as the message object. handleMessage unwraps it and dispatches by message code to
 * onWorkerEvent or onMainEvent. When the object is built on the main thread, both handlers share
 * the main looper.
 */
package ble.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class HandlerCallback implements Handler.Callback {

    public Handler workerHandler;
    public Handler mainHandler;

    public abstract void onWorkerEvent(Object... values);

    public abstract void onMainEvent(Object... values);

    public static final int MSG_WORKER = 1;
    public static final int MSG_MAIN = 2;

    public HandlerCallback() {
        // A Handler needs a Looper, so construction fails on a thread that has none.
        if (Looper.myLooper() == null) {
            throw new IllegalStateException();
        }
        this.workerHandler = new Handler(Looper.myLooper(), this);
        this.mainHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only the post methods here send arrays, so a message carrying another object type would
        // fail this cast.
        Object[] objs = (Object[]) msg.obj;
        switch (msg.what) {
            case MSG_WORKER:
                onWorkerEvent(objs);
                break;
            case MSG_MAIN:
                onMainEvent(objs);
                break;
        }
        // Returns true even for unknown codes, so the Handler's own handleMessage never runs for
        // these messages.
        return true;
    }

    public final void postMainEvent(Object... values) {
        mainHandler.obtainMessage(MSG_MAIN, values).sendToTarget();
    }

    public final void postWorkerEvent(Object... values) {
        workerHandler.obtainMessage(MSG_WORKER, values).sendToTarget();
    }
}
