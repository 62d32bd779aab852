/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding; plaintext is UTF-8, and
 * the ciphertext travels as Base64. Both directions pass the key through padKey and use the same
 * IV, so text from encode decodes only with the same key. Any exception, including one from a null
 * key or bad input, makes either method return null.
 */
package com.tornevel.lenglian.common.utils;

import android.util.Base64;

import com.tornevel.lenglian.thirdparty.base64.encoder.BASE64Encoder;

import java.io.UnsupportedEncodingException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptoTools {
	/**
	 * Encode and decode both build their IvParameterSpec from this one array, because decryption
	 * needs the IV that encryption used.
	 */
	private static final byte[] DESIV = { 0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF }; // 向量

	/**
	 * 解密
	 * 
	 * @param data
	 * @param key
	 * @return
	 */
	public static String decode(String data, String key) {
		try {
			String sKey1 = padKey(key);

			DESKeySpec dks = new DESKeySpec(sKey1.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(dks);
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(DESIV);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
			byte[] b = Base64.decode(data, Base64.DEFAULT);
			byte[] buf = cipher.doFinal(b);
			String str = new String(buf, "UTF-8");
			return str;
		} catch (Exception localException) {
			return null;
		}
	}

	/**
	 * 解密
	 * 
	 * @param data
	 * @return
	 */

	public static String decode(String data) {
		// Spaces are turned back into '+' first, so Base64 whose '+' signs became spaces, as URL
		// form decoding does, still decodes.
		String code1 = data.replace(" ", "+");
		return decode(code1, "YOUR_DES_KEY");
	}

	/**
	 * 加密
	 * 
	 * @param str
	 * @return
	 */
	public static String encode(String str) {
		return encode(str, "YOUR_DES_KEY");
	}

	public static String encode(String str, String des) {
		try {
			String sKey = padKey(des);

			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			DESKeySpec dks = new DESKeySpec(sKey.getBytes("utf-8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(dks);
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(DESIV);

			cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
			byte[] buf = cipher.doFinal(str.getBytes("utf-8"));
			BASE64Encoder encoder = new BASE64Encoder();
			return encoder.encode(buf);
		} catch (Exception localException) {
			return null;
		}
	}

	// 密钥截取或用空格补足到8位
	private static String padKey(String key) {
		// For example, "abc" becomes "abc" plus five spaces, and "abcdefghij" becomes "abcdefgh";
		// DESKeySpec then reads the first eight bytes of its UTF-8 form.
		String strNew = key;
		if (key.length() >= 8) {
			return key.substring(0, 8);
		}
		int size = 8 - key.length();
		for (int i = 0; i < size; i++) {
			strNew = strNew + " ";
		}
		return strNew;
	}

	public static void main(String[] args) throws UnsupportedEncodingException {
	}
}
