/*
 * Maps file names to built-in file types and splits text into ParsePoint ranges, either by a
 * type's syntax patterns for highlighting or by line terminators. getFileTypeByFileName scans
 * BUILT_IN_FILE_TYPES in array order. The public parseContent gathers a type's patterns into
 * parallel pattern and nature arrays and hands them to the private scanner. It then re-parses
 * INNER spans with a nested type's inner type. parseLines is independent of file types and yields
 * one range per line, and all ranges use inclusive start and end offsets into the original string.
 */
package com.welvitro.filetypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FileTypeUtils
{
	private static final Log log = LogFactory.getLog( FileTypeUtils.class );

	/**
	 * The name must be non-null since it is lowercased first. An exact suffix match returns at
	 * once, so an extension listed by two types resolves to the one earlier in
	 * BUILT_IN_FILE_TYPES; ".aspx", for example, resolves to FileTypeXml. Otherwise the longest
	 * extension that prefixes the text from the last dot is kept as a guess.
	 */
	public static FileTypeBase getFileTypeByFileName( String fileName )
	{
		fileName = fileName.toLowerCase();

		FileTypeBase bestGuess = null;
		int match = 0;

		int dotIndex = StringUtils.lastIndexOf( fileName, '.' );
		// Includes the dot: "main.java" gives ".java". A name without a dot gives null and can
		// only match by suffix.
		String extension = dotIndex < 0 ? null : fileName.substring( dotIndex );

		for( FileTypeBase ft : BUILT_IN_FILE_TYPES )
		{
			for( String ext : ft.getExtensions() )
			{
				if( fileName.endsWith( ext ) )
					return ft;

				// Example: "main.java~" has extension ".java~", which starts with ".java", so
				// FileTypeJava becomes the guess with match 5 unless a longer prefix turns up
				// later.
				if( extension != null && extension.startsWith( ext ) )
				{
					if( match < ext.length() )
					{
						bestGuess = ft;
						match = ext.length();
					}
				}
			}
		}

		// The guess is accepted only if the character after the prefix is not a letter or digit:
		// ".java~" passes on '~' at index 5 and ".javax" fails on 'x'. charAt stays in range
		// because an extension equal to the prefix would already have returned as a suffix match.
		if( bestGuess != null && !Character.isLetterOrDigit( extension.charAt( match ) ) )
		{
			// match was taken from one of bestGuess's own extensions, so this loop finds it and
			// returns.
			for( String ext : bestGuess.getExtensions() )
			{
				if( match == ext.length() )
					return bestGuess;
			}
		}

		return null;
	}

	public static List<ParsePoint> parseContent( FileTypeBase fileType, String content )
	{
		return parseContent( fileType, content, true );
	}

	/**
	 * With parsePrettyPrinting false, only comment, inner and string patterns are used, so
	 * keywords, constants and functional text stay OTHER. Null or empty content gives an empty
	 * list, and a null type gives one OTHER point over the whole text.
	 */
	public static List<ParsePoint> parseContent( FileTypeBase fileType, String content, boolean parsePrettyPrinting )
	{
		log.debug( ">>> parseContent:outer entered" );

		if( content == null || content.length() == 0 )
		{
			return new ArrayList<ParsePoint>();
		}

		if( log.isDebugEnabled() )
		{
			String start = content.substring( 0, Math.min( 20, content.length() ) );
			log.debug( "Parsing content: " + start + "... [length=" + content.length() + "]; pp=" + parsePrettyPrinting );
		}

		if( fileType == null )
		{
			ArrayList<ParsePoint> pps = new ArrayList<ParsePoint>();
			pps.add( new ParsePoint( ParsePoint.Nature.OTHER, 0, content.length() - 1 ) );
			return pps;
		}

		Set<Pattern> keywordPatterns = new HashSet<Pattern>( 100 );
		if( parsePrettyPrinting && fileType.getKeywords().size() > 0 )
		{
			keywordPatterns.addAll( compileKeywordPatterns( fileType.getKeywords(), fileType.isCaseSensitive() ) );
		}

		// patterns and natures are parallel arrays whose order is the priority order. On equal
		// starts the scanner picks the lower index, so comments beat inner spans, then strings,
		// constants, keyword patterns, functional patterns and finally the compiled keywords.
		Pattern[] patterns = new Pattern[0];
		ParsePoint.Nature[] natures = new ParsePoint.Nature[0];
		for( Pattern co : fileType.getCommentPatterns() )
		{
			patterns = ( Pattern[] )ArrayUtils.add( patterns, co );
			natures = ( ParsePoint.Nature[] )ArrayUtils.add( natures, ParsePoint.Nature.COMMENT );
		}
		for( Pattern in : fileType.getInnerPatterns() )
		{
			patterns = ( Pattern[] )ArrayUtils.add( patterns, in );
			natures = ( ParsePoint.Nature[] )ArrayUtils.add( natures, ParsePoint.Nature.INNER );
		}
		for( Pattern st : fileType.getStringPatterns() )
		{
			patterns = ( Pattern[] )ArrayUtils.add( patterns, st );
			natures = ( ParsePoint.Nature[] )ArrayUtils.add( natures, ParsePoint.Nature.CONSTANT );
		}

		if( parsePrettyPrinting )
		{
			for( Pattern co : fileType.getConstantPatterns() )
			{
				patterns = ( Pattern[] )ArrayUtils.add( patterns, co );
				natures = ( ParsePoint.Nature[] )ArrayUtils.add( natures, ParsePoint.Nature.CONSTANT );
			}
			for( Pattern kw : fileType.getKeywordPatterns() )
			{
				patterns = ( Pattern[] )ArrayUtils.add( patterns, kw );
				natures = ( ParsePoint.Nature[] )ArrayUtils.add( natures, ParsePoint.Nature.KEYWORD );
			}
			for( Pattern fu : fileType.getFunctionalPatterns() )
			{
				patterns = ( Pattern[] )ArrayUtils.add( patterns, fu );
				natures = ( ParsePoint.Nature[] )ArrayUtils.add( natures, ParsePoint.Nature.FUNCTIONAL );
			}
			for( Pattern kw : keywordPatterns )
			{
				patterns = ( Pattern[] )ArrayUtils.add( patterns, kw );
				natures = ( ParsePoint.Nature[] )ArrayUtils.add( natures, ParsePoint.Nature.KEYWORD );
			}
		}

		List<ParsePoint> pps = parseContent( content, 0, content.length() - 1, patterns, natures );

		// Each INNER span is removed and replaced by the inner type's own points, shifted by
		// pp.start because they are relative to the substring: inner [2,5] in a span starting at
		// 40 becomes [42,45]. Inserting from last to first at index k keeps them ascending where
		// the span was.
		if( fileType instanceof FileTypeNested && fileType.getInnerPatterns().size() > 0 )
		{
			FileTypeBase innerType = ( ( FileTypeNested )fileType ).getInnerType();

			for( int k = 0; k < pps.size(); k++ )
			{
				ParsePoint pp = pps.get( k );
				if( pp.nature == ParsePoint.Nature.INNER )
				{
					pps.remove( k );
					List<ParsePoint> innerPoints = parseContent( innerType, pp.substring( content ), parsePrettyPrinting );
					for( int j = innerPoints.size() - 1; j >= 0; j-- )
					{
						ParsePoint ppInner = innerPoints.get( j );
						ppInner.start += pp.start;
						ppInner.end += pp.start;
						pps.add( k, ppInner );
					}
				}
			}
		}

		log.debug( "<<< parseContent:outer exiting" );

		return pps;
	}

	/**
	 * Split content into lines (potentially very memory-consuming)
	 *
	 * @param content -- text which lines are analyzed.
	 * @return -- list of line ranges, excluding the line-ending characters.
	 */
	public static List<ParsePoint> parseLines( String content )
	{
		log.debug( ">>> parseLines entered." );

		if( StringUtils.isEmpty( content ) )
		{
			return new ArrayList<ParsePoint>();
		}

		// initial capacity estimated from the content length
		ArrayList<ParsePoint> pps = new ArrayList<ParsePoint>( Math.max( content.length() / 32, 64 ) );

		int start = 0;
		int end = content.length() - 1;
		int rPos = content.indexOf( '\r', start );
		int nPos = content.indexOf( '\n', start );
		int lineEnd;
		int lineEndChars;
		// CRLF counts as one two-character terminator; otherwise whichever lone \n or \r comes
		// first ends the line. rPos and nPos cache the next terminator positions and are searched
		// again only once passed. Example: "a\r\nb\nc" gives [0,0], [3,3], [5,5].
		while( start <= end )
		{
			if( rPos >= 0 && nPos == rPos + 1 )
			{
				lineEnd = nPos;
				lineEndChars = 2;
				rPos = content.indexOf( '\r', lineEnd + 1 );
				nPos = content.indexOf( '\n', lineEnd + 1 );
			}
			else if( nPos >= 0 && ( rPos < 0 || rPos > nPos ) )
			{
				lineEnd = nPos;
				lineEndChars = 1;
				nPos = content.indexOf( '\n', lineEnd + 1 );
			}
			else if( rPos >= 0 && nPos < 0 || nPos > rPos )
			{
				lineEnd = rPos;
				lineEndChars = 1;
				rPos = content.indexOf( '\r', lineEnd + 1 );
			}
			else
			{
				assert ( rPos < 0 );
				assert ( nPos < 0 );

				// end + 1 minus one terminator character makes the point end at end, covering a
				// final unterminated line.
				lineEnd = end + 1;
				lineEndChars = 1;
			}

			pps.add( new ParsePoint( ParsePoint.Nature.OTHER, start, lineEnd - lineEndChars ) );

			start = lineEnd + 1;
		}

		// A final terminator opens an empty last line, added as [end, end - 1]; for "a\n" that is
		// [1,0], which substring turns into "".
		if( endsWithNewLine( content ) )
		{
			pps.add( new ParsePoint( ParsePoint.Nature.OTHER, end, end - 1 ) );
		}

		log.debug( "<<< parseLines exiting." );

		return pps;
	}

	/**
	 * Compiles keywords (which may begin with '#' or '@') into patterns that match them as whole words.
	 */
	public static List<Pattern> compileKeywordPatterns( List<String> keywords, boolean caseSensitive )
	{
		// Returns an empty list for no keywords, else one pattern. Quoting makes '_' or the space
		// in "Line Input" match literally. The lookarounds reject a word character, '#' or '@'
		// just before and a word character after, so "Do" is not found inside "Double".
		List<Pattern> patterns = new ArrayList<Pattern>();
		if( keywords.isEmpty() )
			return patterns;

		StringBuilder alternatives = new StringBuilder();
		for( String keyword : keywords )
			alternatives.append( alternatives.length() == 0 ? "" : "|" ).append( Pattern.quote( keyword ) );
		patterns.add( Pattern.compile( "(?<![\\w#@])(?:" + alternatives + ")(?!\\w)", caseSensitive ? 0 : Pattern.CASE_INSENSITIVE ) );
		return patterns;
	}

	public static boolean endsWithNewLine( String input )
	{
		// Only the last character is checked, so "\r\n" counts through its \n.
		return input.endsWith( "\n" ) || input.endsWith( "\r" );
	}

	/**
	 * Keeps each pattern's next match and calls find again only once that match no longer lies
	 * ahead of the current position. Each round emits any gap before the nearest match as OTHER,
	 * then the match with its nature, and resumes after it, so the points cover start..end in
	 * order without overlap.
	 */
	private static List<ParsePoint> parseContent( String content, int start, int end, Pattern[] patterns, ParsePoint.Nature[] natures )
	{
		log.debug( ">>> parseContent:inner entered." );

		// initial capacity of 500 points
		ArrayList<ParsePoint> pps = new ArrayList<ParsePoint>( 500 );
		int countNumLoops = 0;
		int countNumFinds = 0;
		int countNumNoMores = 0;
		int countNumStillHaves = 0;

		try
		{
			Matcher[] matchers = new Matcher[patterns.length];
			for( int k = 0; k < matchers.length; k++ )
				matchers[k] = patterns[k].matcher( content );

			// Both arrays begin at 0, so every pattern is searched on the first round.
			int[] matchStarts = new int[matchers.length];
			int[] matchEnds = new int[matchers.length];

			while( start <= end )
			{
				countNumLoops++;

				int nearestStartIdx = -1;

				// Walks from the highest index down, and with <= the last qualifying pattern seen,
				// the lowest index, wins a tie.
				for( int k = matchStarts.length; k-- > 0; )
				{
					// -1 marks a pattern with no further match inside the range; it is never
					// searched again.
					if( matchStarts[k] < 0 )
						countNumNoMores++;
					else if( matchStarts[k] > start )
						countNumStillHaves++;
					else
					{
						countNumFinds++;

						if( matchers[k].find( start ) )
						{
							// With groups, group 1 gives the highlighted span. If group 1 took no
							// part, start(1) is -1 and the pattern counts as exhausted.
							if( matchers[k].groupCount() > 0 )
							{
								matchStarts[k] = matchers[k].start( 1 );
								// Clipped so a match running past end still yields a point inside
								// the range.
								matchEnds[k] = Math.min( matchers[k].end( 1 ) - 1, end );
							}
							else
							{
								matchStarts[k] = matchers[k].start();
								matchEnds[k] = Math.min( matchers[k].end() - 1, end );
							}
							if( matchStarts[k] > end )
								matchStarts[k] = -1;
						}
						else
						{
							matchStarts[k] = -1;
						}
					}

					if( matchStarts[k] >= 0 )
					{
						if( nearestStartIdx < 0 || matchStarts[k] <= matchStarts[nearestStartIdx] )
							nearestStartIdx = k;
					}
				}

				// no more matches
				if( nearestStartIdx < 0 )
				{
					// catch all remaining text
					pps.add( new ParsePoint( ParsePoint.Nature.OTHER, start, end ) );
					return pps;
				}

				// Example: at start 10 with the nearest match at [14,20], [10,13] is added as
				// OTHER, then [14,20], and scanning resumes at 21.
				if( matchStarts[nearestStartIdx] > start )
					pps.add( new ParsePoint( ParsePoint.Nature.OTHER, start, matchStarts[nearestStartIdx] - 1 ) );
				pps.add( new ParsePoint( natures[nearestStartIdx], matchStarts[nearestStartIdx], matchEnds[nearestStartIdx] ) );

				start = matchEnds[nearestStartIdx] + 1;
			}
		}
		catch( StackOverflowError soe )
		{
			// Deep regex backtracking can overflow the stack on long input. All points are then
			// dropped for a single OTHER point from 0 to end.
			log.error( "Stack overflow performing syntax highlighting. Continuing without highlighting." );
			pps.clear();
			pps.add( new ParsePoint( ParsePoint.Nature.OTHER, 0, end ) );
		}

		return pps;
	}

	/**
	 * getFileTypeByFileName returns the first type whose extension ends the name, so this order
	 * decides shared extensions.
	 */
	private static final FileTypeBase[] BUILT_IN_FILE_TYPES = new FileTypeBase[] {
			new FileTypeCs(),
			new FileTypeCpp(),
			new FileTypeObjectiveC(),
			new FileTypeJava(),
			new FileTypeJavaScript(),
			new FileTypeSgml(),
			new FileTypeTcl(),
			new FileTypeXml(),
			new FileTypeSql(),
			new FileTypeHtml(),
			new FileTypeShell(),
			new FileTypePerl(),
			new FileTypePython(),
			new FileTypeRuby(),
			new FileTypeVisualBasic(),
			new FileTypeJsp(),
			new FileTypePhp(),
			new FileTypeCss(),
			new FileTypeAspx()
	};


}
