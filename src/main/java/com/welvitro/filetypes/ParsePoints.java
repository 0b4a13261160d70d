/*
 * Keeps an array of parse points that must be sorted by offset and not overlap, each marking an
 * inclusive span `start..end` of content with a nature. `tagAll` renders content ranges as markup:
 * it wraps the characters in the start and stop tags chosen by each covering point's nature,
 * escapes HTML characters, expands tabs and inserts wrap markers. `findParsePoint` does the binary
 * search that locates the covering point, and `tag` is the single-range form of `tagAll`.
 */
package com.welvitro.filetypes;

import com.welvitro.util.SmartStringBuffer;
import com.welvitro.util.Strings;

import java.util.ArrayList;

/**
 Holds a list of sorted parsepoints.
 */

public final class ParsePoints
{
	private ParsePoint[] points;
	
	public ParsePoints()
	{
		points = new ParsePoint[0];
	}
	
	public ParsePoints( ArrayList pps )
	{
		points = ( ParsePoint[] )pps.toArray( new ParsePoint[pps.size()] );
	}
	
	public ParsePoint[] toArray()
	{
		return points;
	}
	
	public String[] tagAll( String fullContent, ParsePoint[] ranges, String[] startTags, String[] stopTags, int tabStops, int wrapStops, String wrapLineInsert, boolean encodeForHtml )
	{
		String alwaysPrintedSpace = Strings.getAlwaysPrintedSpaceChar( wrapLineInsert ); 
		
		String[] results = new String[ranges.length];
		char[] contentChars = fullContent.toCharArray();
		
		int ppIdx = -1;
		boolean mustEncodeLastSpace = true;
		for( int k = 0; k < results.length; k++ )
		{
			ParsePoint range = ranges[k];
			SmartStringBuffer result = new SmartStringBuffer( ( range.end - range.start ) * 2 + 50 );
			// The point found for the previous range is reused if it still covers `range.start`,
			// then its successor is tried, and only then the binary search; this keeps ascending
			// ranges cheap.
			if( ppIdx < 0 || points[ppIdx].start > range.start || points[ppIdx].end < range.start )
			{
				if( ppIdx >= 0 && ppIdx + 1 < points.length && points[ppIdx + 1].start <= range.start && points[ppIdx + 1].end >= range.start )
					ppIdx = ppIdx + 1;
				else
					ppIdx = findParsePoint( range.start );
			}
	
			if( ppIdx < 0 )
			{
				// Content with no covering point still yields a visible space in HTML mode, so
				// that empty rows keep their height.
				if( encodeForHtml )
				{
					mustEncodeLastSpace = false;
					results[k] = alwaysPrintedSpace;
				}
				else
				{
					results[k] = "";
				}
				
				continue;
			}
	
			result.append( startTags[points[ppIdx].nature.ordinal()] );
			
			// `end < start` marks an empty range.
			if( range.end < range.start && encodeForHtml )
			{
				mustEncodeLastSpace = false;
				result.append( alwaysPrintedSpace );
			}
			else
			{
				int pos = range.start;
				int column = 0;
				int lastAutoWrapColumn = -1;
				int lastCouldWrapAtResultIndex = -1;
				int lastCouldWrapAtColumn = -1;
				boolean encodeSpace = true;
	
				while( pos <= range.end )
				{
					// Crossing the current point's end closes its tag and opens the next point's
					// tag. This relies on the next point beginning right after it, because
					// `++ppIdx` is not rechecked against the bounds.
					if( pos > points[ppIdx].end )
					{
						// A trailing plain space before a closing tag becomes `&nbsp;`, so it is
						// not collapsed.
						if( mustEncodeLastSpace )
							encodeLastSpace( result );
							
						result.append( stopTags[points[ppIdx].nature.ordinal()] );
						result.append( startTags[points[++ppIdx].nature.ordinal()] );
						encodeSpace = true;
					}
	
					mustEncodeLastSpace = true;
					
					char ch = contentChars[pos++];
	
					switch( ch )
					{
						case ' ' :
						{
							// Only the first space after an opening tag is forced visible; later
							// spaces stay as plain `' '`.
							if( encodeSpace )
							{
								mustEncodeLastSpace = false;
								result.append( alwaysPrintedSpace );
							}
							else
								result.append( ' ' );
	
							break;
						}
						case '\t' :
						{
							if( tabStops > 0 )
							{
								do
								{
									if( encodeSpace )
										result.append( "&nbsp;" );
									else
										result.append( ' ' );
									encodeSpace = false;
									// The loop pads up to the next multiple of `tabStops`. For
									// example, with `tabStops = 4` and column 1, it appends 3
									// spaces and leaves column at 4. Column is then decremented to
									// 3 so that the shared `column++` below lands it on 4.
									column++;
								}
								while( column % tabStops != 0 );
							
								column--;
							}
							else
							{
								result.append( ch );
							}
							
							break;
						}
						case '&' :
						{
							result.append( "&amp;" );
							break;
						}
						case '<' :
						{
							result.append( "&lt;" );
							break;
						}
						case '>' :
						{
							result.append( "&gt;" );
							break;
						}
						case '"' :
						{
							result.append( "&quot;" );
							break;
						}
						default :
						{
							result.append( ch );
						}
					}
	
					encodeSpace = false;
					
					if( ch != ' ' && ch != '\t' )
					{
						// Characters outside the 0x80-entry table are always treated as break
						// points.
						if( ch >= WRAP_AFTER_TABLE_SIZE || CAN_WRAP_AFTER_TABLE[ch] )
						{
							lastCouldWrapAtResultIndex = result.length();
							lastCouldWrapAtColumn = column;
						}
					}
					else
					{
						// A space or tab is itself a line-break opportunity, so the width count
						// restarts from here.
						lastAutoWrapColumn = column;
						lastCouldWrapAtResultIndex = -1;
						lastCouldWrapAtColumn = -1;
					}
							
					column++;
					
					// For example, with `wrapStops = 10` and no breakable character, the insert
					// falls after the 10th character, because 10 − (−1) > 10. The next insert
					// falls after the 20th, since `lastAutoWrapColumn` then becomes 9.
					if( wrapStops > 0 && column - lastAutoWrapColumn > wrapStops )
					{
						if( lastCouldWrapAtResultIndex > 0 )
						{
							result.insert( lastCouldWrapAtResultIndex, wrapLineInsert );
							lastAutoWrapColumn = lastCouldWrapAtColumn;
							lastCouldWrapAtResultIndex = -1;
							lastCouldWrapAtColumn = -1;
						}
						else
						{
							// When no break point has been seen, the marker is forced at the
							// current end of the output.
							lastCouldWrapAtResultIndex = result.length();
							lastCouldWrapAtColumn = column - 1;
						
							result.insert( lastCouldWrapAtResultIndex, wrapLineInsert );
							lastAutoWrapColumn = lastCouldWrapAtColumn;
							lastCouldWrapAtResultIndex = -1;
							lastCouldWrapAtColumn = -1;
						}
					}
				}
			}
	
			// This flag also carries into the next range, because it is not reset per range.
			if( mustEncodeLastSpace )
				encodeLastSpace( result );
	
			result.append( stopTags[points[ppIdx].nature.ordinal()] );
	
			results[k] = result.toString();
		}
	
		return results;
	}

