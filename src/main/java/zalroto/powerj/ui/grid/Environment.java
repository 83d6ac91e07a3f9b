package zalroto.powerj.ui.grid;

class Environment
{
/**
 * Marks a value not yet worked out.
 */
static final int NOVALUE = -999;

/**
 * The Java version as a number ("1.1.8" gives 118), worked out on first use by Text.setSize.
 */
static int java_version = NOVALUE;
static String versionString;
}
