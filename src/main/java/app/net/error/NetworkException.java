/*
 * Checked exception declared by the ChargeClient request methods; its four constructors take any
 * mix of detail message and underlying cause.
 */
package app.net.error;

public class NetworkException extends Exception {

	private static final long serialVersionUID = 4207045365992676439L;

	public NetworkException() {
		super();
	}

	public NetworkException(String detailMessage) {
		super(detailMessage);
	}

	public NetworkException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NetworkException(Throwable throwable) {
		super(throwable);
	}
}
