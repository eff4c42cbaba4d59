/*
 * Looks up fully resolved cloud providers: all of them, or one by numeric id or UUID.
 */
package com.seldevel.ecx.serviceprovider.cloud.repository;

import com.seldevel.ecx.serviceprovider.cloud.domain.CloudProvider;

import java.util.List;
import java.util.Optional;

public interface CloudProviderRepository {

    List<CloudProvider> findAll();

    Optional<CloudProvider> findById(long id);

    Optional<CloudProvider> findByUuid(String uuid);
}
