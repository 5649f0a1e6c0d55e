package com.milelix.image;

import com.milelix.util.XGlobalData;

public class XXPImage 
{
	public int native_width = 0;
	public int native_heigth = 0;
	String localFilePath = null;
	
	public XXPImage(String na)
	{
		localFilePath = na;
	}
	
	
	public static native boolean function098(String jpgurl, String xxpurl, int slice);
	/**
	 * Uses XGlobalData.sSlice as the slice argument.
	 */
	public static boolean function098(String jpgurl, String xxpurl)
	{
		return function098(jpgurl, xxpurl, XGlobalData.sSlice);
	}
	
	public int[] function097(String localPath)
	{
		// The native read gets 1024*1024 = 1,048,576 as bitmapCount and false for skipHead.
		int bitmapCount = 1024*1024;
		int px[] = function097(localPath, bitmapCount, false);
		if (px == null)
			throw new NullPointerException();
			
		// A null array or a non-positive width or height throws instead of returning unusable
		// pixels.
		if(native_width <= 0 || native_heigth <= 0)
			throw new IllegalArgumentException();
		
		// force every pixel fully opaque
		for (int i = 0; i < px.length; i ++)
		{
			// Low 24 colour bits stay and alpha becomes 0xFF, so 0x80123456 turns into 0xFF123456.
			px[i] = (0xFF000000 | (0x00FFFFFF & px[i]));
		}
		
		return px;
	}
	
	public native int[] function097(String localPath, int bitmapCount, boolean skipHead);
	
	public static native boolean function102(String src, int[] dst, int n, int count, int skip);
	
	public static native int[] function100(
		int[] src, int srcWidth, int srcHeight, int mode,
		int[] first, int[] second, int x, int y);
	
	public static native int[] function099(
		int[] src, int srcWidth, int srcHeight, int srcX, int srcY, float factor1, float factor2, float factor3,
		int dstWidth, int dstHeight, int dstX, int dstY, int flags,
		float offsetX, float offsetY, int[] dst);
	
	public static native int[] function101(
		int[] src, int width, int height, float amount);
	
	static
	{
		// Runs once when the class is initialised; every native method here needs this library.
		System.loadLibrary("hello-jni");
	}
}
