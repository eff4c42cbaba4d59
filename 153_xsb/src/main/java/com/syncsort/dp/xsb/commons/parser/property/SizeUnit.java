package com.syncsort.dp.xsb.commons.parser.property;

import java.math.BigDecimal;
import java.util.Locale;

/** Sizes given with a unit (B, KB, MB, GB, TB, PB; powers of 1024). */
public enum SizeUnit {
	B(0), KB(1), MB(2), GB(3), TB(4), PB(5);

	private final int power;

	SizeUnit(int power) {
		this.power = power;
	}

	/** Bytes in the size, e.g. ("40.00", "GB"); null when the number or unit is not understood. */
	public static Long convert(String number, String unit) {
		try {
			SizeUnit u = valueOf(unit.trim().toUpperCase(Locale.ROOT).replace("IB", "B").replace("BYTES", "B"));
			return new BigDecimal(number.trim()).multiply(BigDecimal.valueOf(1024L).pow(u.power)).longValue();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
