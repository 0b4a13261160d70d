package com.welvitro.util;

import java.nio.charset.StandardCharsets;

/**
 * MD5 digests as hex text.
 */
public final class Hashing
{
	private Hashing()
	{
	}

	/**
	 * Guava marks md5() deprecated; HashCode.toString() gives 32 lowercase hex digits.
	 */
	@SuppressWarnings( "deprecation" )
	public static String getMD5( byte[] data )
	{
		return com.google.common.hash.Hashing.md5().hashBytes( data ).toString();
	}

	/**
	 * @return the MD5 of the text's UTF-8 bytes (its ASCII bytes for ASCII text)
	 */
	public static String getMD5Ascii( String text )
	{
		return getMD5( text.getBytes( StandardCharsets.UTF_8 ) );
	}
}
