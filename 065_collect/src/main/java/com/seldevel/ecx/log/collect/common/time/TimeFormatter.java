package com.seldevel.ecx.log.collect.common.time;

import java.time.Duration;

/**
 * Formats a duration as hours, minutes, seconds and milliseconds, e.g. "0h 1m 5s 20ms".
 */
public class TimeFormatter {

	public String format(Duration duration) {
		return String.format("%dh %dm %ds %dms", duration.toHours(), duration.toMinutesPart(),
				duration.toSecondsPart(), duration.toMillisPart());
	}
}
