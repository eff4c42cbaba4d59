package com.syncsort.dp.xsb.service.schedule.validation;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.service.schedule.exception.InvalidScheduleException;

/**
 * Checks a schedule trigger: its type is SUBHOURLY (frequency in minutes), HOURLY, DAILY,
 * WEEKLY or MONTHLY (any letter case), and its frequency is a positive whole number.
 */
@Component
public class ScheduleValidator {

	private static final List<String> TYPES = Arrays.asList("SUBHOURLY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY");

	public void validate(String type, Integer frequency) {
		if (type == null || !TYPES.contains(type.toUpperCase())) {
			throw new InvalidScheduleException("Invalid schedule type: " + type);
		}
		if (frequency == null || frequency < 1) {
			throw new InvalidScheduleException("Invalid schedule frequency: " + frequency);
		}
	}
}
