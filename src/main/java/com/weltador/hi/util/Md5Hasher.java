/*
 * Computes the MD5 digest of a string's ISO-8859-1 bytes and returns it as 32 lowercase hex
 * characters.
 */
package com.weltador.hi.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    /**
     * Each byte yields its high nibble, then its low nibble; 48 is the code of '0' and 97 of 'a',
     * so byte 0xAF becomes "af". Masking with 0xf after the shift drops the sign bits that the int
     * cast gives negative bytes.
     */
    private static String toHex(byte[] thebytes) {
        StringBuffer thebuf = new StringBuffer();
        for (int temppos = 0; temppos < thebytes.length; temppos++) {
            int tempval = (int) thebytes[temppos];
            tempval >>>= 4;
            tempval &= 0xf;

            for (int temploop = 0; temploop < 2; temploop++) {

                if ((tempval >= 0) && (tempval <= 9))
                    thebuf.append((char) (tempval + 48));

                else
                    thebuf.append((char) (tempval - 10 + 97));

                tempval = (int) thebytes[temppos];
                tempval &= 0xf;

            }

        }

        return thebuf.toString();

    }

    public static String md5(String data) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(data.getBytes("iso-8859-1"), 0, data.length());
        byte[] md5hash = digest.digest();
        return toHex(md5hash);
    }

}
