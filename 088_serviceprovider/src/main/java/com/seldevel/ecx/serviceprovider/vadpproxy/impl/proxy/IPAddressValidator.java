package com.seldevel.ecx.serviceprovider.vadpproxy.impl.proxy;

import java.util.regex.Pattern;

/**
 * Accepts dotted IPv4 addresses (four numbers 0-255), as HostnameValidator does for host names.
 */
public class IPAddressValidator {

	private static final Pattern IPV4_PATTERN = Pattern
			.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	public boolean validate(final String ip) {
		return ip != null && IPV4_PATTERN.matcher(ip).matches();
	}
}
