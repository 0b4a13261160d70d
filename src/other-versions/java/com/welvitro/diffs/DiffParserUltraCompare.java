/*
 * Parses UltraCompare comparison reports into DiffChunk objects. A report names the two files in
 * bracket-numbered lines after a 'Comparing:' line. It then lists lines as a number, tab, a
 * two-character marker, tab and the text. read gathers these into one chunk until a separator line
 * of '=', '—' or '-' characters or the end of input. The line shift, the last left line number and
 * the file names live in fields, so they carry over from chunk to chunk. The command state and
 * collected text are cleared after each chunk.
 */
package com.welvitro.diffs;

import com.welvitro.streams.BufferedTypedInputStream;
import com.welvitro.streams.ITypedInputStream;
import com.welvitro.util.NumberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Reads diffs in the UltraCompare report format
 */
public class DiffParserUltraCompare extends AbstractDiffParser implements IMultiFileDiffChunkReader {

    /**
     * Human-friendly format name for the file format
     *
     * @return name of format
     */
    public String getFormatName() {
        return "UltraCompare-style";
    }

    public DiffParserUltraCompare(ITypedInputStream<String> reader, boolean acceptsContinuationLines) {
        super(reader, null, null, acceptsContinuationLines);
    }

    public DiffChunk read() throws IOException, DiffParsingException {
        // Matchers are built once per call and reset for each line.
        Matcher matcherLineContent = LINE_CONTENT_PATTERN.matcher("");
        Matcher matcherSecondLineContent = SECOND_LINE_CONTENT_PATTERN.matcher("");
        Matcher matcherFileToCompare = FILE_TO_COMPARE_PATTERN.matcher("");
        Matcher matcherNoLineInsertionContent = NO_LINE_INSERTION_CONTENT_PATTERN.matcher("");
        // cPrevLine and cNextLine hold the chunk's start numbers. cNextLine stays 0 until a first
        // content line is seen, which is how separators and the end of input tell whether a chunk
        // is open.
        int cNextLine = 0, cPrevLine = 0;

        DiffChunk.Factory chunkFactory = new DiffChunk.Factory();

        String line;
        for (; (line = reader.read()) != null; ) {
            String lineTrimmed = line.trim();

            if (lineTrimmed.length() == 0 || lineTrimmed.startsWith("Page:"))
                continue;

            // A separator ends the chunk only once one has started; leading separators just clear
            // any partial state.
            if (line.startsWith("=======") || line.startsWith("———") || line.startsWith("------")) {
                if (cNextLine > 0)
                    break;
                else
                    resetChunkVariables();
            } else if (line.startsWith("Comparing:")) {
                // reset file info
                prevFilePath = null;
                nextFilePath = null;

                // reset line info
                prevLineNumber = 0;
                // A new comparison starts line numbering over with no shift.
                nextLineNumberOffset = 0;

                // reset chunk data as well
                resetChunkVariables();
            } else {
                matcherLineContent.reset(line);
                if (matcherLineContent.matches()) {
                    prevLineNumber = NumberUtils.parseInteger(matcherLineContent.group(1), 0);
                    if (prevLineNumber <= 0)
                        throw new DiffParsingException("Invalid line number for UltraCompare diff: " + line);

                    // Only the first content line of a chunk fixes its start: with a shift of 2, a
                    // first line numbered 15 gives left 15 and right 17.
                    if (command == COMMAND_NONE) {
                        cPrevLine = prevLineNumber;
                        cNextLine = prevLineNumber + nextLineNumberOffset;
                    }

                    // The trimmed marker picks the command: blank is an unchanged line, '*' a
                    // changed one, '!>' an insertion and '<!' a deletion.
                    final String textCommand = matcherLineContent.group(2).trim();
                    if (textCommand.length() == 0)
                        setCommand(COMMAND_COPY);
                    else if ("*".equals(textCommand))
                        setCommand(COMMAND_MODIFICATION);
                    else if ("!>".equals(textCommand))
                        setCommand(COMMAND_INSERT);
                    else if ("<!".equals(textCommand))
                        setCommand(COMMAND_DELETE);
                    else
                        throw new DiffParsingException("Invalid command for UltraCompare diff: [" + textCommand + "] in: " + line);

                    // Unchanged lines go to both sides, deletions to the left only and insertions
                    // to the right only. A changed line adds its left text here and its right text
                    // from the line after it.
                    String text = matcherLineContent.group(3);
                    if (command == COMMAND_COPY || command == COMMAND_DELETE || command == COMMAND_MODIFICATION)
                        prevLines.add(text);

                    if (command == COMMAND_INSERT || command == COMMAND_COPY)
                        nextLines.add(text);

                    // A changed line must be followed at once by its counterpart, which is read
                    // here and added to the right side.
                    if (command == COMMAND_MODIFICATION) {
                        line = reader.read();
                        if (line == null)
                            throw new DiffParsingException("Unexpected end of line reading modification in UltraCompare diff");

                        matcherSecondLineContent.reset(line);
                        if (!matcherSecondLineContent.matches())
                            throw new DiffParsingException("Expected second modification line in UltraCompare diff but found: " + line);

                        nextLines.add(matcherSecondLineContent.group(1));
                    }
                } else {
                    matcherFileToCompare.reset(line);
                    // The first path line after a reset names the left file, and any later one the
                    // right file.
                    if (matcherFileToCompare.matches()) {
                        if (prevFilePath == null)
                            prevFilePath = matcherFileToCompare.group(1).trim();
                        else
                            nextFilePath = matcherFileToCompare.group(1).trim();
                    } else {
                        matcherNoLineInsertionContent.reset(line);
                        if (matcherNoLineInsertionContent.matches()) {
                            if (cNextLine <= 0) {
                                ++nextLineNumberOffset;
                                cPrevLine = prevLineNumber;
                                cNextLine = prevLineNumber + nextLineNumberOffset;
                            }

                            nextLines.add(matcherNoLineInsertionContent.group(1));
                            setCommand(COMMAND_INSERT);
                        } else {
                            throw new DiffParsingException("Invalid UltraCompare diff line: " + line);
                        }
                    }
                }
            }
        }

        // No content line since the last chunk, so there are no more chunks.
        if (cNextLine == 0)
            return null;

        String[] cNextLines = nextLines.toArray(new String[nextLines.size()]);

        chunkFactory
                .setNextLineNumber(cNextLine)
                .setPrevLineNumber(cPrevLine)
                .setNextFileName(nextFilePath)
                .setPrevFileName(prevFilePath)
                .setNextLineCount(nextLines.size())
                .setPrevLineCount(prevLines.size())
                .setNextLines(cNextLines);

        // When every line was unchanged both sides hold the same text, so the right-side array
        // serves for both.
        if (command == COMMAND_COPY && oneCommand) {
            chunkFactory.setPrevLines(cNextLines);
        } else {
            chunkFactory.setPrevLines(prevLines.toArray(new String[prevLines.size()]));
        }

        // The net lines added shift the right-side numbers of later chunks: 3 inserted and 1
        // deleted adds 2.
        nextLineNumberOffset += nextLines.size() - prevLines.size();

        resetChunkVariables();

        return chunkFactory.build();
    }

