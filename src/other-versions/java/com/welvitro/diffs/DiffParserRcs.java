/*
 * Turns RCS-style edit commands into DiffChunk objects, one per call. Each read takes an 'a' (add)
 * or 'd' (delete) line carrying a line number and a count. For adds it also reads the added text,
 * and it works out where the change lands in both files. Four fields carry state between calls:
 * the running shift between old and new line numbers, and the previous command's start, count and
 * shift. Calls must therefore follow the input order.
 */
package com.welvitro.diffs;

import com.welvitro.io.LineEnding;
import com.welvitro.streams.ITypedInputStream;
import com.welvitro.util.NumberUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * reads diffs written in the RCS diff format
 */

public class DiffParserRcs extends AbstractDiffParser {
    public DiffParserRcs(ITypedInputStream<String> reader) {
        this(reader, null, null, false);
    }

    public DiffParserRcs(ITypedInputStream<String> reader, String knownPrevFilename, String knownNextFilename, boolean acceptsContinuationLines) {
        super(reader, knownPrevFilename, knownNextFilename, acceptsContinuationLines);
    }

    public DiffChunk read() throws IOException, DiffParsingException {
        String command = reader.read();
        if (LineEnding.isEmptyLine(command))
            return null;

        Matcher matcher = patternRcsCommand.matcher(command);
        if (!matcher.matches())
            throw new DiffParsingException("RCS: Invalid diff chunk starter: " + command);

        boolean isAdd = command.charAt(0) == 'a';
        int prevLineNumber = NumberUtils.parseInteger(matcher.group(1), 0);
        int count = NumberUtils.parseInteger(matcher.group(2), 0);

        DiffChunk.Factory chunkFactory = new DiffChunk.Factory();
        chunkFactory
            .setPrevLineCount(isAdd ? 0 : count)
            .setNextLineCount(isAdd ? count : 0)
            .setPrevFileName(knownPrevFilename)
            .setNextFileName(knownNextFilename)
        ;

        if (prevLineNumber == lastLineNumber + lastLineCount - 1) {
            // consecutive
            chunkFactory
                .setPrevLineNumber(lastLineNumber)
                .setNextLineNumber(lastLineNumber + lastNextLineOffset)
            ;
        }
        else {
            // non-consecutive
            int p = isAdd ? prevLineNumber + 1 : prevLineNumber;
            chunkFactory
                .setPrevLineNumber(p)
                .setNextLineNumber(p + nextLineOffset)
            ;
        }

        // Deletions carry no text. An add is followed by exactly count text lines, and reaching
        // the end first throws.
        if (isAdd) {
            String[] addLines = new String[count];
            for (int k = 0; k < count; ++k) {
                String line = reader.read();
                if (line == null)
                    throw new DiffParsingException("RCS: Reading insertion line " + k + " of " + count + " but reached EOF");
                addLines[k] = line;
            }
            chunkFactory
                .setNextLines(addLines);
        }

        // The shift is saved before it changes, so a following consecutive command uses the shift
        // that held before this one.
        lastNextLineOffset = nextLineOffset;
        lastLineNumber = prevLineNumber;
        lastLineCount = count;

        if (isAdd)
            nextLineOffset += count;
        else
            nextLineOffset -= count;

        return chunkFactory.build();
    }

    private int nextLineOffset = 0;
    private int lastNextLineOffset = 0;
    private int lastLineCount = 0;
    private int lastLineNumber = 0;

    /**
     * Group 1 is the line number and group 2 the count; trailing CR/LF characters are allowed so
     * lines still holding their ending match.
     */
    private final static Pattern patternRcsCommand = Pattern.compile("[ad](\\d+)\\s(\\d+)([\n\r]*)");
}
