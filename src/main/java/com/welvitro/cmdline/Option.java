package com.welvitro.cmdline;

/**
 * A command-line option "--name", or "--name value" when it takes a value.
 */
public class Option
{
    final String name;
    final boolean takesValue;
    final String description;
    boolean present;
    /**
     * Starts as "", so an absent option and an empty value read the same; isPresent tells them
     * apart.
     */
    String value = "";

    public Option( String name, boolean takesValue, String description )
    {
        this.name = name;
        this.takesValue = takesValue;
        this.description = description;
    }

    public boolean isPresent()
    {
        return present;
    }

    /**
     * @return the option's value, or "" when the option was not given
     */
    public String getValue()
    {
        return value;
    }
}
