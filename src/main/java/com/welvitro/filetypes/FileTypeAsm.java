/*
 * Describes assembly-like sources: block, double-slash and semicolon comments, single-line C-style
 * quoted strings, and the extensions that select this type.
 */
package com.welvitro.filetypes;

import java.util.regex.Pattern;

public class FileTypeAsm extends FileTypeBase
{
    public FileTypeAsm()
    {
        // DOTALL lets the reluctant .*? cross newlines, so a block comment spanning several lines
        // matches as one piece ending at the first closing marker.
        commentPatterns.add( Pattern.compile( "/\\*.*?\\*/", Pattern.DOTALL | Pattern.MULTILINE ));
        commentPatterns.add( Pattern.compile( "//.*" ));
        // Without DOTALL the dot stops at a line break, so a semicolon comment runs only to the
        // end of its line.
        commentPatterns.add( Pattern.compile( ";.*" ));

        stringPatterns.add( PATTERN_CSTYLE_STRING_DOUBLE_QUOTES );
        stringPatterns.add( PATTERN_CSTYLE_STRING_SINGLE_QUOTES );

        extensions.add( ".s" );
        extensions.add( ".asm" );
        extensions.add( ".uc" );
        extensions.add( ".mmp" );
        extensions.add( ".seq" );
    }
}
