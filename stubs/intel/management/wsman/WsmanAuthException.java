// Stand-in for intel.management.wsman.WsmanAuthException of Intel's WS-Management Java library: no Maven Central
// package serves it. A WS-Man call the server refused for its credentials.
package intel.management.wsman;

public class WsmanAuthException extends WsmanException {

	private static final long serialVersionUID = 1L;

	public WsmanAuthException(String message) {
		super(message);
	}

	public WsmanAuthException(String message, Throwable cause) {
		super(message, cause);
	}
}
