/*
 * Counts overlapping loads so that registered callbacks hear one start when the count leaves zero
 * and one finish when it returns to zero. Subclasses bracket each request with loadStarted and
 * loadFinished.
 */
package com.evlanix.android.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseDataManager<T> implements DataLoadingSubject {
    private final AtomicInteger loadingCount = new AtomicInteger(0);
    private final List<DataLoadingCallbacks> loadingCallbacks = new ArrayList<>();

    public BaseDataManager(Context context) {
    }

    @Override
    public boolean isDataLoading() {
        return loadingCount.get() > 0;
    }

    @Override
    public void registerCallback(DataLoadingCallbacks callbacks) {
        loadingCallbacks.add(callbacks);
    }

    protected void loadStarted() {
        // getAndIncrement returns the old value, so only the load that starts from zero notifies.
        if (loadingCount.getAndIncrement() == 0) {
            for (DataLoadingCallbacks callbacks : loadingCallbacks) {
                callbacks.dataStartedLoading();
            }
        }
    }

    protected void loadFinished(boolean success, int code) {
        // Only the finish that brings the count to zero or below notifies, passing that call's own
        // success and code. With two loads running, the first finish leaves 1 and stays silent. A
        // negative count is reset to 0.
        if (loadingCount.decrementAndGet() <= 0) {
            loadingCount.set(0);
            for (DataLoadingCallbacks callbacks : loadingCallbacks) {
                callbacks.dataFinishedLoading(success, code);
            }
        }
    }
}
