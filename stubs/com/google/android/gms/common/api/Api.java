// Stand-in for Google Play services' Api: a Play services API a client can add.
package com.google.android.gms.common.api;

public final class Api<O> {
}
