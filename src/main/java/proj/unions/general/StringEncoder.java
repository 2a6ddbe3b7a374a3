package proj.unions.general;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes order fields for a URL: URL-safe Base64 of the UTF-8 bytes, without line breaks, so a
 * server can decode them and split on "#".
 */
public class StringEncoder
{
    public static String create(String text)
    {
        // URL_SAFE uses '-' and '_' in place of '+' and '/'; '=' padding stays. For example, "a#b"
        // encodes to "YSNi".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
