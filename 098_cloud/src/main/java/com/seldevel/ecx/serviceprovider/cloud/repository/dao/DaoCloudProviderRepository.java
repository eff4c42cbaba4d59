/*
 * Implements provider lookup over the persistence DAO, converting each record with
 * CloudProviderMapper, which resolves keys and endpoints as it goes.
 */
package com.seldevel.ecx.serviceprovider.cloud.repository.dao;

import com.seldevel.ecx.serviceprovider.cloud.domain.CloudProvider;
import com.seldevel.ecx.serviceprovider.cloud.repository.CloudProviderRepository;
import com.syncsort.dp.xsb.persistence.dao.CloudProviderDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DaoCloudProviderRepository implements CloudProviderRepository {

    private final CloudProviderDAO dao;
    private final CloudProviderMapper mapper;

    public DaoCloudProviderRepository(CloudProviderDAO dao, CloudProviderMapper mapper) {
        this.dao = Objects.requireNonNull(dao);
        this.mapper = Objects.requireNonNull(mapper);
    }

    @Override
    public List<CloudProvider> findAll() {
        // Logically deleted records are dropped before mapping, so their keys and endpoints are
        // never resolved; a single record that fails to map fails the whole call.
        return dao.listAll().stream()
            .filter(not(DTOBase::isLogicalDelete))
            .map(mapper::map)
            .collect(Collectors.toList());
    }

    private static <T> Predicate<T> not(Predicate<T> predicate) {
        return predicate.negate();
    }

    @Override
    public Optional<CloudProvider> findById(long id) {
        try {
            // Unlike findAll, this does not skip logically deleted records; both a null read and a
            // record-does-not-exist exception give an empty result.
            return Optional.ofNullable(dao.read(id))
                .map(mapper::map);
        } catch (XSBRecordDoesNotExistException e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<CloudProvider> findByUuid(String uuid) {
        // Scans every live provider, so each lookup maps all records; UUIDs compare ignoring case
        // and the first match wins.
        return findAll().stream()
            .filter(provider -> provider.getUuid().equalsIgnoreCase(uuid))
            .findFirst();
    }

}
