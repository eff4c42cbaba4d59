/*
 * Reads variables from the process environment; an unset variable yields an empty Optional rather
 * than null.
 */
package com.seldevel.ecx.log.collect.context.env;

import java.util.Optional;

public class SystemEnvironmentVariables implements EnvironmentVariables {

	@Override
	public Optional<String> findByKey(String key) {
		String variable = System.getenv(key);
		return Optional.ofNullable(variable);
	}

}
