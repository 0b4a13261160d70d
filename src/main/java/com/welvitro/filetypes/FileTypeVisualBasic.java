/*
 * Configures the Visual Basic file type: extensions, comment, string and constant patterns, and
 * one case-sensitive keyword pattern built from keywordList. FileTypeUtils.parseContent lets
 * comment patterns win over strings and constants at the same offset.
 */
package com.welvitro.filetypes;

import java.util.Arrays;
import java.util.regex.Pattern;

public class FileTypeVisualBasic extends FileTypeBase
{
    public FileTypeVisualBasic()
    {
        title       = "Visual Basic";
        description = "Visual Basic";
        extensions.add( ".vb"   );
        extensions.add( ".vbs"  );
        extensions.add( ".vbx"  );
        extensions.add( ".bas"  );
        extensions.add( ".frm"  );
        extensions.add( ".cls"  );
        extensions.add( ".ctl"  );

        // REM must stand as a whole uppercase word. Like the apostrophe form below, the match runs
        // to the end of the line because '.' stops at line terminators.
        commentPatterns.add( Pattern.compile( "\\bREM\\b.*" ) );
        commentPatterns.add( Pattern.compile( "'.*" ) );

        // Lazy, so each match ends at the first closing quote on the same line.
        stringPatterns.add( Pattern.compile( "\".*?\"" ) );

        // Numbers start at a word boundary with a digit and may carry letters and dots, e.g.
        // "3.14" or "10L"; hex such as "&HFF" is matched by the next pattern.
        constantPatterns.add( Pattern.compile( "\\b\\d[\\w\\.]*" ) );
        constantPatterns.add( Pattern.compile( "&H[0-9A-Fa-f]*" ) );

        constantPatterns.add( Pattern.compile( "\\b(?:true|false)\\b", Pattern.CASE_INSENSITIVE ) );

        // Case-sensitive, so "And" is marked but "and" is not. The "_" keyword matches only with
        // no word character beside it, as in a trailing " _".
        keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList(keywordList ), true ) );
    }

    /**
     * Repeated names such as "Date" or "Error" only add duplicate alternatives to the single
     * compiled pattern.
     */
    private static String[] keywordList = new String[] {
            "_",
            "And",
            "As",
            "Binary", "ByRef", "ByVal",
            "Date", "Else", "Empty", "Error",
            "False", "For", "Friend",
            "Get",
            "Input", "Is",
            "Len", "Let", "Lock",
            "Me", "Mid",
            "New", "Next", "Nothing", "Null",
            "On", "Option", "Optional",
            "ParamArray", "Print", "Private", "Property", "Public",
            "Resume",
            "Seek", "Set", "Static", "Step", "String",
            "Then", "Time", "To", "True",
            "WithEvent",
            "AppActivate",
            "Beep",
            "Call", "Case", "ChDir", "ChDrive", "Close", "Const",
            "Date", "Declare", "Deftype", "DeleteSetting", "Dim", "Do",
                "Loop", "End", "Enum", "Erase", "Error", "Event", "Exit",
            "FileCopy", "For", "Each", "Next", "Function",
            "Get", "GoSub", "Return", "GoTo",
            "If", "Else", "Than", "Implements", "Input",
            "Kill",
            "Let", "Line Input", "Load", "Lock", "Unlock", "LSet",
            "Mid", "MkDir",
            "Name",
            "Or", "Open", "Option",
                "Base", "Compare", "Explicit",
                "Property", "Public", "Put",
            "RaiseEvent", "Randomize", "ReDim", "Rem", "Reset",
                "Resume", "RmDir", "RSet",
            "SavePicture", "SaveSetting", "Seek", "Select", "SendKeys",
                "Set", "SetAttr", "Static", "Stop", "Sub",
            "Time", "Type",
            "Unload",
            "While", "Wend", "Width", "With", "Write"
           };
}
