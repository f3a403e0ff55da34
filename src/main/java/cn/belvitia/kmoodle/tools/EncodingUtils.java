package cn.belvitia.kmoodle.tools;

import java.io.UnsupportedEncodingException;

/**
 * 字符串转字节
 */
public class EncodingUtils {

    /**
     * Encodes data in the named charset. An unknown charset name (such as "BASE64") gives the
     * bytes in the platform default charset instead.
     */
    public static byte[] getBytes(String data, String charset) {
        try {
            return data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return data.getBytes();
        }
    }
}
