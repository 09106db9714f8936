/*
 * Checked exception for application-level errors, with or without a detail message.
 */
package app.error;

public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException() {
		super();
	}

	public AppException(String detailMessage) {
		super(detailMessage);
	}
}
