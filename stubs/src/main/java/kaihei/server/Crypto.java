// Stands in for the app server's side of the crypto that the app's AESTool and MD5Util do.
package kaihei.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/PKCS5Padding, key = MD5 of the key string, Base64 text; sign = lowercase hex MD5. */
final class Crypto {
    private Crypto() {
    }

    static String encrypt(String plain, String key) {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, key, plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String text, String key) {
        return new String(run(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest(text)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] run(int mode, String key, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(digest(key), "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
