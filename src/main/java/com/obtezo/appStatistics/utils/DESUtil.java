/*
 * Encrypts and decrypts byte arrays with DES. Both directions share one helper that builds the key
 * and runs the cipher in one step.
 */
package com.obtezo.appStatistics.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * @ClassName: DESUtil
 * @Description: DES加密与解密，密钥取前8个字节
 *
 */
public class DESUtil {

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] doFinal(int mode, byte[] data, byte[] key) throws Exception {
		// Mode and padding are left to the provider's default for "DES", so both ends must use the
		// same defaults.
		Cipher cipher = Cipher.getInstance("DES");
		// DESKeySpec uses only the first 8 key bytes. A key shorter than 8 bytes throws
		// InvalidKeyException.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return cipher.doFinal(data);
	}
}
