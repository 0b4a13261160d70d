/*
 * Describes Gosu sources by building on FileTypeJava. Java's constants and keywords are kept, its
 * extensions are replaced, and Gosu's own keywords are appended.
 */
package com.welvitro.filetypes;

import java.util.Arrays;

public class FileTypeGosu extends FileTypeJava
{
	public FileTypeGosu()
	{
		title = "Gosu";
		description = "Gosu source code";

		// FileTypeJava's constructor has already run and added .java. Clearing first keeps Gosu
		// from also claiming Java files.
		extensions.clear();
		extensions.addAll( Arrays.asList( new String[]{".gr", ".grs", ".gs", ".gsp", ".gst", ".gsx"} ));

		// Appended after Java's patterns, so Java keywords still apply to Gosu files.
		keywordPatterns.addAll( FileTypeUtils.compileKeywordPatterns( Arrays.asList( keywords ), true ));
	}

    private static String[] keywords = {
            "and",
            "classpath",
            "construct",
            "delegate",
            "enhancement",
            "function",
            "get",
            "in",
            "not",
            "override",
            "params",
            "property",
            "print",
            "set",
            "typeis",
            "typeof",
            "uses",
            "using",
            "var",
            "vararg"
    };
}
