/*
 * Reads a CVS multi-file diff one file section at a time: each section starts at an "RCS file:"
 * header, skips the remaining header lines up to the diff command, and passes the body to a
 * DiffParserAutoDetect. The body is read through NonCvsLineReader, which ends the section at the
 * next CVS header line and pushes that line back, so read() can resume on the same shared
 * lineReader. isMyFormat only peeks, so the stream is left for whichever parser is chosen.
 */
package com.welvitro.diffs;

import com.welvitro.scm.impl.concurrentvs.CvsControlDirectory;
import com.welvitro.scm.impl.concurrentvs.CvsRootSpec;
import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;
import com.welvitro.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Diff parser for the CVS diff format
 */
public class DiffParserCvs implements IMultiFileDiffChunkReader
{
	/**
	 * Create a diff parser that doesn't attempt to find pathnames
	 * 
	 * @param reader
	 */
	public DiffParserCvs(ITypedInputStream<String> reader)
	{
		this(reader, null);
	}

	/**
	 * Create a diff parser that processes paths
	 * 
	 * @param reader
	 * @param workingDir
	 *            the dir relative to which paths should be resolved
	 */
	public DiffParserCvs(ITypedInputStream<String> reader, File workingDir)
	{
		// Buffered so that peek and pushBack are available; NonCvsLineReader shares this same
		// reader.
		lineReader = BufferedTypedInputStream.createBuffered(reader);
		workingDirectory = workingDir;
	}

