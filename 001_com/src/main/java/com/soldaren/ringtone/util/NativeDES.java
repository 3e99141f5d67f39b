package com.soldaren.ringtone.util;

public class NativeDES
{

	static
	{
		System.loadLibrary("url_encode");
	}

	public native String EncryptByteArray(byte[] src);

	public native String Encrypt(String src);

	public native String Decrypt(String src);
}
