package com.seldevel.ecx.serviceprovider.common.storage.restplugin.internal;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Endpoint;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Sessionable;
import com.syncsort.dp.xsb.persistence.dto.RestPluginStorageDTO;

import java.util.Objects;

/**
 * Simple bridge between the {@link RestPluginStorageDTO} and {@link Sessionable}
 *
 * @see Sessionable
 * @see RestPluginStorageDTO
 */
public class SessionableDto implements Sessionable {
    private final RestPluginStorageDTO dto;

    /**
     * Simple (and only) constructor
     *
     * @param dto a non-null instance of {@link RestPluginStorageDTO}
     */
    public SessionableDto(RestPluginStorageDTO dto) {
        this.dto = dto;
    }

    @Override
    public String getId() {
        // The id depends only on the host address, so two storages on the same host share an id.
        // Objects.hash of one value is 31 plus its hashCode, and a null address gives "31".
        return String.valueOf(Objects.hash(dto.getHostAddress()));
    }

    @Override
    public String getType() {
        return dto.getType();
    }

    @Override
    public Endpoint getEndpoint() {
        // The host address fills both of the first two endpoint fields.
        return new Endpoint(
                dto.getHostAddress(),
                dto.getHostAddress(),
                dto.getPortNumber()
        );
    }

    @Override
    public long getUserId() {
        return dto.getUserId();
    }
}
