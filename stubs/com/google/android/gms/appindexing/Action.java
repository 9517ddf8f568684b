// Stand-in for Google App Indexing's Action: a user action on a page of the app.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public final String type;
    public final String name;
    public final Uri webUrl;
    public final Uri appUri;

    private Action(String type, String name, Uri webUrl, Uri appUri) {
        this.type = type;
        this.name = name;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String actionType, String objectName, Uri objectId, Uri objectAppUri) {
        return new Action(actionType, objectName, objectId, objectAppUri);
    }
}
