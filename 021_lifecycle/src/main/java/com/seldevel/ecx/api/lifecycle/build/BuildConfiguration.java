/*
 * Read-only source of build metadata in which every value may be absent, so each caller picks its
 * own fallback.
 */
package com.seldevel.ecx.api.lifecycle.build;

import java.util.Optional;

public interface BuildConfiguration {
    Optional<String> getVersion();

    Optional<String> getBuildNumber();

    Optional<String> getDate();

    Optional<String> getProduct();

    Optional<String> getEpoch();
}
