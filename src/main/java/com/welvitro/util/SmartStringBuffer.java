/*
 * Wraps one StringBuilder so that each mutator (both appends, insert and replace) returns this for
 * chaining, while charAt, length and toString read the same builder; offsets out of range throw as
 * StringBuilder's own methods do.
 */
package com.welvitro.util;

/**
 * A growing buffer of characters that text can be appended to, inserted into and replaced in.
 */
public final class SmartStringBuffer
{
	private final StringBuilder buffer;

	/**
	 * The capacity only sizes the first allocation; the builder grows past it as text is added.
	 */
	public SmartStringBuffer( int capacity )
	{
		buffer = new StringBuilder( capacity );
	}

	public SmartStringBuffer append( String text )
	{
		buffer.append( text );
		return this;
	}

	public SmartStringBuffer append( char ch )
	{
		buffer.append( ch );
		return this;
	}

	public SmartStringBuffer insert( int offset, String text )
	{
		buffer.insert( offset, text );
		return this;
	}

	public SmartStringBuffer replace( int start, int end, String text )
	{
		buffer.replace( start, end, text );
		return this;
	}

	public char charAt( int index )
	{
		return buffer.charAt( index );
	}

	public int length()
	{
		return buffer.length();
	}

	public String toString()
	{
		return buffer.toString();
	}
}
