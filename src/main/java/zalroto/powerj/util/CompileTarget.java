/*
 * Holds the build's version numbers, 3.5.1, and a debug flag that is off, which getDebug returns.
 */
package zalroto.powerj.util;

/**
 * Build version and debug flag constants.
 */
public final class CompileTarget
{
    public static final int majorVersion = 3;
    public static final int minorVersion = 5;
    public static final int revisionNumber = 1;
    public static final boolean debug = false;
    
    public static final boolean getDebug() { return debug; }
    
}
