/*
 * Java side of the native library "hello-jni", which the static block loads on first class use.
 * Only the overload of function098 and the one-argument function097 run in Java; they supply
 * default arguments to the native methods. function097 also checks the native result and forces
 * every pixel to full alpha.
 */
package com.milelix.image;

import com.milelix.util.XGlobalData;

public class XXPImage 
{
	public int native_width = 0;
	public int native_heigth = 0;
	String localFilePath = null;
	
	public XXPImage(String path)
	{
		localFilePath = path;
	}
	
	
	public static native boolean function098(String jpgPath, String xxpPath, int slice);
	/**
	 * Reads XGlobalData.sSlice at each call.
	 */
	public static boolean function098(String jpgPath, String xxpPath)
	{
		return function098(jpgPath, xxpPath, XGlobalData.sSlice);
	}
	
	public int[] function097(String localPath)
	{
		// Passes 1024*1024 = 1048576 as bitmapCount, with skipHead set to false.
		int bitmapCount = 1024*1024;
		int px[] = function097(localPath, bitmapCount, false);
		if (px == null)
			throw new NullPointerException();
			
		// Both fields start at 0, so unless they become positive by this point the call throws.
		if(native_width <= 0 || native_heigth <= 0)
			throw new IllegalArgumentException();
		
		// force every pixel fully opaque
		for (int i = 0; i < px.length; i ++)
		{
			// For example, 0x12345678 becomes 0xFF345678: the top byte is replaced, the RGB bytes
			// are kept, and the array is changed in place.
			px[i] = (0xFF000000 | (0x00FFFFFF & px[i]));
		}
		
		return px;
	}
	
	public native int[] function097(String localPath, int bitmapCount, boolean skipHead);
	
	public static native boolean function102(String jpegPath, int[] argb, int width, int height, int quality);
	
	public static native int[] function100(
		int[] argb, int width, int height, int rowBytes,
		int[] lut, int[] mask, int circle, int radiusAdd);
	
	public static native int[] function099(
		int[] argb, int width, int height, int grainCell, int grainAmp, float contrast, float gamma, float mix,
		int tintR, int tintG, int tintB, int unused, int flags,
		float vigRadius, float vigStrength, int[] dst);
	
	public static native int[] function101(
		int[] argb, int width, int height, float amount);
	
	/**
	 * Runs once, before any native method can be called.
	 */
	static
	{
		System.loadLibrary("hello-jni");
	}
}
