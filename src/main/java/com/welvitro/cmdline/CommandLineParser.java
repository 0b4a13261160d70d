/*
 * Splits an argument array into option settings and plain arguments. The parser works over a fixed
 * array of Option objects, which getOptionsFromFields can gather from a holder's public Option
 * fields. parse marks each named option present and stores its value on that Option, and adds
 * every other argument to a list that getArguments copies out. printUsage reports a parse error
 * and then lists each option. Calling parse again appends to the same argument list.
 */
package com.welvitro.cmdline;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses "--name", "--name value" and "--name=value" options; the other arguments are kept in order.
 */
public class CommandLineParser
{
    private final Option[] options;
    private final List<String> arguments = new ArrayList<String>();

    public CommandLineParser( Option[] options )
    {
        this.options = options;
    }

    /**
     * @return the object's public {@link Option} fields, in declaration order
     */
    public static Option[] getOptionsFromFields( Object holder )
    {
        List<Option> result = new ArrayList<Option>();
        try
        {
            for( Field field : holder.getClass().getFields() )
                if( field.getType() == Option.class )
                    result.add( ( Option )field.get( holder ) );
        }
        catch( IllegalAccessException e )
        {
            throw new IllegalStateException( e );
        }
        return result.toArray( new Option[result.size()] );
    }

    public void parse( String[] args ) throws CommandLineException
    {
        for( int k = 0; k < args.length; k++ )
        {
            // Anything not starting with "--" is kept as an argument, including "-x" and a lone
            // "-".
            if( !args[k].startsWith( "--" ) )
            {
                arguments.add( args[k] );
                continue;
            }

            String name = args[k].substring( 2 );
            String value = null;
            // The split is at the first '=', so "--out=a=b" gives name "out" and value "a=b".
            int equals = name.indexOf( '=' );
            if( equals >= 0 )
            {
                value = name.substring( equals + 1 );
                name = name.substring( 0, equals );
            }

            Option option = findOption( name );
            if( option == null )
                throw new CommandLineException( "Unknown option: --" + name );

            // A flag given twice simply stays present, and a value option given twice keeps the
            // last value.
            option.present = true;
            // For an option that takes no value, any "=value" part is ignored.
            if( option.takesValue )
            {
                if( value == null )
                {
                    // With args {"--out"}, k is 0 and k + 1 equals the length 1, so this throws.
                    if( k + 1 == args.length )
                        throw new CommandLineException( "Option --" + name + " needs a value" );
                    // The next argument is taken as the value even when it starts with "--", so
                    // "--out --verbose" sets out to "--verbose".
                    value = args[++k];
                }
                option.value = value;
            }
        }
    }

    private Option findOption( String name )
    {
        // This is a linear search, so if two options share a name, the first one in the array
        // wins.
        for( Option option : options )
            if( option.name.equals( name ) )
                return option;
        return null;
    }

    public String[] getArguments()
    {
        return arguments.toArray( new String[arguments.size()] );
    }

    public void printUsage( PrintStream out, CommandLineException error )
    {
        out.println( "ERROR: " + error.getMessage() );
        out.println( "Options:" );
        for( Option option : options )
        {
            String usage = "--" + option.name + ( option.takesValue ? " <value>" : "" );
            // The usage text is left-aligned in 22 columns so the descriptions line up.
            out.println( String.format( "  %-22s %s", usage, option.description ) );
        }
    }
}
