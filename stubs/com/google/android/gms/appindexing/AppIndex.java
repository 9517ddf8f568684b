// Stand-in for Google App Indexing's AppIndex entry point.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api<Void> API = new Api<>();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
