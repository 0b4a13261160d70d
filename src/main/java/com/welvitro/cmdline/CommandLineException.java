package com.welvitro.cmdline;

/**
 * A command line that does not fit the program's options.
 */
public class CommandLineException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The message is printed by printUsage after "ERROR: ".
     */
    public CommandLineException( String message )
    {
        super( message );
    }
}
