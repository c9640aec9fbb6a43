/*
 * Unchecked exception whose four constructors pass message and cause straight to RuntimeException.
 */
package boone.util;

public class CloneException extends RuntimeException {

	public CloneException() {
	}


	public CloneException(String message) {
		super(message);
	}


	public CloneException(Throwable cause) {
		super(cause);
	}


	public CloneException(String message, Throwable cause) {
		super(message, cause);
	}

} // class CloneException
