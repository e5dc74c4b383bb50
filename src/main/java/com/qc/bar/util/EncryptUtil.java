/*
 * Hashes strings with MessageDigest into lowercase hex, and uses that hash to sign a link with the
 * app id, a timestamp and a random value. getFocusUrl sorts its four inputs, hashes them with
 * SHA-1 through Encrypt, and appends the id, timestamp, random value and signature as query
 * parameters.
 */
package com.qc.bar.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;

public class EncryptUtil
{
	public static String Encrypt(String strSrc, String encName)
	{
		MessageDigest md = null;
		String strDes = null;

		// getBytes uses the platform default charset, so non-ASCII input hashes according to that
		// charset.
		byte[] bt = strSrc.getBytes();
		try
		{
			// A null or empty algorithm name falls back to MD5; an unknown name prints a message
			// and returns null.
			if (encName == null || encName.equals(""))
				encName = "MD5";
			md = MessageDigest.getInstance(encName);
			md.update(bt);
			strDes = bytes2Hex(md.digest());
		}
		catch (NoSuchAlgorithmException e)
		{
			System.out.println("Invalid algorithm.");
			return null;
		}
		return strDes;
	}

	public static String bytes2Hex(byte[] bts)
	{
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++)
		{
			// Masking with 0xFF maps negative bytes into 0 to 255, and values below 16 get a
			// leading zero; for example byte 10 becomes "0a" and byte -1 becomes "ff".
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() < 2)
			{
				des = des + "0";
			}
			des += tmp;
		}
		return des;
	}

	public static String getFocusUrl(String url)
	{
		String paramId = ClientUtil.appId;
		String paramKey = ClientUtil.appKey;
		String timeStamp = new StringBuilder().append(new Date().getTime()).toString();
		// The random part is "a" followed by 0 to 99, for example "a7" or "a42".
		String randomNum = "a" + (int) (Math.random() * 100);
		String[] s = { paramId, paramKey, timeStamp, randomNum };
		// The four values are sorted as strings and joined in descending order, s[3] first; the
		// key enters only the hash and is not placed in the query.
		Arrays.sort(s);
		String myEncrypt = EncryptUtil.Encrypt(s[3] + s[2] + s[1] + s[0], "SHA-1");
		myEncrypt = myEncrypt.toLowerCase();
		StringBuilder str = new StringBuilder();
		// A "?" is appended unconditionally, so the url is expected to carry no query string of
		// its own.
		str.append(url).append("?");
		str.append("paramId=").append(paramId).append("&");
		str.append("timeStamp=").append(timeStamp).append("&");
		str.append("randomNum=").append(randomNum).append("&");
		str.append("myEncrypt=").append(myEncrypt);
		return str.toString();
	}
}
