/*
 * Decrypts Base64 text with Triple DES (DESede), using a key taken from the MD5 hash string of a
 * pass phrase. Any failure in key derivation, Base64 decoding or decryption is printed and turned
 * into a null return.
 */
package com.weltador.hi.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TripleDesCrypto {

	private static byte[] deriveKey(String passPhrase) {
		try {
			String key = Md5Hasher.md5(passPhrase);

			// DESedeKeySpec needs 24 key bytes, so the first 24 characters of the hash string are
			// used. A shorter string makes substring throw, and the method then returns null.
			return key.substring(0, 24).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String decrypt(String message, String passPhrase) {
		try {
			byte[] keyBytes = deriveKey(passPhrase);

			DESedeKeySpec d = new DESedeKeySpec(keyBytes);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
			// "DESede" alone leaves mode and padding to the provider's default, so the sender must
			// encrypt with the same ones.
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(d));
			byte[] plainTextBytes = cipher.doFinal(Base64.decode(message,
					Base64.DEFAULT));
			// The plaintext bytes are decoded with the platform default charset.
			return new String(plainTextBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

}
