/*
 * Converts between raw bytes and text encodings (standard Base64, URL-safe Base64 without trailing
 * padding, lowercase hex) and computes HMAC-SHA1, HMAC-SHA256 and file MD5 digests. The HMAC and
 * digest methods catch their checked exceptions, print the stack trace and return null. safeBase64
 * and modifiedBase64Decode use the same '-' and '_' alphabet, so the decoder can read strings the
 * encoder produced. The class keeps no mutable state.
 */
package com.belrazo.isdk.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    private static final String TAG = "CryptoUtil";
    private static final String HMAC_SHA256_ALGORITHM = "HmacSHA256";
    private static final String HMAC_SHA1_ALGORITHM  = "HmacSHA1";

    public static String base64(byte[] data) {
        if (data == null) return null;

        // Base64.DEFAULT keeps '=' padding and inserts line breaks into long output.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Maps one character of the URL-safe alphabet to its 6-bit value, for example 'b' gives 1 + 26
     * = 27; any other character, including '=' or whitespace, yields 0.
     */
    private static byte getModifiedBase64Value(byte inChar) {
        byte value = 0;
        if (inChar >= 'A' && inChar <= 'Z') {
            value = (byte) (inChar - 'A');
        } else if (inChar >= 'a' && inChar <= 'z') {
            value = (byte) (inChar - 'a' + 26);
        } else if (inChar >= '0' && inChar <= '9') {
            value = (byte) (inChar - '0' + 52);
        } else if (inChar == '-') {
            value = 62;
        } else if (inChar == '_') {
            value = 63;
        }
        return value;
    }

    public static String hmac_sha1_base64(String message, String key) {
        String data = null;
        try {
            // Key and message bytes come from getBytes() with no charset, so they use the platform
            // default encoding.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);
            Mac mac = null;
            mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(keySpec);
            byte[] rawHmac = mac.doFinal(message.getBytes());

            // The SHA1 variant returns standard padded Base64, unlike the SHA256 variant below,
            // which returns the URL-safe unpadded form.
            data = base64(rawHmac);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static String hmac_sha256_base64(String message, String key) {
        String data = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), HMAC_SHA256_ALGORITHM);
            Mac mac = null;
            mac = Mac.getInstance(HMAC_SHA256_ALGORITHM);
            mac.init(keySpec);
            byte[] rawHmac = mac.doFinal(message.getBytes());
            // A 32-byte SHA256 result encodes to 44 characters ending in one '='; safeBase64 drops
            // it and returns 43.
            data = safeBase64(rawHmac);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static void main(String[] args) {
        String data = hmac_sha256_base64("fwerhy23wsuser@company.example1402579991373", "SECRET_KEY_PLACEHOLDER");
        System.out.println(data);
    }

    public static byte[] md5_digest(String path) {
        byte[] digest = null;
        MessageDigest digester = null;
        int MAX_READ_BUFFER = 256 * 1024;

        byte[] block = new byte[MAX_READ_BUFFER];

        FileInputStream fis = null;
        try {
            int length;
            fis = new FileInputStream(path);
            digester = MessageDigest.getInstance("MD5");

            // Reads the file in 256 KB blocks so large files never need to fit in memory; the loop
            // stops when read returns -1.
            while ((length = fis.read(block)) > 0) {
                digester.update(block, 0, length);
            }

            digest = digester.digest();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                    fis = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return digest;
    }

    /**
     * Decodes 4 characters into 3 bytes: 'TWFu' gives T=19, W=22, F=5, u=46, so bytes are
     * 19<<2|22>>>4 = 77, (22<<4)&0xff|5>>>2 = 97, (5<<6)&0xff|46 = 110, which is "Man".
     */
    public static byte[] modifiedBase64Decode(String data) {
        // the trimmed length is used to cut the padding, but the string itself stays untrimmed
        int numberQuantum = data.trim().length();
        if (data.endsWith("=")) {
            // Removes at most one '=', at the trimmed length minus one.
            data = data.substring(0, numberQuantum - 1);
        }
        numberQuantum = data.length();
        byte[] tmpData = null;
        try {
            tmpData = data.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        byte[] quantumsBuffer = new byte[4];
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        int pos = 0;
        // A trailing group of 2 characters yields 1 byte and a group of 3 yields 2 bytes; a single
        // leftover character yields nothing.
        while (numberQuantum >= 2) {
            quantumsBuffer[0] = getModifiedBase64Value(tmpData[pos]);
            quantumsBuffer[1] = getModifiedBase64Value(tmpData[pos + 1]);
            quantumsBuffer[0] <<= 2;
            byte tmp = (byte) (quantumsBuffer[1] >>> 4);
            quantumsBuffer[0] |= tmp;
            // The shift result may exceed 8 bits; the byte cast and write keep only the low 8
            // bits.
            outStream.write(quantumsBuffer[0]);
            if (numberQuantum < 3) {
                break;
            }
            quantumsBuffer[2] = getModifiedBase64Value(tmpData[pos + 2]);
            quantumsBuffer[1] <<= 4;
            tmp = (byte) (quantumsBuffer[2] >>> 2);
            quantumsBuffer[1] |= tmp;
            outStream.write(quantumsBuffer[1]);
            if (numberQuantum < 4) {
                break;
            }
            quantumsBuffer[3] = getModifiedBase64Value(tmpData[pos + 3]);
            quantumsBuffer[2] <<= 6;
            quantumsBuffer[2] |= quantumsBuffer[3];
            outStream.write(quantumsBuffer[2]);
            numberQuantum -= 4;
            pos += 4;
        }
        return outStream.toByteArray();
    }

    public static String removePadding(String calculated) {

        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(calculated)) {
            return calculated;
        }

        // Newlines are stripped first because the Android encoder wraps long output, which would
        // otherwise hide a trailing '='.
        calculated = calculated.replaceAll("\n","");

        return calculated.endsWith("=")
                ? calculated.substring(0, calculated.length() - 1)
                :calculated;
    }

    public static String safeBase64(byte[] data) {
        if (data == null) return null;

        // URL_SAFE substitutes '-' and '_' for '+' and '/', matching getModifiedBase64Value.
        return removePadding(Base64.encodeToString(data, Base64.URL_SAFE));
    }

    final private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String toHexString(byte[] data) {
        if (data == null) return null;
        // Each byte becomes exactly two characters, for example 0xA7 gives "a7", so the builder is
        // sized to twice the input length.
        StringBuilder hexString = new StringBuilder(data.length * 2);

        for (int i = 0; i < data.length; i++) {
            hexString.append(HEX_DIGITS[(data[i] & 0xf0) >>> 4]); // Higher 4 bit
            hexString.append(HEX_DIGITS[data[i] & 0xf]);         // Lower 4 bit
        }

        return hexString.toString();
    }
}
