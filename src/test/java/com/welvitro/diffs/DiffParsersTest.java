/*
 * Tests the diff parsers by wrapping diff text in a SimpleLineReader, handing it to a parser and
 * reading chunks until read returns null. Each chunk prints as a sign and two [line,count] pairs,
 * the previous file's then the next file's; the signs seen here are * for a modification, - for a
 * deletion, + for an insertion and # for copied lines. Single-file tests compare the joined chunk
 * strings, multi-file tests also prefix each chunk with its file names, and the last test passes
 * chunks through filters that merge, drop or group them.
 */
package com.welvitro.diffs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvitro.io.SimpleLineReader;
import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiffParsersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every test parses in-memory text through this reader, so only the CVS test needs real files.
	 */
	static SimpleLineReader lines(String text) {
		return new SimpleLineReader(new StringReader(text));
	}

	/**
	 * Prefixes each chunk with its prev->next file names, so multi-file results show where a chunk
	 * came from, and closes the reader at the end.
	 */
	static List<String> readAll(ITypedInputStream<DiffChunk> reader) throws IOException {
		List<String> result = new ArrayList<String>();
		DiffChunk chunk;
		while ((chunk = reader.read()) != null) {
			result.add(chunk.prevFileName + "->" + chunk.nextFileName + " " + chunk);
		}
		reader.close();
		return result;
	}

	/**
	 * Joins the chunk strings with no separator and leaves the reader open; callers only compare
	 * chunk shapes.
	 */
	static String chunks(ITypedInputStream<DiffChunk> reader) throws IOException {
		StringBuilder result = new StringBuilder();
		DiffChunk chunk;
		while ((chunk = reader.read()) != null) {
			result.append(chunk);
		}
		return result.toString();
	}

	// prev: a b c d; next: a B c d e f
	static final String NORMAL = "2c2\n< b\n---\n> B\n4a5,6\n> e\n> f\n";
	static final String RCS = "d2 1\na2 1\nB\na4 2\ne\nf\n";
	/**
	 * Unified form of the same change; the text after the tab in each header is not part of the
	 * file name.
	 */
	static final String UNIFIED = "--- old.txt\t2020-01-01\n+++ new.txt\t2020-01-02\n@@ -1,4 +1,6 @@\n a\n-b\n+B\n c\n d\n+e\n+f\n";

	@Test
	public void autoDetectReadsNormalRcsAndUnifiedDiffs() throws IOException {
		assertEquals("*[2,1],[2,1]+[5,0],[5,2]", chunks(new DiffParserAutoDetect(lines(NORMAL))));
		assertEquals("-[2,1],[2,0]+[2,0],[2,1]+[5,0],[5,2]", chunks(new DiffParserAutoDetect(lines(RCS))));
		assertEquals("+[2,0],[2,3]-[3,1],[6,0]", chunks(new DiffParserAutoDetect(lines("a1 3\nX\nY\nZ\nd3 1\n"))));
		assertEquals("+[2,0],[2,2]+[3,0],[5,1]", chunks(new DiffParserAutoDetect(lines("a1 2\nX\nY\na2 1\nZ\n"))));
		// Unified hunks also yield # chunks for the unchanged context lines, each carrying the
		// names from the --- and +++ headers.
		assertEquals("[old.txt->new.txt #[1,1],[1,1], old.txt->new.txt -[2,1],[2,0], old.txt->new.txt +[2,0],[2,1], "
				+ "old.txt->new.txt #[3,2],[3,2], old.txt->new.txt +[5,0],[5,2]]",
				readAll(new DiffParserAutoDetect(lines(UNIFIED))).toString());
	}

	@Test(expected = DiffParsingException.class)
	public void autoDetectRejectsTextThatIsNoDiff() throws IOException {
		// Text that matches no format fails on the first read instead of yielding no chunks.
		new DiffParserAutoDetect(lines("hello world\nsecond line\n")).read();
	}

	@Test
	public void unifiedReadsHunksWithoutHeadersAndMissingNewlines() throws IOException {
		// With no header lines both names come from the constructor; the backslash lines mark a
		// missing final newline and are not read as content.
		DiffParserUnified parser = new DiffParserUnified(lines("@@ -1 +1 @@\n-x\n\\ No newline at end of file\n+y\n"
				+ "\\ No newline at end of file\n@@ -0,0 +2,1 @@\n+z\n"), "f", "f", false);
		DiffChunk deletion = parser.read();
		DiffChunk insertion = parser.read();
		assertEquals("x", deletion.prevLines[0]);
		assertEquals("y", insertion.nextLines[0]);
		assertEquals(1, insertion.prevLineNumber);
		assertEquals("+[1,0],[2,1]", parser.read().toString());
		assertNull(parser.read());
	}

	@Test
	public void gnuWithContextMarkerGivesNumberedCopyChunks() throws IOException {
		String text = "********\n  a\n" + NORMAL.replace("4a5,6", "  c\n  d\n4a5,6") + "********\n  g\n";
		DiffParserGnu parser = new DiffParserGnu(lines(text), "p", "n", "********");
		assertEquals("#[1,1],[1,1]*[2,1],[2,1]#[3,2],[3,2]+[5,0],[5,2]#[5,1],[7,1]", chunks(parser));
	}

	@Test
	public void gnuRejectsContextLinesWithoutContextMarker() throws IOException {
		try {
			// Without a context marker the leading context line cannot be parsed, so reading
			// throws.
			new DiffParserGnu(lines("  a\n2c2\n< b\n---\n> B\n")).read();
			fail();
		} catch (DiffParsingException expected) {
		}
	}

	/**
	 * Two CVS entries: a unified one, and a normal-format one with no --- header, whose name can
	 * only come from its RCS file line, kept as a path without the ,v suffix.
	 */
	static final String CVS = "Index: src/a.txt\n" + "===================================================================\n"
			+ "RCS file: src/a.txt,v\nretrieving revision 1.1\ndiff -u -r1.1 a.txt\n"
			+ "--- src/a.txt\t1 Jan 2020\t1.1\n+++ src/a.txt\t2 Jan 2020\n@@ -1,2 +1,2 @@\n a\n-b\n+B\n"
			+ "Index: b.txt\n" + "===================================================================\n"
			+ "RCS file: /cvsroot/proj/b.txt,v\nretrieving revision 1.4\ndiff -r1.4 b.txt\n1d0\n< x\n";
	static final String SVN = "Index: a.txt\n===================================================================\n"
			+ "--- a.txt\t(revision 1)\n+++ a.txt\t(working copy)\n@@ -1,2 +1,2 @@\n a\n-b\n+B\n"
			+ "Index: b.txt\n===================================================================\n"
			+ "--- b.txt\t(revision 1)\n+++ b.txt\t(working copy)\n@@ -1 +0,0 @@\n-x\n";
	/**
	 * Perforce headers give a depot path and a workspace path; the expected results use the
	 * workspace path for both sides.
	 */
	static final String P4 = "==== //depot/a.txt#3 - /ws/a.txt ====\n@@ -1,2 +1,2 @@\n a\n-b\n+B\n"
			+ "==== //depot/b.txt#1 - /ws/b.txt ====\n@@ -1 +0,0 @@\n-x\n";
	static final String DIFF_RUN = "diff -ruN old/a.txt new/a.txt\n--- old/a.txt\t2020-01-01\n+++ new/a.txt\t2020-01-02\n"
			+ "@@ -1,2 +1,2 @@\n a\n-b\n+B\ndiff -ruN old/b.txt new/b.txt\n--- old/b.txt\t2020-01-01\n"
			+ "+++ new/b.txt\t2020-01-02\n@@ -1 +0,0 @@\n-x\n";
	/**
	 * The [ 1 ] and [ 2 ] lines name the files, and each line between ======= separators has a
	 * previous line number and a marker: two spaces for an unchanged line, * for a changed pair,
	 * <! for a removed line.
	 */
	static final String ULTRA = "Comparing:\n[ 1 ] old/a.txt\n[ 2 ] new/a.txt\n=======\n1\t  \ta\n=======\n2\t* \tb\n\t* \tB\n"
			+ "=======\nComparing:\n[ 1 ] old/b.txt\n[ 2 ] new/b.txt\n=======\n1\t<!\tx\n=======\n";
	/**
	 * Each StarTeam file's lines sit between -- separators, with previous and next line numbers
	 * before the bar and a leading - or + for removed or added lines.
	 */
	static final String STARTEAM = "Folder: proj  (working dir: work)\na.txt Revision: 1.2\na.txt (working file)\n--\n"
			+ "      1       1|a\n-     2        |b\n+             2|B\n--\nb.txt Revision: 1.1\nb.txt (working file)\n--\n"
			+ "-     1        |x\n--\n";
	/**
	 * The Diffing line gives the previous name and the Against line the next name, each followed
	 * by a normal-format diff.
	 */
	static final String VSS = "Diffing: $/proj/a.txt\nAgainst: /ws/a.txt\n\n2c2\n< b\n---\n> B\n\n"
			+ "Diffing: $/proj/b.txt\nAgainst: /ws/b.txt\n\n1d0\n< x\n";

	/**
	 * Checks which reader was picked by its format name before reading every chunk.
	 */
	static String detect(String text, String expectedFormat) throws IOException {
		IMultiFileDiffChunkReader reader = DiffParserAutoDetectMultiFile.getDiffReader(lines(text));
		assertEquals(expectedFormat, reader.getFormatName());
		return readAll(reader).toString();
	}

	@Test
	public void multiFileAutoDetectPicksTheReaderAndNamesEachFile() throws IOException {
		assertEquals("[src/a.txt->src/a.txt #[1,1],[1,1], src/a.txt->src/a.txt -[2,1],[2,0], src/a.txt->src/a.txt +[2,0],[2,1], "
				+ "/cvsroot/proj/b.txt->/cvsroot/proj/b.txt -[1,1],[1,0]]", detect(CVS, "CVS-style"));
		assertEquals("[a.txt->a.txt #[1,1],[1,1], a.txt->a.txt -[2,1],[2,0], a.txt->a.txt +[2,0],[2,1], "
				+ "b.txt->b.txt -[1,1],[1,0]]", detect(SVN, "Subversion-style"));
		// An Index header with its separator but no body at the end adds no chunks.
		assertEquals(detect(SVN, "Subversion-style"), detect(SVN + "Index: c.txt\n" + SVN.split("\n")[1] + "\n", "Subversion-style"));
		assertEquals("[/ws/a.txt->/ws/a.txt #[1,1],[1,1], /ws/a.txt->/ws/a.txt -[2,1],[2,0], /ws/a.txt->/ws/a.txt +[2,0],[2,1], "
				+ "/ws/b.txt->/ws/b.txt -[1,1],[1,0]]", detect(P4, "Perforce-style"));
		assertEquals("[old/a.txt->new/a.txt #[1,1],[1,1], old/a.txt->new/a.txt -[2,1],[2,0], old/a.txt->new/a.txt +[2,0],[2,1], "
				+ "old/b.txt->new/b.txt -[1,1],[1,0]]", detect(DIFF_RUN, "Unified-style"));
		assertEquals("[old/a.txt->new/a.txt #[1,1],[1,1], old/a.txt->new/a.txt *[2,1],[2,1], old/b.txt->new/b.txt -[1,1],[1,0]]",
				detect(ULTRA, "UltraCompare-style"));
		assertEquals("[p.txt->n.txt +[1,0],[1,1], p.txt->n.txt #[1,1],[2,1]]",
				detect("[ 1 ] p.txt\n[ 2 ] n.txt\n=======\n\t!>\tX\n=======\n1\t  \ta\n=======\n", "UltraCompare-style"));
		// StarTeam names join the working directory and the file name with the platform separator.
		String sep = File.separator;
		assertEquals("[work" + sep + "a.txt->work" + sep + "a.txt #[1,1],[1,1], work" + sep + "a.txt->work" + sep + "a.txt -[2,1],[0,0], "
				+ "work" + sep + "a.txt->work" + sep + "a.txt +[1,0],[2,1], work" + sep + "b.txt->work" + sep + "b.txt -[1,1],[1,0]]",
				detect(STARTEAM, "StarTeam-style"));
		// Dropping the final -- separator, the last three characters, changes nothing.
		assertEquals(detect(STARTEAM, "StarTeam-style"), detect(STARTEAM.substring(0, STARTEAM.length() - 3), "StarTeam-style"));
		// A section that reports identical files adds no chunks.
		assertEquals(detect(STARTEAM, "StarTeam-style"), detect(STARTEAM.replace("b.txt Revision",
				"c.txt Revision: 1.1\nc.txt (working file)\n--\nFiles are identical\nb.txt Revision"), "StarTeam-style"));
		assertEquals("[$/proj/a.txt->/ws/a.txt *[2,1],[2,1], $/proj/b.txt->/ws/b.txt -[1,1],[1,0]]", detect(VSS, "VSS-style"));
		// Where the single-file detector throws, this one returns null when no format matches.
		assertNull(DiffParserAutoDetectMultiFile.getDiffReader(lines("just some text\nand more\n")));
	}

	@Test
	public void gitDiffNamesWithoutPrefixesAndIndexHashesAsDescriptions() throws IOException {
		// The a/ and b/ prefixes are cut from the names, the index hashes become the file
		// descriptions, and /dev/null stays as the previous name of a new file.
		DiffParserGit parser = new DiffParserGit(lines("diff --git a/src/a.txt b/src/a.txt\nindex 1234567..89abcde 100644\n"
				+ "--- a/src/a.txt\n+++ b/src/a.txt\n@@ -1,2 +1,2 @@\n a\n-b\n+B\n"
				+ "diff --git a/b.txt b/b.txt\nnew file mode 100644\nindex 0000000..1111111\n--- /dev/null\n+++ b/b.txt\n@@ -0,0 +1 @@\n+new\n"));
		DiffChunk first = parser.read();
		assertEquals("src/a.txt", first.prevFileName);
		assertEquals("src/a.txt", first.nextFileName);
		assertEquals("1234567", first.prevFileDesc);
		assertEquals("89abcde", first.nextFileDesc);
		// The first file's deletion and insertion chunks are skipped to reach the second file.
		parser.read();
		parser.read();
		DiffChunk added = parser.read();
		assertEquals("+[1,0],[1,1] /dev/null b.txt 0000000 1111111", added + " " + added.prevFileName + " " + added.nextFileName
				+ " " + added.prevFileDesc + " " + added.nextFileDesc);
		assertNull(parser.read());
	}

	@Test
	public void cvsNamesBecomeRepositoryPathsInAWorkingDirectory() throws IOException {
		// Builds src/CVS with Root and Repository files so the parser can map the working file to
		// a repository path.
		File src = folder.newFolder("src", "CVS");
		Files.write(new File(src, "Root").toPath(), ":pserver:anon@cvs.example.org:/cvsroot\n".getBytes("UTF-8"));
		Files.write(new File(src, "Repository").toPath(), "proj/src\n".getBytes("UTF-8"));
		DiffParserCvs parser = new DiffParserCvs(lines(CVS), folder.getRoot());
		// The path part of Root, the Repository value and the file name join into the repository
		// path.
		assertEquals("/cvsroot/proj/src/a.txt", parser.read().prevFileName);
		new File(src, "Repository").delete();
		// Without the Repository file the name from the diff header is kept.
		assertEquals("src/a.txt", new DiffParserCvs(lines(CVS), folder.getRoot()).read().prevFileName);
	}

	@Test
	public void chunkFiltersConsolidateSkipCopiesAndGroupByFile() throws IOException {
		assertEquals("#[1,1],[1,1]*[2,1],[2,1]#[3,2],[3,2]+[5,0],[5,2]", chunks(new DiffChunkModificationConsolidator(
				BufferedTypedInputStream.createBuffered(new DiffParserAutoDetect(lines(UNIFIED))))));
		String goneAndNew = "diff -ruN old/gone.txt new/gone.txt\n--- old/gone.txt\t2020-01-01\n+++ new/gone.txt\t1970-01-01\n"
				+ "@@ -1,2 +0,0 @@\n-a\n-b\ndiff -ruN old/new.txt new/new.txt\n--- old/new.txt\t1970-01-01\n"
				+ "+++ new/new.txt\t2020-01-02\n@@ -0,0 +1,2 @@\n+c\n+d\n";
		// Chunks of different files are not merged: a whole-file removal and a whole-file addition
		// stay a deletion and an insertion.
		assertEquals("[old/gone.txt->new/gone.txt -[1,2],[1,0], old/new.txt->new/new.txt +[1,0],[1,2]]",
				readAll(new DiffChunkModificationConsolidator(BufferedTypedInputStream.createBuffered(
						DiffParserAutoDetectMultiFile.getDiffReader(lines(goneAndNew))))).toString());
		// Only the # chunks of unchanged lines are dropped.
		assertEquals("-[2,1],[2,0]+[2,0],[2,1]+[5,0],[5,2]",
				chunks(new ChangesOnlyDiffChunkReader(new DiffParserAutoDetect(lines(UNIFIED)))));

		ByFileDiffChunkReader byFile = new ByFileDiffChunkReader(
				BufferedTypedInputStream.createBuffered(DiffParserAutoDetectMultiFile.getDiffReader(lines(SVN))));
		// Chunks come grouped per file: three for a.txt, one for b.txt, then null.
		assertEquals(3, byFile.readFileChunks().size());
		List<DiffChunk> second = byFile.readFileChunks();
		assertEquals("b.txt", second.get(0).prevFileName);
		assertEquals(1, second.size());
		assertNull(byFile.readFileChunks());

		List<DiffChunk> list = new ArrayList<DiffChunk>();
		list.add(second.get(0));
		// The base filter with nothing overridden hands on the very same chunk objects, then null.
		AbstractDiffChunkFilter filter = new AbstractDiffChunkFilter(new CollectionDiffChunkReader(list));
		assertSame(second.get(0), filter.readChunk());
		assertNull(filter.readChunk());
	}
}
