/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as unwrapped Base64. Both methods use the same constant IV, so only a matching key reverses
 * encrypt's output.
 */
package especial.core.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EmailEncrypter {

    /**
     * Sixteen characters, giving the 16-byte IV that AES in CBC mode requires.
     */
    private final static String ivBytes = "1234567890123456";
    private static final String CHARSET = "UTF-8";
    private static final String AES_MODE = "AES/CBC/PKCS5Padding";

    public static String encrypt(String key, String value) {

        try {
            IvParameterSpec iv = new IvParameterSpec(ivBytes.getBytes(CHARSET));
            // The key's UTF-8 bytes must be 16, 24 or 32 long; any other length makes init throw
            // and the method return null.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(CHARSET), "AES");

            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // The plaintext bytes use the platform default charset, which decrypt's new String
            // also uses.
            byte[] encrypted = cipher.doFinal(value.getBytes());
            return Base64.encodeToString(encrypted, Base64.NO_WRAP).trim();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return null;
    }



    public static String decrypt(String key, String encrypted) {

        try {
            IvParameterSpec iv = new IvParameterSpec(ivBytes.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));

            return new String(original);

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return null;
    }


}
