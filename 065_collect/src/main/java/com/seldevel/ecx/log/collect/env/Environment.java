/*
 * Exposes a deployment type; is and isNot compare enum constants by identity, and is(null) is
 * false.
 */
package com.seldevel.ecx.log.collect.env;

    public interface Environment {

	DeploymentType getDeploymentType();

    public enum DeploymentType {
            STANDARD, DOCKER, UNKNOWN;

            public boolean is(DeploymentType other) {
		return equals(other);
            }

            public boolean isNot(DeploymentType other) {
		return !is(other);
            }

    }
}
