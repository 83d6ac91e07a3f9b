/*
 * Declares a named logging target with a trace flag and three log forms: plain text, message with
 * throwable, and titled text.
 */
package zalroto.powerj.util;

public interface Loggable {
	public abstract String getName();
	public abstract void setName(String name);
	public abstract boolean getTraceToLog();
	public abstract void setTraceToLog(boolean traceToLog);
	public abstract void log(String logText);
	public abstract void log(String message, Throwable t);
	public abstract void log(String title, String logText);
}
