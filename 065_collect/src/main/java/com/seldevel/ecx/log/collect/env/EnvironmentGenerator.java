/*
 * Produces an Environment, such as one carrying the detected deployment type.
 */
package com.seldevel.ecx.log.collect.env;

public interface EnvironmentGenerator {

	Environment generate();

}
