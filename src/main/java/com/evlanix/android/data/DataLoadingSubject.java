/*
 * Lets a data source report whether it is loading and notify registered start and finish
 * callbacks.
 */
package com.evlanix.android.data;

public interface DataLoadingSubject {

    boolean isDataLoading();

    void registerCallback(DataLoadingCallbacks callbacks);

    interface DataLoadingCallbacks {
        void dataStartedLoading();

        void dataFinishedLoading(boolean success, int code);
    }
}
