package com.syncsort.dp.xsb.serviceprovider.commons;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NetworkUtils {

	private NetworkUtils() {
	}

	/** The IPv4 addresses of this machine's interfaces that are up, loopback left out. */
	public static List<String> getLocalInet4Ips() {
		List<String> ips = new ArrayList<String>();
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp() || nif.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						ips.add(address.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			// no interfaces readable: the list stays empty
		}
		return ips;
	}
}
