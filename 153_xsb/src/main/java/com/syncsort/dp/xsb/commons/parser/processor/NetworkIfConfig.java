package com.syncsort.dp.xsb.commons.parser.processor;

import java.util.ArrayList;
import java.util.List;

/** Output of "ifconfig -a": the network interfaces with their MAC, IPv4 and IPv6 address. */
public class NetworkIfConfig extends Processor {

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

	/**
	 * An unindented line starts an interface (its MAC may follow "HWaddr"); indented lines give
	 * "ether MAC", "inet A" or "inet addr:A", "inet6 A" or "inet6 addr: A/n".
	 */
	@Override
	protected void processLine(String line) {
		if (line.trim().isEmpty()) {
			return;
		}
		String[] words = line.trim().split("\\s+");
		if (!Character.isWhitespace(line.charAt(0))) {
			NetworkIpInterface current = new NetworkIpInterface(words[0].replaceAll(":$", ""));
			for (int i = 0; i + 1 < words.length; i++) {
				if ("HWaddr".equals(words[i])) {
					current.hardwareAddress = words[i + 1];
				}
			}
			interfaces.add(current);
			return;
		}
		if (interfaces.isEmpty() || words.length < 2) {
			return;
		}
		NetworkIpInterface current = interfaces.get(interfaces.size() - 1);
		String value = words[1].startsWith("addr:") ? words[1].substring(5) : words[1];
		if ("addr:".equals(words[1]) && words.length > 2) {
			value = words[2];
		}
		value = value.replaceAll("/.*$", "");
		if ("ether".equals(words[0]) && current.hardwareAddress == null) {
			current.hardwareAddress = words[1];
		} else if ("inet".equals(words[0]) && current.inet == null) {
			current.inet = value;
		} else if ("inet6".equals(words[0]) && current.inet6 == null) {
			current.inet6 = value;
		}
	}
}