	protected void encodeLastSpace( SmartStringBuffer result )
	{
		int last = result.length() - 1;
		
		if( last < 0 )
			return;

		if( result.charAt( last ) == ' ' )
			result.replace( last, last + 1, "&nbsp;" );
	}
	
	public String tag( String content, ParsePoint range, String[] startTags, String[] stopTags, int tabStops, int wrapStops, String wrapLineInsert, boolean encodeForHtml )
	{
		return tagAll( content, new ParsePoint[] { range }, startTags, stopTags, tabStops, wrapStops, wrapLineInsert, encodeForHtml )[0];
	}
	
	/**
	 * The search is valid only while `points` is sorted and free of overlaps. It returns −1 when
	 * the offset lies before, after or between points, or when the array is empty.
	 */
	public int findParsePoint( int offset )
	{
		int start = 0;
		int end = points.length - 1;
	
		while( start <= end )
		{
			int curr = start + ( end - start ) / 2;
	
			if( offset < points[curr].start )
				end = curr - 1;
			else if( offset <= points[curr].end )
				return curr;
			else
				start = curr + 1;
		}
	
		return -1;
	}
	
	private final static boolean[] CAN_WRAP_AFTER_TABLE;
	private final static int WRAP_AFTER_TABLE_SIZE = 0x80;
	
	static
	{
		CAN_WRAP_AFTER_TABLE = new boolean[WRAP_AFTER_TABLE_SIZE];
		
		for( int i = 0; i < WRAP_AFTER_TABLE_SIZE; i++ )
			CAN_WRAP_AFTER_TABLE[i] = canWrapAfterCondition( ( char )i );
	}
	
	private static boolean canWrapAfterCondition( char ch )
	{
		// Letters, digits, closing brackets, `_` and `-` bind to what follows; any other ASCII
		// character allows a wrap after it.
		return ( !Character.isLetterOrDigit( ch ) && ch != ')' && ch != '}' && ch != ']' && ch != '_' && ch != '-' );
	}
}