    /**
     * Skips the separator line and the blank line after it, then returns the path from the third
     * line's bracketed entry without trimming it.
     */
    protected String parseFileSeparator(BufferedTypedInputStream<String> lineReader) throws IOException {
        // read and skip separator info
        lineReader.read();
        // skip empty line after separator
        lineReader.read();
        // third line contains file to compare
        Matcher matcher = FILE_TO_COMPARE_PATTERN.matcher(lineReader.read());
        matcher.matches();

        return matcher.group(1);
    }

    /**
     * Accepts the input once two bracketed path lines are seen, skipping blank and 'Comparing:'
     * lines. Any other line before that, or the end of input, rejects it. Lines are only peeked,
     * not read.
     */
    public boolean isMyFormat(BufferedTypedInputStream<String> reader) throws IOException {

        // ultracompare diffs start off with empty lines or comparing lines
        // Blank lines aren't sufficient for detecting ultracompare.
        int peekLevel = 1;
        int numFileCompares = 0;
        String peek;
        while ((peek = reader.peek(peekLevel)) != null) {
            ++peekLevel;
            if (StringUtils.isBlank(peek) || peek.startsWith("Comparing:"))
                continue;
            else if (FILE_TO_COMPARE_PATTERN.matcher(peek).matches()) {
                // see a couple of file to compares then accept
                if (++numFileCompares >= 2) {
                    return true;
                }
            } else {
                break;
            }
        }
        return false;
    }


    /**
     * oneCommand turns false as soon as a line's command differs from the chunk's first and stays
     * false until the next reset.
     */
    private void setCommand(int newCommand) {
        if (command != COMMAND_NONE) {
            if (newCommand != command) {
                oneCommand = false;
            }
        }
        command = newCommand;
    }

    private void resetChunkVariables() {
        command = COMMAND_NONE;
        oneCommand = true;
        prevLines.clear();
        nextLines.clear();
    }

    private String prevFilePath = null;
    private String nextFilePath = null;
    private int prevLineNumber = 0;
    private int nextLineNumberOffset = 0;
    private final ArrayList<String> prevLines = new ArrayList<String>(500);
    private final ArrayList<String> nextLines = new ArrayList<String>(500);

    /**
     * COMMAND_NONE marks a chunk with no content line yet.
     */
    private static final int COMMAND_NONE = -1;
    private static final int COMMAND_COPY = 0;
    private static final int COMMAND_INSERT = 1;
    private static final int COMMAND_DELETE = 2;
    private static final int COMMAND_MODIFICATION = 3;

    private int command = COMMAND_NONE;
    private boolean oneCommand = true;

    /**
     * DOTALL lets the captured text run over any line-ending characters still on the line, so they
     * stay in the text.
     */
    private final static Pattern FILE_TO_COMPARE_PATTERN = Pattern.compile("\\[\\s*\\d+\\s*\\]\\s*(.*)", Pattern.DOTALL);
    private final static Pattern LINE_CONTENT_PATTERN = Pattern.compile("(\\d+)\t(  |\\* |\\!\\>|\\<\\!)\t(.*)", Pattern.DOTALL);
    private final static Pattern NO_LINE_INSERTION_CONTENT_PATTERN = Pattern.compile("\\s*\t\\!\\>\t(.*)", Pattern.DOTALL);
    private final static Pattern SECOND_LINE_CONTENT_PATTERN = Pattern.compile("\\s+\\* \t(.*)", Pattern.DOTALL);
}
