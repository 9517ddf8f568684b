/*
 * Derives a short hash string for each signing certificate of the running package. The package
 * name and the signature's character form are joined by a space, hashed with SHA-256, cut to 9
 * bytes and Base64-encoded down to 11 characters. getAppSignatures reads the signatures through
 * the wrapped context's PackageManager and collects one string per signature that hashes without
 * error.
 */
package com.evlanix.android.loginV2;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helper class that computes the app hash of the current package from its signatures.
 */
public class AppSignatureHelper extends ContextWrapper {
    public static final String TAG = AppSignatureHelper.class.getSimpleName();

    private static final String HASH_TYPE = "SHA-256";
    /**
     * 9 bytes is a whole number of 3-byte Base64 groups, so they encode to exactly 12 characters
     * with no padding.
     */
    public static final int NUM_HASHED_BYTES = 9;
    /**
     * Keeps the first 11 of those 12 characters, dropping the last one.
     */
    public static final int NUM_BASE64_CHAR = 11;

    /**
     * The context is wrapped so that getPackageName and getPackageManager below resolve against
     * it.
     */
    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * Get all the app signatures for the current package
     * @return the hashes of the package signatures
     */
    public ArrayList<String> getAppSignatures() {
        // Returned empty when the package lookup fails, or when every signature's hash comes back
        // null.
        ArrayList<String> appCodes = new ArrayList<>();

        try {
            // Get all package signatures for the current package
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            Signature[] signatures = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;

            // For each signature create a compatible hash
            for (Signature signature : signatures) {
                // hash returns null only when SHA-256 is unavailable, and that signature is then
                // skipped.
                String hash = hash(packageName, signature.toCharsString());
                if (hash != null) {
                    appCodes.add(String.format("%s", hash));
                    Log.d("Rohan", "The app codes are: " + appCodes);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Rohan", "Unable to find package to obtain hash.", e);
        }
        return appCodes;
    }

    /**
     * Returns the 11-character string, or null if the digest algorithm cannot be obtained.
     */
    private static String hash(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        String hashSignature = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_TYPE);
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignatureBytes = messageDigest.digest();

            // truncated into NUM_HASHED_BYTES
            hashSignatureBytes = Arrays.copyOfRange(hashSignatureBytes, 0, NUM_HASHED_BYTES);

            // encode into Base64
            String base64Hash = Base64.encodeToString(hashSignatureBytes, Base64.NO_PADDING | Base64.NO_WRAP);
            // Worked case: 9 bytes become 12 Base64 characters, and this substring keeps
            // characters 0 to 10.
            base64Hash = base64Hash.substring(0, NUM_BASE64_CHAR);
            hashSignature = base64Hash;
            Log.d("Rohan", String.format("pkg: %s -- hash: %s", packageName, hashSignature));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "hash:NoSuchAlgorithm", e);
        }
        return hashSignature;
    }
}
