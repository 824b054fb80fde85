/*
 * Hashes a byte range with MessageDigest and renders digests as uppercase hexadecimal text. shaHex
 * chains sha into toHex and passes a null digest on as null.
 */
package com.baidu.soleagencysdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils
{

    public static String toHex(byte[] bytes)
    {

        // Null and empty input both give an empty result rather than null.
        if (bytes == null || bytes.length == 0)
        {
            return "";
        }
        // Two characters per byte, so 3 input bytes give a 6-character string.
        char[] hexChars = new char[bytes.length * 2];
        // Maps a nibble 0–15 to its digit: 0x30 + i gives '0'–'9' and 0x41 + i - 10 gives 'A'–'F',
        // so the output is uppercase.
        char[] HEX_INT_TO_HEX = new char[16];
        for (char i = 0; i < 10; i ++)
        {
            HEX_INT_TO_HEX[i] = (char) (0x30 + i);
        }
        for (char i = 10; i < 16; i ++)
        {
            HEX_INT_TO_HEX[i] = (char) (0x41 + i - 10);
        }
        int v;
        int j = 0;
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF undoes sign extension, so byte -1 becomes 255 and writes "FF". For
            // 0xAB the high nibble 10 gives 'A' and the low nibble 11 gives 'B'.
            v = bytes[i] & 0xFF;
            hexChars[j++] = HEX_INT_TO_HEX[(v >>> 4) & 0x0F];
            hexChars[j++] = HEX_INT_TO_HEX[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Digests only input[offset, offset + len). If the algorithm lookup throws
     * NoSuchAlgorithmException, the trace is printed and null is returned.
     */
    public static byte[] sha(byte[] input, int offset, int len)
    {
        byte[] sha = null;
        try
        {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("");
			digest.update(input, offset, len);
			sha = digest.digest();

		} catch (NoSuchAlgorithmException e)
		{
            e.printStackTrace();
        }
        return sha;
    }

    public static String shaHex(byte[] input, int offset, int len)
    {
        String result = null;
        byte[] sha = sha(input, offset, len);
        if (sha != null)
        {
            result = toHex(sha);
        }
        return result;
    }
}
