/*
 * Tests the line counter at several levels: one test runs Main in a separate JVM, the others drive
 * the command-line parser, the scanner with each report writer, and the text line counters
 * directly. The @Before method writes four files into a temporary folder, and the report helper
 * calls the writer's header, the scan and the footer in that order, collecting every result the
 * scan visits.
 */
package com.welvitro.linecount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvitro.cmdline.CommandLineException;
import com.welvitro.cmdline.CommandLineParser;
import com.welvitro.filetypes.FileTypeJava;
import com.welvitro.filetypes.coloring.ContentSourceString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LineCountTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Seven lines: a two-line block comment, a package line, a blank line, a code line ending in a
	 * comment, a line with ; inside a string, and an if with a call.
	 */
	static final String JAVA = "/* Header;\n * comment */\npackage p;\n\nint x = 1; // set x;\nString s = \"a;b\";\nif (x > 0) { run(); }\n";

	@Before
	public void writeFiles() throws IOException {
		write("Main.java", JAVA);
		write("notes.txt", "not code\n");
		write("prog.cpp", "int main() { return 0; }");
		// notes.txt has no known type; the other three cover Java, C++ without a final newline and
		// a shell script.
		write("run.sh", "# comment\nif true; then echo hi; fi\n");
	}

	void write(String name, String content) throws IOException {
		Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	String path(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	/**
	 * Runs Main in a fresh JVM with this test's class path and stderr merged into stdout,
	 * returning exit code, colon and output; the output is read to its end before waitFor so a
	 * full pipe cannot stall the child.
	 */
	static String run(String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("com.welvitro.linecount.Main");
		for (String arg : args) {
			command.add(arg);
		}
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		return process.waitFor() + ": " + output;
	}

	@Test
	public void programPrintsUsageForABadOptionAndExpiresOtherwise() throws Exception {
		String bad = run("--format", "csv", "--bogus");
		// An unknown option exits with 1 and prints the error followed by the option list.
		assertTrue(bad, bad.startsWith("1: ERROR: Unknown option: --bogus"));
		assertTrue(bad, bad.contains("--extensions <value>"));
		String good = run("--format", "csv", "--extensions", "java", path(""));
		// Valid options get past parsing but still exit with 1 on the expiry message.
		assertTrue(good, good.startsWith("1: ") && good.contains("This software expired on "));
	}

	@Test
	public void commandLineParserReadsValuesAndArguments() throws CommandLineException {
		Main.CommandLineOptions options = new Main.CommandLineOptions();
		CommandLineParser parser = new CommandLineParser(CommandLineParser.getOptionsFromFields(options));
		// Both --name=value and --name value forms are accepted, and the arguments that are not
		// options keep their order.
		parser.parse(new String[] { "a", "--format=xml", "--quiet", "--output", "out.csv", "b" });
		assertArrayEquals(new String[] { "a", "b" }, parser.getArguments());
		assertEquals("xml", options.reportFormat.getValue());
		assertEquals("out.csv", options.outputPath.getValue());
		assertTrue(options.quiet.isPresent());
		// An option that was not given yields an empty value.
		assertEquals("", options.extensions.getValue());
		try {
			// An option that needs a value fails when nothing follows it.
			parser.parse(new String[] { "--output" });
			throw new AssertionError("missing value accepted");
		} catch (CommandLineException expected) {
			assertEquals("Option --output needs a value", expected.getMessage());
		}
	}

	/** Joins the scanner and a report writer as Main does, behind its expiry check. */
	List<LineCountResult> report(AbstractReportWriter reportWriter, String... extensions) throws IOException {
		LineCountScanner scanner = new LineCountScanner();
		assertTrue(scanner.addScanPath(folder.getRoot().getPath()));
		for (String extension : extensions) {
			// Each extension becomes a regular expression anchored at the end of the path.
			scanner.addPositivePathFilter("\\." + extension + "$");
		}
		final List<LineCountResult> results = new ArrayList<LineCountResult>();
		// The collecting visitor is added before the writer, so each result is stored before it is
		// written.
		scanner.addResultVisitor(result -> results.add(result));
		scanner.addResultVisitor(reportWriter);
		reportWriter.writeHeader();
		scanner.scan();
		reportWriter.writeFooter();
		return results;
	}

	@Test
	public void scannerCountsEachFileAndFiltersByExtension() throws IOException {
		List<LineCountResult> results = report(new ReportWriterCsv(new PrintStream(new ByteArrayOutputStream())));
		assertEquals(4, results.size());
		assertEquals(path("Main.java"), results.get(0).path);
		assertEquals("Java", results.get(0).fileType.getTitle());
		// LOC, wLOC, cLOC-only, cLOC, sLOC-only, sLOC, statements
		assertArrayEquals(new int[] { 7, 1, 2, 3, 3, 4, 5 }, results.get(0).metrics);
		// A file with no type still gives a result, with null metrics.
		assertNull(results.get(1).metrics);
		// prog.cpp counts as one line though it has no final newline.
		assertArrayEquals(new int[] { 1, 0, 0, 0, 1, 1, 1 }, results.get(2).metrics);
		// run.sh: the # line is comment only and the other line is source.
		assertArrayEquals(new int[] { 2, 0, 1, 1, 1, 1, 1 }, results.get(3).metrics);

		List<LineCountResult> filtered = report(new ReportWriterCsv(new PrintStream(new ByteArrayOutputStream())), "java", "cpp");
		// Only paths ending in .java or .cpp pass the filters.
		assertEquals(2, filtered.size());
		assertEquals(path("prog.cpp"), filtered.get(1).path);
		// A single file is accepted as a scan path and a missing one is refused.
		assertTrue(new LineCountScanner().addScanPath(path("Main.java")));
		assertTrue(!new LineCountScanner().addScanPath(path("missing")));
	}

	@Test
	public void reportWritersWriteTheResults() throws IOException {
		ByteArrayOutputStream csv = new ByteArrayOutputStream();
		report(new ReportWriterCsv(new PrintStream(csv, true)), "java", "cpp");
		// CSV uses its own column order, sLOC before cLOC before wLOC, with path and type quoted;
		// line endings are normalised before comparing.
		assertEquals("Path,Type,LOC,sLOC,sLOC-only,cLOC,cLOC-only,wLOC,Statements\n\"" + path("Main.java") + "\",\"Java\",7,4,3,3,2,1,5\n\""
				+ path("prog.cpp") + "\",\"C++\",1,1,1,0,0,0,1\n", csv.toString("UTF-8").replace("\r\n", "\n"));

		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		report(new ReportWriterXml(new PrintStream(xml, true)), "cpp");
		// The XML writer puts one empty file-metrics element per file, with the metrics as
		// attributes in the CSV order.
		assertEquals("<?xml version=\"1.0\"?>\n<metrics>\n\t<file-metrics path=\"" + path("prog.cpp") + "\" type=\"C++\" loc=\"1\" sloc=\"1\" "
				+ "sloc-only=\"1\" cloc=\"0\" cloc-only=\"0\" wloc=\"0\" statements=\"1\" />\n</metrics>\n",
				xml.toString("UTF-8").replace("\r\n", "\n"));

		ByteArrayOutputStream excel = new ByteArrayOutputStream();
		report(new ReportWriterExcel(new PrintStream(excel, true)), "java", "cpp");
		try (InputStream in = new ByteArrayInputStream(excel.toByteArray()); HSSFWorkbook workbook = new HSSFWorkbook(in)) {
			Sheet sheet = workbook.getSheetAt(0);
			// A header row plus two files gives a last row index of 2.
			assertEquals(2, sheet.getLastRowNum());
			// Column 4 matches the CSV column order.
			assertEquals("sLOC-only", sheet.getRow(0).getCell(4).getStringCellValue());
			Row row = sheet.getRow(1);
			assertEquals(path("Main.java"), row.getCell(0).getStringCellValue());
			assertEquals("Java", row.getCell(1).getStringCellValue());
			assertEquals(7, (int) row.getCell(2).getNumericCellValue());
			assertEquals(5, (int) row.getCell(8).getNumericCellValue());
		}
	}

	@Test
	public void countersCountLinesAndChanges() {
		ContentSourceString before = new ContentSourceString(null, "a\nb\nc\n", null);
		ContentSourceString after = new ContentSourceString(null, "a\nB\nc\nd\ne", null);
		assertEquals(5, LineCountUtils.DEFAULT_COUNTER.count(after).lines);
		// a b c against a B c d e: 5 lines, d and e added, nothing removed, b changed to B, and 5
		// - 3 = 2 more lines.
		assertEquals("5 2 0 1 2", counts(LineCountUtils.DEFAULT_COUNTER.count(before, after)));
		assertEquals("LOC", LineCountUtils.DEFAULT_COUNTER.metricsUnit());

		ContentSourceString javaBefore = new ContentSourceString(new FileTypeJava(), "int a;\n// note\nint b;\n", null);
		ContentSourceString javaAfter = new ContentSourceString(new FileTypeJava(), "int a; // a\n// note\nint c;\nint d;\n", null);
		// The source counter leaves out the comment-only line.
		assertEquals(2, LineCountUtils.SLOC_COUNTER.count(javaBefore).lines);
		assertEquals("2 1 1 1 0", counts(LineCountUtils.SLOC_COUNTER.count(javaBefore, javaAfter)));
	}

	static String counts(ITextLinesCounter.Counts c) {
		// Field order matches the expected strings: lines, added, removed, modified, delta.
		return c.lines + " " + c.linesAdded + " " + c.linesRemoved + " " + c.linesModified + " " + c.linesDelta;
	}
}
