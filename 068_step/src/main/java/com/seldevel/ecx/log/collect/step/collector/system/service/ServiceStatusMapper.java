/*
 * Parses systemctl show text, one key=value per line, into a ServiceStatus.
 */
package com.seldevel.ecx.log.collect.step.collector.system.service;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public class ServiceStatusMapper {
	
	/**
	 * Each line is split at its first '=', so values may themselves contain '='; a repeated key
	 * keeps all values joined by ", ".
	 */
	public ServiceStatus from(String status) {
		// One <PROPERTY>=<VALUE> per line
		// e.g.: Id=backup_monitor.service
		Map<String, String> pairs = Arrays.stream(status.split(System.lineSeparator()))
				.map(pair -> pair.split("=", 2))
				.collect(Collectors.toMap(
						pair -> pair[0], 
						pair -> pair[1],
						(a, b) -> a + ", " + b
				));
		
		String name = pairs.get("Id");
		String active = pairs.get("ActiveState");
		String upOrDownSince = pairs.get("ActiveEnterTimestamp");
		
		if (name != null) {
			// For example, "backup_monitor.service" becomes "backup_monitor".
			name = name.replace(".service", "");
		}
		
		// Only ActiveState "active", in any case, counts as up; "inactive", "activating" or a
		// missing key all give down.
		boolean isUp = active != null && active.equalsIgnoreCase("active");
		
		return new ServiceStatus(name, isUp, upOrDownSince);
	}

}
