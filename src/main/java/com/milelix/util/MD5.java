package com.milelix.util;

import java.security.MessageDigest;

/**
 * 缓存文件名：把网址变成32位小写十六进制的MD5
 */
public class MD5
{
	public static String toMD5(String s)
	{
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xFF));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
