// Stand-in for intel.management.wsman.WsmanException of Intel's WS-Management Java library: no Maven Central
// package serves it. The failure of a WS-Man call.
package intel.management.wsman;

public class WsmanException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WsmanException(String message) {
		super(message);
	}

	public WsmanException(String message, Throwable cause) {
		super(message, cause);
	}
}
