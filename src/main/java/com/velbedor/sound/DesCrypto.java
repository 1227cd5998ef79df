/*
 * Encrypts and decrypts UTF-8 strings with DES through javax.crypto, using ByteCodec to turn bytes
 * into text and back. encryptText makes a fresh random key on each call and hides the first twelve
 * characters of the encoded key inside the encoded ciphertext. decryptText takes the ciphertext
 * and the key as separate encoded strings. Checked exceptions are rethrown wrapped in
 * RuntimeException.
 */
package com.velbedor.sound;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesCrypto {
	
	/**
	 * 加密字符串
	 * @param text 定加密字符串
	 * @return 加密之后的结果，包括密钥，格式为字符串.   具体方式是 加密后的字符串insert密钥生成
	 */
	public static String encryptText(String text) {
		SecretKey key = generateKey();
		String keyStr = new String(ByteCodec.encode(key.getEncoded()));
		String encrypedStr = 
			encryptWithKey(text, key);
		String keyStr1 = keyStr.substring(0, 4);
		String keyStr2 = keyStr.substring(4, 12);
		// The second insert indexes the already lengthened string, so key characters 0–3 land at
		// positions 3–6 and 4–11 at 20–27. This needs encoded ciphertext of at least 16
		// characters.
		encrypedStr = new StringBuilder(encrypedStr).insert(3, keyStr1).insert(20, keyStr2).toString();
		return encrypedStr;
	}
	
	/**
	 * 给定加密后的字符串和密钥，解密出原字符串
	 * @param encryedText 加密后的字符串
	 * @return 解密后原始的字符串
	 */
	public static String decryptText(String encryedText, String key) {
		try {
			byte[] binaryEncrypedText = ByteCodec.decode(encryedText);
			byte[] binaryKey = ByteCodec.decode(key);

			// DESKeySpec reads the first 8 bytes of the decoded key and throws if there are fewer.
			SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(binaryKey));
			byte[] binaryText = decryptBytes(binaryEncrypedText, secretKey);
			return new String(binaryText, "utf-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private static String encryptWithKey(String text, SecretKey key) {
		try {
			return ByteCodec.encode(encryptBytes(text.getBytes("utf-8"), key));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private static SecretKey generateKey() {
		try{
			KeyGenerator keygen = KeyGenerator.getInstance("DES");
			SecureRandom random = new SecureRandom();
			keygen.init(random);
			return keygen.generateKey();
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private static byte[] encryptBytes(byte[] data, SecretKey key) {
		try {
			// Both directions use the same transformation string, so they agree on the provider's
			// default mode and padding.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private static byte[] decryptBytes(byte[] data, SecretKey key) {
		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
