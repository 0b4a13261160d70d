/*
 * Parses StarTeam-style multi-file diff reports into DiffChunk objects. Before a file's diff come
 * optional 'Folder:' and two file-name lines that set the names put on every chunk. A '--'
 * separator line follows, then either an 'are identical' result or the first diff line. Diff lines
 * hold an action, a left number, a right number, '|' and the text. read groups consecutive lines
 * with the same action into one chunk, returning it when the action changes, a separator appears
 * or input ends. The action of lastDiffLine doubles as the mode, '!' meaning between files and
 * reading header lines.
 */
package com.welvitro.diffs;

import com.welvitro.io.LineEnding;
import com.welvitro.io.SimpleLineReader;
import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;
import com.welvitro.util.NumberUtils;
import com.welvitro.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class DiffParserStarTeam extends AbstractDiffParser implements IMultiFileDiffChunkReader {

    public DiffParserStarTeam(ITypedInputStream<String> reader) {
        super(reader, null, null, false);
    }

    /**
     * Human-friendly format name for the file format
     *
     * @return name of format
     */
    public String getFormatName() {
        return "StarTeam-style";
    }


    /**
     * Gathers up to nine peeked lines, stopping before the first separator or identical result,
     * and parses them with a fresh parser. With no separator in that text the parser stays in
     * header mode and returns null, so the only outcome that counts is whether both file names
     * were found. A parse error means the input is not this format.
     */
    public boolean isMyFormat(BufferedTypedInputStream<String> reader) throws IOException {
        // pull ahead some lines up to the first file separator or result line
        StringBuilder s = new StringBuilder();
        for (int peekLevel = 1; peekLevel < 10; ++peekLevel) {
            String line = reader.peek(peekLevel);
            if (line == null)
                break;
            String trimmedLine = LineEnding.removeLineEnding(line);
            if (parseFileSeparator(trimmedLine) || parseIdenticalResult(trimmedLine))
                break;
            s.append(line);
        }

        // we are requiring a header before we accept anything
        // read from our aggregated peeks
        SimpleLineReader simpleReader = new SimpleLineReader(new StringReader(s.toString()));
        try {
            DiffParserStarTeam stParser = new DiffParserStarTeam((ITypedInputStream) simpleReader);
            stParser.read();
            if (!stParser.isHeaderValid())
                return false;
            return true;
        } catch (DiffParsingException e) {
            // error reading the header: not an ST diff
            return false;
        }

    }

    public DiffChunk read() throws IOException, DiffParsingException {
        String line;
        while ((line = reader.read()) != null) {
            // With '!' no chunk is open, so lines are header, blank or separator lines rather than
            // diff lines.
            if (lastDiffLine.action == '!') {
                // determine diff format

                line = LineEnding.removeLineEnding(line);

                if (StringUtils.isBlank(line)) {
                    // ignore empty line
                } else if (parseFileSeparator(line)) {
                    // after file separator is always one of:
                    // - action line
                    // - result line

                    // the next line is read and parsed as an action line,
                    // unless it is a result line

                    line = reader.read();

                    // The line after a separator is read here directly: an identical result closes
                    // the file, while anything else must be a diff line and opens the first chunk.
                    if (line == null)
                        throw new DiffParsingException("No diffs after file separator");
                    else if (parseIdenticalResult(LineEnding.removeLineEnding(line))) {
                        resetFilesVariables();
                    } else {
                        nextDiffLine.parse(line);

                        // The collected text is emptied before the first line is added. The clone
                        // keeps that line's action and numbers, since nextDiffLine is reused for
                        // every parse.
                        resetChunkVariables();

                        // first line, we have no context changes to apply. just set the first one.
                        lines.add(nextDiffLine.content);
                        lastDiffLine = (DiffLine) nextDiffLine.clone();
                        continue;
                    }
                } else if (parseFolder(line)) {
                    // skip
                } else if (parseFilenames(line)) {
                    // skip
                } else if (parseIdenticalResult(line)) {
                    // An identical result seen in header mode also clears the file names.
                    resetFilesVariables();
                } else {
                    // skip
                }
            } else if (parseFileSeparator(line)) {
                // return current chunk
                DiffChunk chunk = getChunk();
                // Resetting the file state also sets the action back to '!', so the next call
                // reads header lines for the next file.
                resetFilesVariables();
                return chunk;
            } else {
                nextDiffLine.parse(line);
                // A change of action ends the chunk. The line just parsed becomes the first line
                // of the next chunk, and its text and numbers are kept so the next call continues
                // from it.
                if (nextDiffLine.action != lastDiffLine.action) {
                    // return current chunk
                    DiffChunk chunk = getChunk();
                    resetChunkVariables();
                    // 
                    // the next chunk basically began directly after the
                    // last line we read... 
                    // so we'll set up for that
                    lines.add(nextDiffLine.content);
                    lastDiffLine = (DiffLine) nextDiffLine.clone();
                    return chunk;
                } else {
                    // read another line of same type
                    lines.add(nextDiffLine.content);
                }
            }
        }

        // the input may end inside a diff, without a closing file separator
        if (lastDiffLine.action != '!') {
            // At end of input an open chunk is returned and the mode set to '!', so the following
            // call finds no lines and returns null.
            DiffChunk chunk = getChunk();
            resetFilesVariables();
            return chunk;
        }

        // no more diff chunks
        // Remember, the input may have been empty!
        return null;
    }

    public boolean isHeaderValid() {
        // returns true whether we have seen a valid StarTeam diff file header
        // by examining the file names
        return !StringUtils.isBlank(prevFile) && !StringUtils.isBlank(nextFile);
    }

    /**
     * Builds a chunk from the collected text and lastDiffLine, which holds the numbers of the
     * chunk's first line, not its last. A match chunk puts the same text and count on both sides.
     */
    private DiffChunk getChunk() throws DiffParsingException {
        DiffChunk.Factory chunkFactory = new DiffChunk.Factory();
        String[] content = lines.toArray(new String[lines.size()]);

        switch (lastDiffLine.action) {
            case ' ':
                // match chunk

                chunkFactory
                        .setPrevLineNumber(lastDiffLine.lineLhs)
                        .setNextLineNumber(lastDiffLine.lineRhs)
                        .setPrevLineCount(content.length)
                        .setNextLineCount(content.length)
                        .setPrevLines(content)
                        .setNextLines(content);

                break;
            // For an insertion, three lines whose first has right number 12 pass 9 and 12 along
            // with the text.
            case '+':
                // insertion

                chunkFactory.createInsertion(lastDiffLine.lineRhs - content.length, lastDiffLine.lineRhs, content);

                break;
            // A deletion passes the first line's left number, then its right number minus the line
            // count.
            case '-':
                // deletion

                chunkFactory.createDeletion(lastDiffLine.lineLhs,
                        lastDiffLine.lineRhs - content.length, content);

                break;
            default:
                throw new DiffParsingException("Unexpected action code '" + lastDiffLine.action + "'");
        }
        chunkFactory
                .setPrevFileName(prevFile)
                .setNextFileName(nextFile);

        return chunkFactory.build();
    }

    private void resetChunkVariables() {
        lines.clear();
    }

    /**
     * Clears the names and returns to header mode. folder and the duplicate-path counts stay
     * across files.
     */
    private void resetFilesVariables() {
        // reset files
        prevFile = null;
        nextFile = null;
        lastDiffLine.reset();
    }

    /*
    *  Parsing functions
    */

    private static boolean parseFileSeparator(String line) {
        // should be a '--' line
        return line.startsWith("--");
    }

    /**
     * Callers pass lines with their endings removed, since a trailing line break would defeat
     * endsWith.
     */
    private static boolean parseIdenticalResult(String line) {
        // should end with "are identical"
        return line.endsWith("are identical");
    }

    /**
     * Captures the text after 'working dir: ' up to the line's final ')'.
     */
    private static final Pattern FOLDER_PATTERN = Pattern.compile(".*working dir: (.*)\\)");

    /**
     * Any line starting with 'Folder:' is consumed. folder changes only when the pattern matches;
     * otherwise the earlier value stays.
     */
    private boolean parseFolder(String line) {
        if (line.startsWith("Folder:")) {
            Matcher m = FOLDER_PATTERN.matcher(line);
            if (m.matches())
                folder = m.group(1);
            return true;
        }
        return false;
    }

    /**
     * A file-name line is a token without spaces, whitespace, then 'Revision: ...' or a
     * parenthesised note; only the token is kept.
     */
    private static final Pattern FILENAME_PATTERN = Pattern.compile("(\\S+)\\s+((Revision: .*)|(\\(.*\\)))");

    /**
     * Reads the second name line straight from the reader, so both name lines are consumed
     * together. A known folder is joined in front of both names before duplicates are renamed.
     */
    private boolean parseFilenames(String line) throws IOException, DiffParsingException {
        Matcher m = FILENAME_PATTERN.matcher(line);
        if (m.matches()) {
            prevFile = m.group(1);
            line = reader.read();
            if (line == null)
                throw new DiffParsingException("Missing next filename on line");
            line = LineEnding.removeLineEnding(line);
            m = FILENAME_PATTERN.matcher(line);
            if (!m.matches())
                throw new DiffParsingException("Error parsing next filename");
            nextFile = m.group(1);
            if (!StringUtils.isEmpty(folder)) {
                prevFile = PathUtils.joinPaths(folder, prevFile, File.separatorChar);
                nextFile = PathUtils.joinPaths(folder, nextFile, File.separatorChar);
            }
            updateFilePathsAndCounts();
            return true;
        } else {
            return false;
        }
    }

    private void updateFilePathsAndCounts() {
        // When both sides name the same file it is counted once, so one comparison does not mark
        // itself as a duplicate.
        if (prevFile.equals(nextFile)) {
            prevFile = updateFilePathsAndCounts(prevFile);
            nextFile = prevFile;
        } else {
            prevFile = updateFilePathsAndCounts(prevFile);
            nextFile = updateFilePathsAndCounts(nextFile);
        }

    }

    /**
     * Counts by the normalized path. The first occurrence comes back unchanged, and later ones get
     * a 'duplicate-N' folder before the file name, N being the earlier count. For example, the
     * second src/A.java becomes src/duplicate-1/A.java with the platform separator.
     */
    private String updateFilePathsAndCounts(String path) {
        String key = PathUtils.normalize(path, true);
        Integer count = pathCounts.get(key);
        if (count == null || count == 0) {
            pathCounts.put(key, 1);
        } else {
            pathCounts.put(key, count + 1);
            String fakePathComponent = "duplicate-" + count;
            String fileParent = PathUtils.getParentPath(path);
            String fileName = PathUtils.getFileName(path);
            String[] pathParts;
            if (StringUtils.isNotEmpty(fileParent))
                pathParts = new String[]{fileParent, fakePathComponent, fileName};
            else
                pathParts = new String[]{fakePathComponent, fileName};

            path = PathUtils.joinPaths(pathParts, String.valueOf(File.separatorChar));
        }
        return path;
    }

    /**
     * One parsed diff line. Action '!' is the between-files marker, set by reset on construction
     * and on each file reset.
     */
    private static class DiffLine implements Cloneable {
        private static final int LINE_FIELD_LEN = 8;

        private char action;
        private int lineLhs;
        private int lineRhs;
        private String content;

        {
            reset();
        }

        public DiffLine() {
        }

        public void reset() {
            action = '!';
        }

        /**
         * Expects the action at index 0, the left number in indexes 1 to 7, the right number from
         * index 9 up to the first '|', and the text after it; the '|' must be at index 10 or
         * later. A ' ' line needs both numbers, '-' only the left and '+' only the right. A field
         * that is not needed is not read and keeps its earlier value.
         */
        public void parse(String line) throws DiffParsingException {
            // find field pipe
            int i = line.indexOf('|');
            if (i <= (LINE_FIELD_LEN + 1))
                throw new DiffParsingException(
                        "Expecting '|' separator in output");

            // set fields
            content = line.substring(i + 1);
            action = line.charAt(0);

            // validate action
            if (" -+".indexOf(action) < 0)
                throw new DiffParsingException("Unknown diff action '" + action + '\'');

            // check lhs
            if (action != '+') {
                // lhs is present, parse as int
                String field = line.substring(1, LINE_FIELD_LEN).trim();
                lineLhs = NumberUtils.parseInteger(field, -1);
                if (lineLhs < 0)
                    throw new DiffParsingException("Left side line number required for copies and deletions");
            }
            // check rhs
            if (action != '-') {
                // rhs is present, parse as int
                String field = line.substring(LINE_FIELD_LEN + 1, i).trim();
                lineRhs = NumberUtils.parseInteger(field, -1);
                if (lineRhs < 0)
                    throw new DiffParsingException("Right side line number required for copies and insertions");
            }
        }

        /**
         * A shallow copy suffices because the fields are primitives and an immutable String.
         * Cloneable is implemented, so the exception cannot occur.
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new Error();
            }
        }
    }

    /**
     * lastDiffLine is the open chunk's first line and the mode flag; nextDiffLine is reused for
     * each parsed line.
     */
    private DiffLine lastDiffLine = new DiffLine();
    private DiffLine nextDiffLine = new DiffLine();
    private String folder;
    private String prevFile;
    private String nextFile;
    private final List<String> lines = new ArrayList<String>(300);
    /**
     * Counts how often each normalized path has appeared over the whole input, for duplicate
     * renaming.
     */
    private final Map<String, Integer> pathCounts = new HashMap<String, Integer>(30);

}