	private final BufferedTypedInputStream<String> lineReader;
	private final File workingDirectory;
	/**
	 * Parser for the current file's body; null means read() must look for the next "RCS file:"
	 * header.
	 */
	private ITypedInputStream<DiffChunk> chunkReader;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welvitro.diffs.IMultiFileDiffChunkReader#isMyFormat(com.welvitro
	 * .streams.BufferedTypedInputStream)
	 */
	@Override
	public boolean isMyFormat(BufferedTypedInputStream<String> stream) throws IOException
	{
		String line;

		// Lines are peeked by index, so nothing is consumed; leading "? " lines for files not
		// under CVS are skipped first.
		int lineNo = 1;
		while (null != (line = StringUtils.stripEnd(stream.peek(lineNo), null)) &&
			patternCvsUncontrolledFile.matcher(line).matches())
			lineNo++;

		if (line == null)
			return false;

		int numCvsDiffLines = 0;
		int numRcsLines = 0;
		Matcher m = patternCvsRcsFile.matcher("");
		while (null != (line = StringUtils.stripEnd(stream.peek(lineNo), null)))
		{
			m.reset(line);
			if (m.matches())
				numRcsLines++;
			else if (!isCvsLine(line))
				break;
			numCvsDiffLines++;
			lineNo++;
		}

		// Needs a non-header line after the header block, at least two header lines and at least
		// one RCS line; e.g. "Index: x", the row of '=', "RCS file: x,v", "retrieving revision
		// 1.2" and "diff -r1.2 x" give 5 and 1, and the following "---" line ends the loop, so the
		// result is true.
		if (line == null || numCvsDiffLines < 2 || numRcsLines < 1)
			return false;

		return true;
	}

	@Override
	public String getFormatName()
	{
		return "CVS-style";
	}

	@Override
	public DiffChunk read() throws IOException, DiffParsingException
	{
		// Loops because a section whose diff command is directly followed by another header line,
		// such as "Binary files ... differ", gets no chunk reader and the search moves on to the
		// next RCS header.
		while (chunkReader == null)
		{
			prevFile = null;
			nextFile = null;
			String line;
			while ((line = lineReader.read()) != null)
			{
				Matcher matcher = patternCvsRcsFile.matcher(line);
				if (matcher.matches())
				{
					// Both names are the same because a CVS diff compares two revisions of one
					// file.
					prevFile = nextFile = computeFileName(matcher.group(1));
					break;
				}
			}
			if (line == null)
			{
				return null;
			}

			// The diff command is normally on a later line; it can only be on the RCS line itself
			// when header lines were joined into one line.
			if (!containsCvsDiffInstruction(line))
			{
				while ((line = lineReader.read()) != null && !line.startsWith("diff "))
				{
					// iterate
				}

				if (line == null)
					return null;
			}

			if (!isCvsLine(lineReader.peek()))
			{
				chunkReader = new DiffParserAutoDetect(new NonCvsLineReader(lineReader), prevFile, nextFile, true);
			}
		}

		DiffChunk chunk = chunkReader.read();
		if (chunk == null)
		{
			// When a section is exhausted, its reader is closed and read() recurses once to start
			// the next section, returning null at end of input.
			chunkReader.close();
			chunkReader = null;
			return read();
		}

		return chunk;
	}

	@Override
	public void close() throws IOException
	{
		if (chunkReader != null)
		{
			chunkReader.close();
			chunkReader = null;
		}
		lineReader.close();
	}

	private String prevFile = null;
	private String nextFile = null;
	private final static String revisionRegex = "\\d+\\.[0123456789\\.]+";
	private final static Pattern patternCvsRevision = Pattern.compile(revisionRegex);
	private final static Pattern patternCvsUncontrolledFile = Pattern.compile("\\?\\s.*");
	private final static Pattern patternCvsIndex = Pattern.compile("Index: .*", Pattern.DOTALL);
	private final static Pattern patternCvsEquals = Pattern.compile("={67}");
	/**
	 * The lazy group drops a trailing ",v" from the file name, and any line-ending characters are
	 * allowed at the end.
	 */
	private final static Pattern patternCvsRcsFile = Pattern.compile("RCS file: (.+?)(?:,v)?$([\n\r]*)");
	private final static Pattern patternRetrRev = Pattern.compile("retrieving revision " + revisionRegex + "([\n\r]*)");
	private final static Pattern patternDiff2Command = Pattern.compile("diff .*-r(" + revisionRegex + ") -r("
		+ revisionRegex + ")([\n\r]*)");
	private final static Pattern patternDiff1Command = Pattern.compile("diff .*-r(" + revisionRegex + ") ([^/\\\\]+)([\n\r]*)");
	private final static Pattern patternDiffAddCommand = Pattern.compile("diff .*([^/\\\\]+)([\n\r]*)");
	private final static Pattern patternBinaryDiffers = Pattern
		.compile("Binary files .* and .* differ([\n\r]*)");

	/**
	 * The first character of a line is looked up in this set before any regex in isCvsLine runs,
	 * so most body lines are rejected cheaply.
	 */
	private final static char[] CVS_LINE_FIRST_CHAR_LIST = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		'I', '=', 'R', 'r', 'd', 'B' };
	private final static BitSet CVS_LINE_FIRST_CHAR_SET = getCvsLineFirstCharSet(CVS_LINE_FIRST_CHAR_LIST);

	private static BitSet getCvsLineFirstCharSet(char[] list)
	{
		BitSet set = new BitSet();
		for (char ch : list)
		{
			set.set(ch);
		}
		return set;
	}

	private String computeFileName(String name)
	{
		// Handles header lines that arrived joined, e.g. "dir/x.c,v retrieving revision 1.2"
		// becomes "dir/x.c".
		int bogusSuffixPos = name.indexOf(",v retrieving revision ");
		if (bogusSuffixPos >= 0)
			name = name.substring(0, bogusSuffixPos);

		if (workingDirectory != null)
		{
			// A relative name is mapped to a repository path using the CVS control data of the
			// file's parent directory under workingDirectory: root path, repository and bare file
			// name are joined with '/', then dots are resolved.
			String filename = FilenameUtils.getName(name);
			File file = new File(name);
			if (!file.isAbsolute())
			{
				file = new File(workingDirectory, name);
				file = file.getParentFile();
				if (file != null && file.exists() && file.isDirectory())
				{
					try
					{
						final CvsControlDirectory cvs = new CvsControlDirectory(file);
						CvsRootSpec root = cvs.getRootSpec();
						String repository = cvs.getRepository();
						if (root != null && StringUtils.isNotBlank(repository))
						{
							return PathUtils.resolvePathDots(PathUtils
								.joinPaths(PathUtils.joinPaths(root.getPath(), repository, '/'), filename, '/'));

						}
					}
					catch (IOException e)
					// apparently not inside CVS project
					{
						// A failure to read the control directory leaves the name unchanged.
						return name;
					}
				}
			}
		}

		return name;
	}

	protected static boolean isCvsRevision(String rev)
	{
		return patternCvsRevision.matcher(rev).matches();
	}

	protected static boolean isCvsLine(String line)
	{
		if (line == null || line.length() == 0)
			return false;

		// Any line whose first character is not in the set is never a header line.
		if (!CVS_LINE_FIRST_CHAR_SET.get(line.charAt(0)))
			return false;

		if (patternCvsIndex.matcher(line).matches())
			return true;
		if (patternCvsEquals.matcher(line).matches())
			return true;
		if (patternCvsRcsFile.matcher(line).matches())
			return true;
		if (patternRetrRev.matcher(line).matches())
			return true;
		if (patternDiff1Command.matcher(line).matches())
			return true;
		if (patternDiff2Command.matcher(line).matches())
			return true;
		if (patternDiffAddCommand.matcher(line).matches())
			return true;
		if (patternBinaryDiffers.matcher(line).matches())
			return true;

		return false;
	}

	/**
	 * Uses find instead of matches so a diff command or binary notice anywhere in the line counts,
	 * which covers an RCS line carrying joined header text.
	 */
	protected static boolean containsCvsDiffInstruction(String line)
	{
		if (patternDiff1Command.matcher(line).find())
			return true;
		if (patternDiff2Command.matcher(line).find())
			return true;
		if (patternDiffAddCommand.matcher(line).find())
			return true;
		if (patternBinaryDiffers.matcher(line).find())
			return true;
		return false;
	}

	protected static class NonCvsLineReader implements ITypedInputStream<String>
	{
		public NonCvsLineReader(BufferedTypedInputStream<String> reader)
		{
			this.reader = reader;
		}

		private final BufferedTypedInputStream<String> reader;

		@Override
		public void close() throws IOException
		{
			// don't do anything, the DiffParserCvs:s lineReader should be closed
		}

		@Override
		public String read() throws IOException
		{
			String line = reader.read();
			if (line == null)
				return null;

			if (!isCvsLine(line))
				return line;

			// Pushing the header line back lets the outer read() start the next section with it,
			// while returning null ends the current section's chunk reader.
			reader.pushBack(line);
			return null;
		}
	}
}
