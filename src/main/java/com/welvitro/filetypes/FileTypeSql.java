/*
 * Sets up the SQL file type. It is marked case-insensitive, and its keyword patterns are compiled
 * to ignore case to match.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypeSql extends FileTypeBase
{
	public FileTypeSql()
	{
		title = "SQL";
		description = "SQL script";
		caseSensitive = false;

		extensions.add( ".sql" );
		extensions.add( ".ddl" );

		// A "--" comment runs to the end of its line.
		commentPatterns.add( Pattern.compile( "--.*" ));
		commentPatterns.add( Pattern.compile( "/\\*.*?\\*/", Pattern.DOTALL ));

		// A doubled quote stays inside the string, so "'it''s'" is one string rather than two.
		stringPatterns.add( Pattern.compile( "'(?:[^']|'')*'" ));

		constantPatterns.add( Pattern.compile( "\\b\\d[\\w\\.]*" ));
		// CASE_INSENSITIVE, so "TRUE", "Null" and "false" all match.
		constantPatterns.add( Pattern.compile( "\\b(?:true|false|null)\\b", Pattern.CASE_INSENSITIVE ));

		// The false flag compiles the keywords without case, in line with caseSensitive being
		// false.
		keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList( keywordList ), false ));
	}

	private static String[] keywordList =
		{
			"add", "all", "alter", "and", "as", "asc", "begin", "between", "by", "case", "check", "column",
			"commit", "constraint", "create", "database", "default", "delete", "desc", "distinct", "drop",
			"else", "end", "exists", "foreign", "from", "grant", "group", "having", "in", "index", "inner",
			"insert", "into", "is", "join", "key", "left", "like", "not", "on", "or", "order", "outer",
			"primary", "references", "revoke", "right", "rollback", "select", "set", "table", "then",
			"union", "unique", "update", "values", "view", "when", "where"
		};
}
