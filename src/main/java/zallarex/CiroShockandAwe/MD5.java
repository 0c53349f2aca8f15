package zallarex.CiroShockandAwe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex MD5 of a text, as Tool.GetDeivceID needs it.
 */
public class MD5 {

    /**
     * Lower-case hex of the MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String GetMD5Code(String text)
    {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
            {
                hex.append(Tool.IntToHexString(Tool.GetInt(b)));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
