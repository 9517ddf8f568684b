// Stand-in for Truecaller's TrueProfile: a signed profile (never produced here, as no user is verified).
package com.truecaller.android.sdk;

public class TrueProfile {

    public String payload;
    public String signature;
    public String signatureAlgorithm;
}
