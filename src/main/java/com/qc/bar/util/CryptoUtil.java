/*
 * Encrypts and decrypts strings for local storage. Both directions derive the key through getKey,
 * so they must be given the same key string. decrypt relies on encrypt's layout, in which the
 * first 16 bytes are the IV.
 */
package com.qc.bar.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地缓存用的对称加解密：AES/CBC/PKCS5Padding，密钥取 key 的MD5摘要（16字节），
 * 密文为 Base64(随机IV + 密文)
 */
public class CryptoUtil
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String key, String plain) throws Exception
	{
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV per call makes two encryptions of the same text differ.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
		// For 10 bytes of UTF-8 text, padding gives 16 bytes of ciphertext, 32 bytes with the IV,
		// which Base64 renders as 44 characters.
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * 解密；密文为空串时返回空串
	 */
	public static String decrypt(String key, String cipherText) throws Exception
	{
		if (cipherText == null || cipherText.length() == 0)
		{
			return "";
		}
		byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
		// Padding makes the ciphertext at least one 16-byte block, so 16 or fewer decoded bytes
		// cannot hold any ciphertext.
		if (in.length <= IV_LENGTH)
		{
			throw new IllegalArgumentException("cipher text too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(plain, "UTF-8");
	}

	private static SecretKeySpec getKey(String key) throws Exception
	{
		// MD5 yields 16 bytes, which selects AES-128.
		byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(digest, "AES");
	}
}
