package com.seldevel.ecx.catalog.restore.restoration.name;

/**
 * Derives names from epoch timestamps; DefaultNameGenerator prepends a fixed prefix.
 */
public interface NameGenerator {
	/** Generates a string based on provided epoch timestamp. */
	String generate(long epoch);
}
