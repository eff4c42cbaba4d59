// Stand-in for the connection class of Intel's WS-Management Java library (intel.management.wsman), which no
// Maven Central package serves. It keeps the address and credentials it is given; every WS-Man call (WQL
// enumerate, get, method invoke on a WMI object) fails with a WsmanException saying that no WS-Man transport is
// in this build, so a Hyper-V host is never reached.
package intel.management.wsman;

import java.util.List;
import java.util.Map;

public class WsmanConnection {

	private static final String NO_TRANSPORT = "No WS-Management transport in this build (Intel's WS-Man library is not served by Maven Central): ";

	private final String address;
	private String username;
	private String password;

	public WsmanConnection(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The instances a WQL query in a WMI namespace selects, each as its property map. */
	public List<Map<String, Object>> enumerate(String namespace, String wql) {
		throw new WsmanException(NO_TRANSPORT + address);
	}

	/** The instance at a WMI object path, as its property map. */
	public Map<String, Object> get(String namespace, String objectPath) {
		throw new WsmanException(NO_TRANSPORT + address);
	}

	/** Invokes a method of the WMI object (or class) at the path; gives its output parameters. */
	public Map<String, Object> invoke(String namespace, String objectPath, String method, Map<String, Object> input) {
		throw new WsmanException(NO_TRANSPORT + address);
	}

	public void close() {
	}
}
