/*
 * A command-line entry point that parses options and stops if the current UTC time is past a fixed
 * expiry point. It then registers each path argument and optional extension filters with a
 * LineCountScanner and streams each scan result to a report writer chosen by the format option.
 * The visitor around the writer prints a "Scanning" line whenever the parent directory changes,
 * but only when the report goes to a file and quiet is off, so progress text never mixes into a
 * report on stdout. The header is written before the scan and the footer after it. Each handled
 * error exits with status 1.
 */
package com.welvitro.linecount;

import com.welvitro.cmdline.CommandLineException;
import com.welvitro.cmdline.CommandLineParser;
import com.welvitro.cmdline.Option;
import com.welvitro.util.PathUtils;
import com.welvitro.util.UtcDateUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import org.apache.commons.lang.SystemUtils;

/**
 * Line Count Utility.
 * This is the main class for a command-line utility that counts lines of code
 * in files and reports or exports metrics.
 */
public final class Main
{
    /**
     * Encapsulation of command-line options.
     */
    public static class CommandLineOptions
    {
        /**
         * CommandLineParser builds its option set from the fields of this object through
         * getOptionsFromFields.
         */
        public Option quiet = new Option( "quiet", false, "Don't display informative messages" );
        public Option outputPath = new Option( "output", true, "Sends output to named file instead of stdout" );
        public Option reportFormat = new Option( "format", true, "Output format: csv | excel" );
        public Option extensions = new Option( "extensions", true, "Comma-separated list of file extensions to include" );
    }

    /**
     * This is the point in time after which main exits before scanning.
     */
    static private final Date expiresOn = UtcDateUtils.UTC( UtcDateUtils.createYear( 2006 ), 3, 1 );

    /**
     * The field is static so the anonymous visitor inside main can read the quiet option.
     */
    static private CommandLineOptions options;

    /**
     * Command-line entry point.
     */
    public static void main( String[] args )
    {
        options = new CommandLineOptions();

        CommandLineParser cmdline = new CommandLineParser( CommandLineParser.getOptionsFromFields( options ) );

        // Parse the command-line.
        try
        {
            // If parsing fails, main prints the usage text with the error and exits before any
            // scanning.
            cmdline.parse( args );
        }
        catch( CommandLineException e )
        {
            cmdline.printUsage( System.err, e );
            Runtime.getRuntime().exit( 1 );
            return;
        }

        // Check to see if I'm expired.
        if( UtcDateUtils.UTC().compareTo( expiresOn ) > 0 )
        {
            System.err.println();
            System.err.println( "This software expired on " + expiresOn.toLocaleString() + "." );
            System.err.println( "Please contact Example Vendor for assistance: " );
            System.err.println( "\tsupport@vendor.example | 555.010.0100" );

            Runtime.getRuntime().exit( 1 );
            return;
        }

        // SLOC: perform scan of designated directories. 
        try
        {
            String[] paths = cmdline.getArguments();
            // With no paths, main prints the usage text with an explanatory error instead of
            // scanning nothing.
            if( paths.length == 0 )
            {
                cmdline.printUsage( System.err, new CommandLineException(
                        "Supply at least one file or directory to scan on the command-line" ) );
                Runtime.getRuntime().exit( 1 );
                return;
            }

            LineCountScanner scanner = new LineCountScanner();

            // The loop stops at the first path that is not found. Paths already added are then
            // dropped, because the scan never runs.
            for( int pathIndex = 0; pathIndex < paths.length; pathIndex++ )
                if( !scanner.addScanPath( paths[pathIndex] ) )
                {
                    System.err.println( "ERROR: File or directory not found: " + paths[pathIndex] );
                    Runtime.getRuntime().exit( 1 );
                    return;
                }

            if( options.extensions.isPresent() )
            {
                String[] extensions = options.extensions.getValue().split( "," );
                for( int extIndex = 0; extIndex < extensions.length; extIndex++ )
                {
                    // A leading dot is optional: "--extensions java,.c" adds the filters "\.java$"
                    // and "\.c$".
                    String extensionText = extensions[extIndex].startsWith( "." ) ? extensions[extIndex].substring( 1 )
                            : extensions[extIndex];
                    scanner.addPositivePathFilter( "\\." + extensionText + "$" );
                }
            }

            PrintStream outputStream;
            final boolean isPrintingToStdout;

            if( options.outputPath.isPresent() )
            {
                // If the file cannot be opened, FileOutputStream throws an IOException, which the
                // catch below reports.
                outputStream = new PrintStream( new FileOutputStream( options.outputPath.getValue() ) );
                isPrintingToStdout = false;
            }
            else
            {
                outputStream = System.out;
                isPrintingToStdout = true;
            }

            final AbstractReportWriter reportWriter;
            // "excel" and "xml" are matched without regard to case, and any other value falls back
            // to CSV.
            if( options.reportFormat.getValue().equalsIgnoreCase( "excel" ) )
                reportWriter = new ReportWriterExcel( outputStream );
            else if( options.reportFormat.getValue().equalsIgnoreCase( "xml" ) )
                reportWriter = new ReportWriterXml( outputStream );
            else
                reportWriter = new ReportWriterCsv( outputStream );

            ILineCountVisitor visitor = new ILineCountVisitor()
            {
                @Override
                public void visit( LineCountResult result )
                {
                    // Results without a path still reach the writer, and only the progress message
                    // is skipped for them.
                    if( result.path != null && !isPrintingToStdout && !options.quiet.isPresent() )
                    {
                        String parent = PathUtils.getParentPath( result.path );
                        if( !parent.equals( lastParent ) )
                        {
                            System.out.println( "Scanning: " + parent + SystemUtils.FILE_SEPARATOR + '*' );
                            lastParent = parent;
                        }
                    }

                    reportWriter.visit( result );
                }

                // lastParent starts empty, so the first result whose parent path is non-empty
                // prints a line.
                private String lastParent = "";
            };

            scanner.addResultVisitor( visitor );

            // The header has to come before scan, which triggers the visits, and the footer after
            // it, so framed formats such as XML stay well formed.
            reportWriter.writeHeader();

            scanner.scan();

            reportWriter.writeFooter();

            // Standard output is left open. Closing the file stream flushes the report.
            if( !isPrintingToStdout )
                outputStream.close();
        }
        catch( IOException e )
        {
            System.err.println( "ERROR: error accessing file: " + e.getMessage() );
            Runtime.getRuntime().exit( 1 );
            return;
        }
    }
}
