/*
 * strEnc turns the text into UTF-8 bytes, runs a single-DES encrypt pass for each non-empty key in
 * turn, and hex-encodes the result. strDec hex-decodes, applies decrypt passes with the keys in
 * reverse order and reads the bytes as UTF-8. Each pass pads, so 5 input bytes become 8 after one
 * pass, 16 after two and 24 after three, shown as 48 hex characters. The methods use only the keys
 * passed as arguments.
 */
package com.solrinex.wk.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求加密：数据依次用 key1、key2、key3 做 DES 加密（ECB，PKCS5 填充），结果为十六进制大写字符串；
 * 解密按相反的顺序。服务器用同一套规则解开 body 参数。
 */
public class DesUtils {
    //是否对返回的数据解密
    public static boolean isDES = false;

    public static String key1 = "solrinex";
    public static String key2 = "wkshop18";
    public static String key3 = "hnmobile";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Null data returns an empty string instead of throwing.
     */
    public String strEnc(String data, String firstKey, String secondKey, String thirdKey) {
        if (data == null) {
            return "";
        }
        byte[] bytes = data.getBytes(UTF8);
        // Null or empty keys are skipped, so with all three missing the output is just the hex of
        // the plain UTF-8 bytes.
        for (String key : new String[]{firstKey, secondKey, thirdKey}) {
            if (key != null && key.length() > 0) {
                bytes = des(Cipher.ENCRYPT_MODE, key, bytes);
            }
        }
        return toHex(bytes);
    }

    public String strDec(String data, String firstKey, String secondKey, String thirdKey) {
        if (data == null) {
            return "";
        }
        // Input must be hex of even length: a trailing odd character is dropped by the division by
        // 2, and a non-hex pair throws NumberFormatException.
        byte[] bytes = fromHex(data);
        // A wrong key, or data whose length is not a multiple of 8 bytes, makes doFinal fail,
        // which surfaces as IllegalArgumentException from des.
        for (String key : new String[]{thirdKey, secondKey, firstKey}) {
            if (key != null && key.length() > 0) {
                bytes = des(Cipher.DECRYPT_MODE, key, bytes);
            }
        }
        return new String(bytes, UTF8);
    }

    //密钥取前8个字节，不足补0
    private static byte[] des(int mode, String key, byte[] data) {
        byte[] keyBytes = new byte[8];
        byte[] k = key.getBytes(UTF8);
        // Example: a 3-byte key fills bytes 0 to 2 and leaves 5 zero bytes, while a 12-byte key
        // loses its last 4 bytes.
        System.arraycopy(k, 0, keyBytes, 0, Math.min(8, k.length));
        try {
            // A new Cipher is created for every pass, so no cipher state is shared between calls
            // or threads.
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("DES " + (mode == Cipher.ENCRYPT_MODE ? "加密" : "解密") + "失败", e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns a negative byte such as -1 into 255, printed as FF.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Integer.parseInt with radix 16 also accepts lowercase, so lowercase hex decodes too.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
