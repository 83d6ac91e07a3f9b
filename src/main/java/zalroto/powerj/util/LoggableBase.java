/*
 * Holds Loggable's name and trace flag; the final log methods have empty bodies, so subclasses
 * cannot override them and calls record nothing.
 */
package zalroto.powerj.util;

public abstract class LoggableBase implements Loggable {
	protected boolean _traceToLog;
	protected String _name;
	
	protected LoggableBase() {
		_name = "";
	}

	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		// Null is stored as "", so getName returns non-null after setName.
		_name = name == null ? "" : name;
	}

	public boolean getTraceToLog() {
		return _traceToLog;
	}
	
	public void setTraceToLog(boolean traceToLog) {
		_traceToLog = traceToLog;
	}
	
	public final void log(String logText) {
	}

	public final void log(String message, Throwable t) {
	}

	public final void log(String title, String logText) {
	}
}
