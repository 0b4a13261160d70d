package com.welvitro.util.commons;

/**
 * The project's name for commons-lang's ArrayUtils: its static members are reached through this class.
 */
public class ArrayUtils extends org.apache.commons.lang.ArrayUtils {
}
