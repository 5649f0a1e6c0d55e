package com.milelix.util;

import android.util.Base64;

/**
 * 标准Base64编码（不换行），用于上传头像
 */
public class XBase64
{
	public static String encode(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
