/*
 * Renders service statuses as a fixed-width text table: a title and column headers, then one row
 * per status, in list order, marking either the Up or the Down column with [X].
 */
package com.seldevel.ecx.log.collect.step.collector.system.service;

import java.util.List;

public class ServiceStatusSummaryGenerator {
	
	public String generate(List<ServiceStatus> statuses) {
		String output = "";
		
		output += "Service Type Summary\n";
		output += "======================\n";
		output += "\n";
		output += "Service                     Up     Down   Up/down Since\n";
		output += "------------------------- ------- ------- --------------------------------------\n";
		
		for (ServiceStatus status : statuses) {
			boolean isUp = status.isUp();
			boolean isDown = status.isDown();
			
			// The name is left-aligned in 25 characters, and longer names push the later columns
			// right; for example, an up service gives "backup_monitor   [X]   [ ]" followed by its
			// timestamp.
			output += String.format("%-25s   %s     %s   %s\n", 
					status.getName(),
					check(isUp),
					check(isDown),
					status.getUpOrDownSince()
			);
		}
		
		return output;
	}

	private static String check(boolean flag) {
		if (flag) {
			return "[X]";
		}
		else {
			return "[ ]";
		}
	}
	
}
