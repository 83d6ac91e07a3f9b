/*
 * Checked exception type whose constructors pass an optional message to Exception.
 */
package zalroto.powerj.jaguar;

/**
 * The initial context exception.
 */
public class InitialContextException extends Exception {
	public InitialContextException() {
		super();
	}
	public InitialContextException(String s) {
		super(s);
	}
}
