/*
 * Stand-in for the Naver IAP SDK, which no registry serves: holds the work posted before the IAP service is
 * bound, runs it on execute(), and holds again after stop().
 */
package com.nhn.android.appstore.iap.util;

import java.util.ArrayList;
import java.util.List;

public final class ExecuteDelegator {

    public interface ExecuteCallback {
        void callback();
    }

    private static final ExecuteDelegator INSTANCE = new ExecuteDelegator();

    private final List<ExecuteCallback> waiting = new ArrayList<>();
    private boolean executing;

    public static ExecuteDelegator getInstance() {
        return INSTANCE;
    }

    public void post(ExecuteCallback callback) {
        synchronized (this) {
            if (!executing) {
                waiting.add(callback);
                return;
            }
        }
        callback.callback();
    }

    public void execute() {
        List<ExecuteCallback> ready;
        synchronized (this) {
            executing = true;
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (ExecuteCallback callback : ready) {
            callback.callback();
        }
    }

    public synchronized void stop() {
        executing = false;
    }
}
