/*
 * Keeps tenant DTOs as records of one kind with unique names. Create and update both refuse a name
 * another tenant holds and throw XSBDuplicateRecordException. Listing, reading and deleting
 * delegate to StoreDAOSupport.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.TenantDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dto.TenantDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** TenantDAO kept in the record store, one record per {@link TenantDTO}. */
@Repository
public class TenantDAOStore extends StoreDAOSupport<TenantDTO> implements TenantDAO {

    public TenantDAOStore() {
        super(TenantDTO.class);
    }

    @Override
    public List<TenantDTO> listAll() {
        return listRecords();
    }

    @Override
    public TenantDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public void update(TenantDTO dto) {
        // The tenant's own id is excluded, so an update that keeps the name passes. This check
        // runs before the existence check, so a missing tenant with a taken name reports the
        // duplicate.
        if (nameTaken(dto, dto.getId())) {
            throw new XSBDuplicateRecordException("Tenant " + dto.getName() + " already exists");
        }
        updateRecord(dto);
    }

    @Override
    public Long create(TenantDTO dto) {
        // Any tenant already holding the name blocks creation; a tenant without a name is never
        // blocked.
        if (nameTaken(dto, null)) {
            throw new XSBDuplicateRecordException("Tenant " + dto.getName() + " already exists");
        }
        Long id = createRecord(dto);
        return id;
    }
}
