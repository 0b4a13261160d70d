package com.welvitro.io;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Decodes text whose charset is not given.
 */
public final class MultiEncodingReader
{
	private MultiEncodingReader()
	{
	}

	/**
	 * A byte order mark picks UTF-8 or UTF-16; else valid UTF-8 is read as UTF-8, and anything
	 * else in a single-byte Western charset.
	 */
	public static String convertToString( byte[] data )
	{
		// The byte order mark is skipped so it does not appear as a character in the content.
		if( startsWith( data, 0xEF, 0xBB, 0xBF ) )
			return new String( data, 3, data.length - 3, StandardCharsets.UTF_8 );
		if( startsWith( data, 0xFE, 0xFF ) )
			return new String( data, 2, data.length - 2, StandardCharsets.UTF_16BE );
		if( startsWith( data, 0xFF, 0xFE ) )
			return new String( data, 2, data.length - 2, StandardCharsets.UTF_16LE );

		try
		{
			// The strict decoder reports bad input instead of replacing it, so one invalid byte
			// sends the whole text to windows-1252.
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput( CodingErrorAction.REPORT )
					.onUnmappableCharacter( CodingErrorAction.REPORT ).decode( ByteBuffer.wrap( data ) ).toString();
		}
		catch( CharacterCodingException e )
		{
			// The String constructor replaces undecodable bytes instead of throwing.
			return new String( data, Charset.forName( "windows-1252" ) );
		}
	}

	private static boolean startsWith( byte[] data, int... prefix )
	{
		// Data shorter than the mark cannot match; empty data falls through and decodes to "".
		if( data.length < prefix.length )
			return false;
		for( int k = 0; k < prefix.length; k++ )
			if( ( data[k] & 0xFF ) != prefix[k] )
				return false;
		return true;
	}
}
