/*
 * Parses "ip addr" output line by line through Processor.process. A numbered header line opens a
 * new interface, and the detail lines after it fill in the most recent one; only the first link,
 * IPv4 and IPv6 address of each interface are kept, with any prefix length removed.
 */
package com.syncsort.dp.xsb.commons.parser.processor;

import java.util.ArrayList;
import java.util.List;

/** Output of "ip addr": the network interfaces with their MAC, IPv4 and IPv6 address. */
public class NetworkIpAddr extends Processor {

	/** A network interface. */
	public static class NetworkIpInterface {

		private final String name;
		private String hardwareAddress;
		private String inet;
		private String inet6;

		NetworkIpInterface(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getHardwareAddress() {
			return hardwareAddress;
		}

		public String getInet() {
			return inet;
		}

		public String getInet6() {
			return inet6;
		}
	}

	private final List<NetworkIpInterface> interfaces = new ArrayList<NetworkIpInterface>();

	public List<NetworkIpInterface> getInterfaces() {
		return interfaces;
	}

	/** "2: eth0: <...>" starts an interface; "link/ether MAC", "inet A/n", "inet6 A/n" fill it. */
	@Override
	protected void processLine(String line) {
		String text = line.trim();
		String[] words = text.split("\\s+");
		// A header such as "2: eth0@if5: <BROADCAST>" gives the name "eth0": the trailing colon
		// and then the '@' suffix are stripped.
		if (!line.startsWith(" ") && words.length > 1 && words[0].matches("\\d+:")) {
			interfaces.add(new NetworkIpInterface(words[1].replaceAll(":$", "").replaceAll("@.*$", "")));
			return;
		}
		// Detail lines before any header, or lines with only one word, are skipped.
		if (interfaces.isEmpty() || words.length < 2) {
			return;
		}
		NetworkIpInterface current = interfaces.get(interfaces.size() - 1);
		// Any "link/" kind matches, e.g. link/loopback, and its second word is taken as the
		// address.
		if (words[0].startsWith("link/") && current.hardwareAddress == null) {
			current.hardwareAddress = words[1];
		} else if ("inet".equals(words[0]) && current.inet == null) {
			current.inet = words[1].replaceAll("/.*$", "");
		} else if ("inet6".equals(words[0]) && current.inet6 == null) {
			current.inet6 = words[1].replaceAll("/.*$", "");
		}
	}
}
