// Stand-in for Google Play services' Status: a result code, as sent in intents (e.g. the SMS retriever's).
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class Status implements Parcelable {

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the code is parcelled here; the Play services class also writes its message and
        // resolution intent.
        dest.writeInt(statusCode);
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
