// Stand-in for Google App Indexing's AppIndexApi: a client never connects without Play services, so no view reaches the index.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    public void start(GoogleApiClient apiClient, Action action) {
    }

    public void end(GoogleApiClient apiClient, Action action) {
    }
}
