/*
 * Looks up an environment variable by name, empty when it is absent.
 */
package com.seldevel.ecx.log.collect.context.env;

import java.util.Optional;

public interface EnvironmentVariables {

	Optional<String> findByKey(String key);
	
}
