/*
 * Describes C and C++ sources and headers, which share one set of extensions, constants and
 * keywords. The constant patterns and keyword list are static and package-visible, and
 * FileTypeObjectiveC reuses both. The constructor appends to lists inherited through
 * FileTypeBaseC, setting the title and description.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypeCpp extends FileTypeBaseC
{
		public FileTypeCpp()
      {
      title = "C++";
			description = "C++ source or header file";
      
      extensions.add( ".c" );
      extensions.add( ".cp" );
      extensions.add( ".cpp" );
      extensions.add( ".cc" ); 
      extensions.add( ".cxx" ); 
      extensions.add( ".h" ); 
      extensions.add( ".hp" ); 
      extensions.add( ".hpp" ); 
      extensions.add( ".hh" ); 
      extensions.add( ".hss" ); 
      extensions.add( ".hxx" ); 
      extensions.add( ".i" ); 
      extensions.add( ".inc" ); 
      extensions.add( ".inl" ); 
      extensions.add( ".rc" ); 
      extensions.add( ".ss" ); 
      extensions.add( ".ts" );
      
			// Arrays.asList only wraps the array. addAll then copies its Pattern references into
			// this instance's list.
			constantPatterns.addAll( Arrays.asList( CONSTANT_PATTERN_LIST ));

      // The keyword strings become patterns through FileTypeUtils.compileKeywordPatterns. This is
      // repeated for every new instance.
      keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList(KEYWORD_LIST), true ));
      }
      
   /**
    * The first pattern starts at a word boundary with a digit and then takes word characters and
    * dots, so 42, 0x1F and 3.14f each match whole. The second matches the four literal words.
    */
   static final Pattern[] CONSTANT_PATTERN_LIST = 
   {
      Pattern.compile( "\\b\\d[\\w\\.]*" ),
      Pattern.compile( "\\b(?:true|false|null|NULL)\\b" )
   };

	/**
	 * Besides C and C++ words, the list holds preprocessor directives written with their leading
	 * '#'. FileTypeObjectiveC also reads this array.
	 */
	static final String[] KEYWORD_LIST =  new String[]
   {
   	"if",
		"else",
		"while",
		"do",
		"for",
		"goto",
		"switch",
		"case",
		"default",
		"break",
		"continue",
		"return",
		"static",
		"extern",
		"using",
		"throw",
		"try",
		"catch",
		"finally",
		"void",
		"int",
		"long",
		"char",
		"float",
		"double",
		"boolean",
      "enum",
      "struct",
		"this",
		"base",
		"register",
		"volatile",
		"auto",
		"unsigned",
		"signed",
		"const",
		"typedef",
      "typeof",
      "sizeof",
		"class",
		"interface",
		"abstract",
		"virtual",
		"new",
		"delete",
		"public",
		"private",
		"protected",
		"namespace",
		"#if",
		"#ifdef",
		"#ifndef",
		"#else",
		"#elsif",
		"#endif",
		"#define",
		"#include",
      "#undef",
      "#error",
      "#warning",
			"#import",
			"defined"
   };
}
