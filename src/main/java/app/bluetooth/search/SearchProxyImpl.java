/*
 * Keeps at most one search task running, reached through a proxy made by ProxyFactory whose
 * interceptor is this same object. invoke posts each proxied call as a PendingInvocation message
 * to a main-looper Handler, and handleMessage executes it when that looper gets to it.
 * pendingRequest holds the running task: a new start cancels it first, and the callback wrapper
 * clears it when the task reports canceled or stopped.
 */
package app.bluetooth.search;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.bluetooth.response.SearchResponse;
import app.bluetooth.state.BluetoothState;
import app.proxy.InvocationInterceptor;
import app.proxy.PendingInvocation;
import app.proxy.ProxyFactory;

import com.inuker.bluetooth.library.search.SearchResult;

import java.lang.reflect.Method;

public class SearchProxyImpl implements SearchProxy, InvocationInterceptor, Handler.Callback {

    public static SearchProxy instance;
    public Handler handler = new Handler(Looper.getMainLooper(), this);
    public SearchTask pendingRequest;

    /**
     * Double-checked lazy creation; callers receive the proxy, not the SearchProxyImpl itself, so
     * their calls go through invoke.
     */
    public static SearchProxy getInstance() {
        if (instance == null) {
            synchronized (SearchProxyImpl.class) {
                if (instance == null) {
                    SearchProxyImpl impl = new SearchProxyImpl();
                    instance = (SearchProxy) ProxyFactory.newProxy(
                            impl,
                            SearchProxy.class,
                            impl);
                }
            }
        }

        return instance;
    }

    @Override
    public void startSearch(SearchTask request, SearchResponse callback) {
        request.setResponse(new SearchCallbackWrapper(callback));
        if (!BluetoothState.isBluetoothEnabled()) {
            // With Bluetooth off, the task is canceled without being started and no task is
            // recorded.
            request.cancel();
        } else {
            // Cancels any running task and nulls pendingRequest so the new task can be recorded
            // and started.
            stopSearch();

            if (pendingRequest == null) {
                pendingRequest = request;
                request.start();
            }
        }
    }

    @Override
    public void stopSearch() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        PendingInvocation.execute(msg.obj);
        return true;
    }

    // 代理调用统一转发到主线程执行
    @Override
    public boolean invoke(Object proxy, Method method, Object[] args) {
        handler.obtainMessage(0, new PendingInvocation(proxy, method, args)).sendToTarget();
        return true;
    }

    /**
     * Passes every event on to the caller's callback, and after cancel or stop clears
     * pendingRequest so it no longer refers to a finished task.
     */
    public class SearchCallbackWrapper implements SearchResponse {

        public SearchResponse delegate;

        public SearchCallbackWrapper(SearchResponse callback) {
            delegate = callback;
        }

        @Override
        public void onCanceled() {
            delegate.onCanceled();
            pendingRequest = null;
        }

        @Override
        public void onStopped() {
            delegate.onStopped();
            pendingRequest = null;
        }

        @Override
        public void onStarted() {
            delegate.onStarted();
        }

        @Override
        public void onDevice(SearchResult device) {
            delegate.onDevice(device);
        }
    }
}
