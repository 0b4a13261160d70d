/*
 * Collects scan paths, optional regex path filters and result visitors. scan() then walks each
 * path depth-first, with directory children sorted. For each included file, it reads the bytes,
 * parses the syntax, classifies each line and builds the seven metrics of a LineCountResult. That
 * result goes to each visitor in the order they were added. Files of unknown type still reach the
 * visitors, with null type and metrics. Filters are tested on files only; directories are always
 * descended.
 */
package com.welvitro.linecount;

import com.welvitro.filetypes.FileTypeBase;
import com.welvitro.filetypes.FileTypeUtils;
import com.welvitro.filetypes.ParsePoint;
import com.welvitro.filetypes.coloring.ContentSourceByteArray;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Walks files and directories, in name order, and hands each visitor the line counts of each file.
 */
public final class LineCountScanner
{
    private final List<File> scanPaths = new ArrayList<File>();
    private final List<Pattern> positivePathFilters = new ArrayList<Pattern>();
    private final List<ILineCountVisitor> visitors = new ArrayList<ILineCountVisitor>();

    /**
     * @return false when there is no file or directory at the path
     */
    public boolean addScanPath( String path )
    {
        File file = new File( path );
        // A missing path is reported to the caller instead of failing later in scan().
        if( !file.exists() )
            return false;
        scanPaths.add( file );
        return true;
    }

    /**
     * Once any filter is given, a file is counted only when its path matches one.
     */
    public void addPositivePathFilter( String regex )
    {
        positivePathFilters.add( Pattern.compile( regex ) );
    }

    public void addResultVisitor( ILineCountVisitor visitor )
    {
        visitors.add( visitor );
    }

    /**
     * Paths are scanned in the order they were added, and each file's result reaches the visitors
     * as soon as it is counted.
     */
    public void scan() throws IOException
    {
        for( File path : scanPaths )
            scan( path );
    }

    private void scan( File file ) throws IOException
    {
        if( file.isDirectory() )
        {
            File[] children = file.listFiles();
            // listFiles() gives null when the directory cannot be read, so this stops the scan
            // instead of silently skipping it.
            if( children == null )
                throw new IOException( "Cannot list the directory " + file.getPath() );
            // Sorting by path name fixes the visit order, so reports come out the same from run to
            // run.
            Arrays.sort( children );
            for( File child : children )
                scan( child );
            return;
        }

        // The filters see the whole path, not just the name, so a filter such as "src" accepts
        // every file below any "src" directory.
        if( !isIncluded( file.getPath() ) )
            return;

        LineCountResult result = count( file );
        for( ILineCountVisitor visitor : visitors )
            visitor.visit( result );
    }

    /**
     * find() accepts a match anywhere in the path, and the first matching filter decides. With no
     * filters, every file is included.
     */
    private boolean isIncluded( String path )
    {
        for( Pattern filter : positivePathFilters )
            if( filter.matcher( path ).find() )
                return true;
        return positivePathFilters.isEmpty();
    }

    private static LineCountResult count( File file ) throws IOException
    {
        FileTypeBase fileType = FileTypeUtils.getFileTypeByFileName( file.getName() );
        // There is nothing to parse, but visitors still learn of the file.
        if( fileType == null )
            return new LineCountResult( file.getPath(), null, null );

        String content = new ContentSourceByteArray( Files.readAllBytes( file.toPath() ), fileType, null ).getContent();
        List<ParsePoint> syntax = FileTypeUtils.parseContent( fileType, content );
        // Each line kind holds CODE and COMMENT bits, and 0 means a blank line.
        int[] kinds = LineCountUtils.getLineKinds( content, FileTypeUtils.parseLines( content ), syntax );

        // The indexes follow the order in LineCountResult. For example, a line "x = 1; // set" has
        // kind CODE|COMMENT. It counts in cLOC (3) and sLOC (5), but in neither of the -only
        // metrics (2, 4).
        int[] metrics = new int[7];
        metrics[0] = kinds.length;
        for( int kind : kinds )
        {
            if( kind == 0 )
                metrics[1]++;
            if( kind == LineCountUtils.COMMENT )
                metrics[2]++;
            if( ( kind & LineCountUtils.COMMENT ) != 0 )
                metrics[3]++;
            if( kind == LineCountUtils.CODE )
                metrics[4]++;
            if( ( kind & LineCountUtils.CODE ) != 0 )
                metrics[5]++;
        }
        metrics[6] = countStatements( fileType, content, syntax );
        return new LineCountResult( file.getPath(), fileType, metrics );
    }

    /**
     * @return the statement tokens and statement words of the type found in code, not in comments or constants
     */
    private static int countStatements( FileTypeBase fileType, String content, List<ParsePoint> syntax )
    {
        List<Pattern> patterns = new ArrayList<Pattern>();
        // Quoting makes tokens such as ";" or "{" match literally, not as regex syntax.
        for( String token : fileType.getStatementTokens() )
            patterns.add( Pattern.compile( Pattern.quote( token ) ) );
        // Statement words are compiled like keywords, with the type's own case sensitivity.
        patterns.addAll( FileTypeUtils.compileKeywordPatterns( fileType.getStatementPatterns(), fileType.isCaseSensitive() ) );

        int statements = 0;
        // Comment and constant parse points are skipped, and every other nature is searched. Each
        // pattern's matches are counted separately, so code "a; b;" with token ";" adds 2.
        for( ParsePoint pp : syntax )
            if( pp.nature != ParsePoint.Nature.COMMENT && pp.nature != ParsePoint.Nature.CONSTANT )
                for( Pattern pattern : patterns )
                    for( Matcher m = pattern.matcher( pp.substring( content ) ); m.find(); )
                        statements++;
        return statements;
    }
}
