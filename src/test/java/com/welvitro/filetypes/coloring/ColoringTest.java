/*
 * Checks HTML syntax coloring: a color recipe built from a file type and content marks up and
 * escapes that content, SyntaxColoringHtmlCache reuses recipes while tracking hits and cost,
 * ParseLinesCache evicts by cost, and content sources decode bytes and hash their content.
 */
package com.welvitro.filetypes.coloring;

import static org.junit.Assert.assertEquals;

import com.welvitro.filetypes.FileTypeJava;
import com.welvitro.filetypes.FileTypeUtils;
import com.welvitro.filetypes.ParseLinesCache;
import com.welvitro.filetypes.ParsePoint;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ColoringTest {

	static final String JAVA = "// note\nint x = 42;\nString s = \"a<b\";\n";
	/**
	 * Expected output with the cache's own tags: one span class per nature, with the quotes and <
	 * escaped inside the string constant.
	 */
	static final String COLORED = "<span class=\"CodeComment\">// note</span>\n"
			+ "<span class=\"CodeKeyword\">int</span> x = <span class=\"CodeConstant\">42</span>;\n"
			+ "<span class=\"CodeKeyword\">String</span> s = <span class=\"CodeConstant\">&quot;a&lt;b&quot;</span>;\n";

	/**
	 * Tags named after the lowercased nature, and none for OTHER, keep the expected strings short.
	 */
	static final ISyntaxColorTags TAGS = new ISyntaxColorTags() {
		public String getStartTag(ParsePoint.Nature nature) {
			return nature == ParsePoint.Nature.OTHER ? "" : "<" + nature.name().toLowerCase() + ">";
		}

		public String getStopTag(ParsePoint.Nature nature) {
			return nature == ParsePoint.Nature.OTHER ? "" : "</" + nature.name().toLowerCase() + ">";
		}
	};

	@Test
	public void colorRecipeMarksUpAndEscapesJava() {
		String content = "// note\nif (a && b)\n\n";
		// && is escaped to &amp;&amp; and the empty line becomes &nbsp; so it still shows.
		assertEquals("<comment>// note</comment>\n<keyword>if</keyword> (a &amp;&amp; b)\n&nbsp;\n",
				SyntaxColoringHtml.getColorRecipe(new FileTypeJava(), content, TAGS).apply(content));
	}

	@Test
	public void coloringCacheGivesTheSameRecipeAndSkipsLargeContent() {
		SyntaxColoringHtmlCache cache = new SyntaxColoringHtmlCache(100000);
		ContentSourceString source = new ContentSourceString(new FileTypeJava(), JAVA, null);
		assertEquals(COLORED, cache.getColorRecipe(source, FileTypeUtils.parseLines(JAVA)).apply(JAVA));
		assertEquals(COLORED, cache.getColorRecipe(source, FileTypeUtils.parseLines(JAVA)).apply(JAVA));
		assertEquals(2, cache.getCacheRequests());
		// The first request misses and the second hits: 1 of 2.
		assertEquals(0.5, cache.getHitRate(), 0.0);
		// The cost counts the characters of the cached content.
		assertEquals(JAVA.length(), cache.getCost());

		cache.setMaxHighlightSize(10);
		// Content longer than the highlight limit is only escaped, not colored.
		assertEquals("// note\nint x = 42;\nString s = &quot;a&lt;b&quot;;\n",
				cache.getColorRecipe(source, FileTypeUtils.parseLines(JAVA)).apply(JAVA));
		cache.setMaxCost(10);
		// A maximum cost below the current cost evicts the entry.
		assertEquals(0, cache.getSize());
	}

	static ContentSourceString text(String content) {
		return new ContentSourceString(null, content, null);
	}

	@Test
	public void lineCacheAnswersAgainAndDropsTheLeastRecentlyUsed() {
		ParseLinesCache cache = new ParseLinesCache(3);
		assertEquals(2, cache.getLines(text("a\nb")).size());
		assertEquals(2, cache.getLines(text("a\nb")).size());
		assertEquals(0.5, cache.getHitRate(), 0.0);

		cache.getLines(text("c\nd"));
		cache.getLines(text("a\nb")); // hit: "a\nb" is now the most recently used
		cache.getLines(text("e\nf")); // over the cost: "c\nd" goes, two entries stay
		assertEquals(2, cache.getSize());
		cache.getLines(text("a\nb")); // hit
		cache.getLines(text("c\nd")); // miss
		// The hits are requests 2, 4 and 6 of the 7.
		assertEquals(3.0 / 7, cache.getHitRate(), 1e-9);
		assertEquals(7, cache.getCacheRequests());
	}

	@Test
	public void contentSourcesDecodeAndHash() {
		byte[] utf8 = "caf\u00e9".getBytes(StandardCharsets.UTF_8);
		byte[] latin1 = "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals("caf\u00e9", new ContentSourceByteArray(utf8, null, null).getContent());
		// Offsets count decoded characters, with the end exclusive.
		assertEquals("af", new ContentSourceByteArray(utf8, null, null).getContent(1, 3));
		// With no charset given, the Latin-1 bytes decode to the same text as the UTF-8 bytes.
		assertEquals("caf\u00e9", new ContentSourceByteArray(latin1, null, null).getContent());
		assertEquals("caf\u00e9", new ContentSourceByteArray(latin1, null, StandardCharsets.ISO_8859_1).getContent());
		// A given charset is used as is: the two UTF-8 bytes of é become two Latin-1 characters.
		assertEquals("caf\u00c3\u00a9", new ContentSourceByteArray(utf8, null, StandardCharsets.ISO_8859_1).getContent());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", new ContentSourceByteArray("abc".getBytes(StandardCharsets.US_ASCII), null, null).getContentMd5());

		ContentSourceString source = text("abc");
		assertEquals("abc", source.getContent());
		assertEquals(3, source.getContentLength());
		// The MD5 hex of abc, the same as for the byte source.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", source.getContentMd5());
	}
}
