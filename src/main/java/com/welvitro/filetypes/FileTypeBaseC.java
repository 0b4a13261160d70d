/*
 * Sets up the lexical patterns the C family shares: block and line comments, double- and
 * single-quoted strings, semicolon-ended statements and the control keywords that start
 * statements.
 */
package com.welvitro.filetypes;

import java.util.regex.Pattern;

/**
 * The base of the C family's file types: C-style comments and strings, and statements.
 */
public class FileTypeBaseC extends FileTypeBase
{
    public FileTypeBaseC()
    {
        commentPatterns.add( Pattern.compile( "/\\*.*?\\*/", Pattern.DOTALL | Pattern.MULTILINE ));
        // Without DOTALL, a line comment stops at the end of its line.
        commentPatterns.add( Pattern.compile( "//.*" ));

        stringPatterns.add( PATTERN_CSTYLE_STRING_DOUBLE_QUOTES );
        stringPatterns.add( PATTERN_CSTYLE_STRING_SINGLE_QUOTES );

        statementTokens.add( ";" );

        statementPatterns.add( "if" );
        statementPatterns.add( "else" );
        statementPatterns.add( "while" );
        statementPatterns.add( "do" );
        statementPatterns.add( "for" );
        statementPatterns.add( "switch" );
        statementPatterns.add( "case" );
    }
}
