/*
 * Stores Instance objects, fetched by id or listed all together.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import java.util.Collection;

public interface InstanceRepository {
    Instance addInstance(Instance instance);

    Instance getInstance(String id);

    Collection<Instance> getInstances();
}
