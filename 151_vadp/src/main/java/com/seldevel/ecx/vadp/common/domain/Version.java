package com.seldevel.ecx.vadp.common.domain;

import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * A VADP proxy or installer version as its package reports it, e.g. "10.1.5-123" (from Rpms).
 */
public class Version {

	private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+)*([-.][0-9A-Za-z_.]+)?");

	private final String value;

	private Version(String value) {
		this.value = value;
	}

	/**
	 * Empty for null, blank or unparsable strings.
	 */
	public static Optional<Version> from(String version) {
		if (version == null || !VERSION_PATTERN.matcher(version.trim()).matches()) {
			return Optional.empty();
		}
		return Optional.of(new Version(version.trim()));
	}

	public boolean matches(Version other) {
		return other != null && value.equals(other.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Version && matches((Version) o);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
