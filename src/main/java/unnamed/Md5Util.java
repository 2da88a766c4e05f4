/*
 * Formats each digest byte with %02x, which prints a byte's unsigned value as two hex digits,
 * giving 32 characters. A null text throws inside the try and also returns "".
 */
package unnamed;

import java.security.MessageDigest;

public class Md5Util {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes; "" on failure.
     */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
