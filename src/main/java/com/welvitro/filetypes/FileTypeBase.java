/*
 * Holds one file type's description: a title, a description, case sensitivity, file extensions,
 * and lists of regular expressions and words for functions, nested regions, keywords, constants,
 * strings, comments and statements. Subclasses fill the protected lists in their constructors. The
 * getters hand out the live lists, so callers see later changes and can cause them. add merges
 * another type's lists into this one. The static C-style string patterns are built once and shared
 * by subclasses.
 */
package com.welvitro.filetypes;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FileTypeBase
{
    /**
     * ArrayList.addAll appends, so entries already present are duplicated rather than skipped.
     * Title, description, caseSensitive and statementTokens are left unchanged.
     */
    public void add(FileTypeBase fileType) {
        functionPatterns.addAll(fileType.functionPatterns);
        innerPatterns.addAll(fileType.innerPatterns);
        keywordPatterns.addAll(fileType.keywordPatterns);
        keywords.addAll(fileType.keywords);
        extensions.addAll(fileType.extensions);
        constantPatterns.addAll(fileType.constantPatterns);
        stringPatterns.addAll(fileType.stringPatterns);
        commentPatterns.addAll(fileType.commentPatterns);
        statementPatterns.addAll(fileType.statementPatterns);
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getDescription()
    {
        return description;
    }

    public final boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    /**
     * Like the other list getters, this returns the field itself, so adding to the result changes
     * this file type.
     */
    public final List<String> getExtensions()
    {
        return extensions;
    }

    public final List<Pattern> getCommentPatterns()
    {
        return commentPatterns;
    }

    public final List<Pattern> getStringPatterns()
    {
        return stringPatterns;
    }

    public final List<Pattern> getConstantPatterns()
    {
        return constantPatterns;
    }

    public final List<String> getKeywords()
    {
        return keywords;
    }

    public final List<Pattern> getKeywordPatterns()
    {
        return keywordPatterns;
    }

    public final List<Pattern> getFunctionalPatterns()
    {
        return functionPatterns;
    }

    public final List<Pattern> getInnerPatterns()
    {
        return innerPatterns;
    }

    public final List<String> getStatementPatterns()
    {
        return statementPatterns;
    }

    public final List<String> getStatementTokens()
    {
        return statementTokens;
    }

    /**
     * Unlike getStatementTokens, this returns a new array holding the tokens at the time of the
     * call, so later edits to the list do not show in it.
     */
    public final  String [] getStatementTokensArray()
    {
        return statementTokens.toArray(new String[ statementTokens.size()]);
    }

    protected String title;
    protected String description;
    /**
     * Defaults to true; none of the types shown here change it.
     */
    protected boolean caseSensitive = true;

    protected ArrayList<Pattern> functionPatterns = new ArrayList<Pattern>();
    protected ArrayList<Pattern> innerPatterns = new ArrayList<Pattern>();
    protected ArrayList<Pattern> keywordPatterns = new ArrayList<Pattern>();
    protected ArrayList<String> keywords = new ArrayList<String>();

    protected ArrayList<String> extensions = new ArrayList<String>();

    protected ArrayList<Pattern>  constantPatterns = new ArrayList<Pattern>();
    protected ArrayList<Pattern> stringPatterns = new ArrayList<Pattern>();
    protected ArrayList<Pattern> commentPatterns = new ArrayList<Pattern>();

    protected ArrayList<String> statementPatterns = new ArrayList<String>();
    protected ArrayList<String> statementTokens = new ArrayList<String>();

    /**
     * Builds an opening quote, then a run of characters other than the quote and backslash, then
     * any number of backslash-escaped characters each followed by another such run, then the
     * closing quote. For the double quote, the text "say \"hi\"" matches whole, because each \" is
     * consumed as an escape.
     */
    private final static String getCStylePatternString( char quoteChar, boolean multiLined )
    {
        // An empty exclusion lets the string cross line breaks. Otherwise CR and LF join the
        // excluded set, so an unclosed quote cannot run onto the next line.
        String excludeNewlines = multiLined ? "" : "\\r\\n";

        String excludes = "[^" + quoteChar + excludeNewlines + "\\\\]*";

        return quoteChar + "(?:" + excludes + "(?:\\\\." + excludes + ")*)" + quoteChar;
    }

    /**
     * All four patterns are compiled once, when the class loads.
     */
    protected static final Pattern PATTERN_CSTYLE_STRING_SINGLE_QUOTES = 
        Pattern.compile( getCStylePatternString( '\'', false ) );

    protected static final Pattern PATTERN_CSTYLE_STRING_DOUBLE_QUOTES = 
        Pattern.compile( getCStylePatternString( '"', false ));

    protected static final Pattern PATTERN_CSTYLE_STRING_SINGLE_QUOTES_MULTILINED = 
        Pattern.compile( getCStylePatternString( '\'', true ) );

    protected static final Pattern PATTERN_CSTYLE_STRING_DOUBLE_QUOTES_MULTILINED = 
        Pattern.compile( getCStylePatternString( '"', true ));
}
