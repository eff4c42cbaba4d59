/*
 * Names are the prefix followed by the epoch, e.g. onDemandRestore_1000 for 1000.
 */
package com.seldevel.ecx.catalog.restore.restoration.name;

public class DefaultNameGenerator implements NameGenerator {
	static final String PREFIX = "onDemandRestore_";

	@Override
	public String generate(long epoch) {
		return PREFIX + epoch;
	}
}
