/*
 * Checks file type lookup by name, the parse points that parseContent and parseLines produce, and
 * how ParsePoints.tagAll turns them into tagged, tab-expanded and wrapped lines.
 */
package com.welvitro.filetypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FileTypesTest {

	/**
	 * Null when no type matches the name, so unknown names can be asserted directly.
	 */
	static String title(String fileName) {
		FileTypeBase type = FileTypeUtils.getFileTypeByFileName(fileName);
		return type == null ? null : type.getTitle();
	}

	@Test
	public void fileTypeByFileNameKnowsEachBuiltInType() {
		String[][] expected = { { "a.cpp", "C++" }, { "Main.java", "Java" }, { "page.php", "PHP" }, { "view.jsp", "JSP" },
				{ "style.css", "CSS" }, { "run.py", "Python" }, { "q.sql", "SQL" }, { "Makefile", "Shell Script" },
				{ "P.cs", "C#" }, { "v.m", "Objective-C" }, { "app.js", "JavaScript" }, { "doc.sgml", "SGML" },
				{ "t.tcl", "Tcl" }, { "pom.xml", "XML" }, { "index.HTML", "HTML" }, { "s.pl", "Perl" }, { "r.rb", "Ruby" },
				{ "m.bas", "Visual Basic" }, { "c.ascx", "ASP.NET" } };
		for (String[] nameAndTitle : expected) {
			// The file name is the failure message, so a failing entry names itself.
			assertEquals(nameAndTitle[0], nameAndTitle[1], title(nameAndTitle[0]));
		}
		assertNull(title("notes.zzz"));
		assertNull(title("a.cq"));
	}

	/**
	 * Prints each point other than OTHER as the first letter of its nature and its text; comments
	 * and constants both print as C.
	 */
	static String parsed(FileTypeBase type, String content) {
		StringBuilder result = new StringBuilder();
		for (ParsePoint pp : FileTypeUtils.parseContent(type, content)) {
			if (pp.nature != ParsePoint.Nature.OTHER) {
				result.append(pp.nature.name().charAt(0)).append(':').append(pp.substring(content)).append(' ');
			}
		}
		return result.toString();
	}

	@Test
	public void parseContentMarksCommentsStringsKeywordsAndConstants() {
		assertEquals("C:// note K:int C:42 C:/* a\nb */ K:String C:\"a<b\" ",
				parsed(new FileTypeJava(), "// note\nint x = 42; /* a\nb */\nString s = \"a<b\";\n"));
		// #include is one keyword, while int_x and printf are not keywords.
		assertEquals("K:#include K:char C:'c' ", parsed(new FileTypeCpp(), "#include <stdio.h>\nchar c = 'c'; int_x = printf;\n"));
		// A triple-quoted string stays one constant across its line break, so the if inside it is
		// not a keyword.
		assertEquals("C:\"\"\"doc\n    if not\"\"\" ", parsed(new FileTypePython(), "x = \"\"\"doc\n    if not\"\"\""));
	}

	@Test
	public void parseContentParsesPhpInsideItsTagsWithTheInnerType() {
		String page = "<p>if</p>\n<?php if ($a) echo 'x'; ?>\n";
		// Outside the PHP tags only tag names are marked, so the if in the HTML text is not;
		// between the tags the PHP rules mark if, the variable and the string.
		assertEquals("K:p K:p K:?php K:if F:$a C:'x' K:? ", parsed(new FileTypePhp(), page));
		assertEquals("K:p K:p K:?php K:if F:$x C:\"y\" K:? K:b K:b ",
				parsed(new FileTypePhp(), "<p>Hi</p><?php if ($x) echo \"y\"; ?><b>bold</b>"));
	}

	@Test
	public void keywordsMatchWholeWordsOnly() {
		// Keywords match only as whole words: x@endless, #ifx and iff stay unmarked.
		assertEquals("K:@end K:#if ", parsed(new FileTypeObjectiveC(), "@end x@endless #if #ifx iff\n"));
		// SQL keywords match in any case, but not as part of selected.
		assertEquals("K:SELECT K:from ", parsed(new FileTypeSql(), "SELECT selected from t\n"));
	}

	static String lines(String content) {
		List<String> result = new ArrayList<String>();
		for (ParsePoint pp : FileTypeUtils.parseLines(content)) {
			result.add(pp.substring(content));
		}
		return result.toString();
	}

	@Test
	public void parseLinesSplitsEveryLineEnding() {
		// \r\n, \r and \n each end a line, and an ending at the very end yields an empty last
		// line; empty content gives no lines.
		assertEquals("[a, b, c, ]", lines("a\r\nb\rc\n"));
		assertEquals("[a, , b]", lines("a\n\nb"));
		assertEquals("[]", lines(""));
	}

	@Test
	public void tagAllExpandsTabsAndWrapsLongLines() {
		String content = "\tint x;\nabcdefghij\n";
		ParsePoints points = new ParsePoints(new ArrayList<ParsePoint>(FileTypeUtils.parseContent(new FileTypeJava(), content)));
		List<ParsePoint> lines = FileTypeUtils.parseLines(content);
		String[] start = { "", "<c>", "<k>", "<f>", "<s>", "<i>" };
		String[] stop = { "", "</c>", "</k>", "</f>", "</s>", "</i>" };
		// Tab width 4, wrap width 6 and the <br/> insert: the tab fills four columns, the empty
		// last line still shows as a space, and abcdefghij breaks after six characters.
		String[] tagged = points.tagAll(content, lines.toArray(new ParsePoint[lines.size()]), start, stop, 4, 6, "<br/>", true);
		assertEquals(Arrays.asList("&nbsp;  &nbsp;<k>int</k>&nbsp;x;", "abcdef<br/>ghij", "&nbsp;"), Arrays.asList(tagged));

		content = "abcdefghijklm\naa.bbbbbbbbbb";
		points = new ParsePoints(new ArrayList<ParsePoint>(FileTypeUtils.parseContent(new FileTypeJava(), content)));
		lines = FileTypeUtils.parseLines(content);
		tagged = points.tagAll(content, lines.toArray(new ParsePoint[lines.size()]), start, stop, 4, 4, "|", true);
		// With width 4, aa.bbbbbbbbbb breaks after the dot rather than after four characters, then
		// every four.
		assertEquals(Arrays.asList("abcd|efgh|ijkl|m", "aa.|bbbb|bbbb|bb"), Arrays.asList(tagged));
	}
}
