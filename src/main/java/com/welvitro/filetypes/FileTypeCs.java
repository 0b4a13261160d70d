/*
 * Describes C# sources: the .cs extension, numeric and true/false/null constants, a C#-specific
 * keyword list and foreach as an extra statement word. All are appended to the lists inherited
 * through FileTypeBaseC.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypeCs extends FileTypeBaseC
{
		public FileTypeCs()
      {
			title = "C#";
			description = "Microsoft C# Source Code";
			
			extensions.add( ".cs" );
			
			// A digit at a word boundary followed by word characters or dots, so 10, 0xFF and 2.5m
			// match as single constants.
			constantPatterns.add( Pattern.compile( "\\b\\d[\\w\\.]*" ));
			constantPatterns.add( Pattern.compile( "\\b(?:true|false|null)\\b" ));
			
			keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList(keywordList), true ));
			
			// statementPatterns holds plain strings, not compiled patterns, so the word is added
			// as text.
			statementPatterns.add( "foreach" );
      }

	/**
	 * Includes both the capitalised and lower-case forms of string and object, and region and
	 * preprocessor directives with their leading '#'.
	 */
	private static String[] keywordList =
		{
			"if",
			"else",
			"while",
			"do",
			"for",
			"foreach",
			"in",
			"goto",
			"switch",
			"case",
			"default",
			"break",
			"continue",
			"return",
			"static",
			"throw",
			"try",
			"catch",
			"finally",
			"get",
			"set",
			"void",
			"sbyte",
			"int",
			"char",
			"float",
			"double",
			"bool",
			"String",
			"Object",
			"string", 
			"object",
			"enum",
			"struct",    
			"this", 
			"super",
			"typeof",
			"is",
			"class",
			"interface",
			"abstract",
			"virtual",
			"override",
			"new",
			"public",
			"private",
			"protected",
			"internal",
			"const",
			"sealed",
			"namespace",
			"using",
			"#region",
			"#endregion",
			"#if",
			"#ifdef",
			"#ifndef",
			"#else",
			"#elsif",
			"#define",
			"#endif",

		};
}
