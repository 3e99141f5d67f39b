package com.soldaren.util;

public class NativeDES
{

	private static boolean loaded;

	static
	{
		try {
			System.loadLibrary("url_encode");
			loaded = true;
		} catch (UnsatisfiedLinkError e) {
			// without the library requests go out in the plain form
			loaded = false;
		}
	}

	/** True when the native library loaded, so that request parameters can be encrypted. */
	public static boolean isEncEnabled() {
		return loaded;
	}

	public native String EncryptByteArray(byte[] src);

	public native String Encrypt(String src);

	public native String Decrypt(String src);
}
