/*
 * Implements ApplicationCredentialDAO on top of StoreDAOSupport, passing
 * ApplicationCredentialDTO.class to the base so its record helpers work on that type. Each DAO
 * method hands straight to a base helper: create, read, update, delete and list map to
 * createRecord, readRecord, updateRecord, deleteRecord and listRecords. Filtering by resource goes
 * through filterRecords, and lookup by name goes directly to the inherited store.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.ApplicationCredentialDAO;
import com.syncsort.dp.xsb.persistence.dto.ApplicationCredentialDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** ApplicationCredentialDAO kept in the record store, one record per {@link ApplicationCredentialDTO}. */
@Repository
public class ApplicationCredentialDAOStore extends StoreDAOSupport<ApplicationCredentialDTO> implements ApplicationCredentialDAO {

    public ApplicationCredentialDAOStore() {
        super(ApplicationCredentialDTO.class);
    }

    @Override
    public List<ApplicationCredentialDTO> listCredentialsForResource(long value) {
        // Matches records whose resourceId equals value; the field is named by a string, so it
        // must stay in step with the DTO's field name.
        return filterRecords("resourceId", value);
    }

    @Override
    public ApplicationCredentialDTO readByName(String name) {
        // null when no credential has the name: its caller checks a name is free before creating one
        return store.readByName(ApplicationCredentialDTO.class.getName(), name, ApplicationCredentialDTO.class);
    }

    @Override
    public Long create(ApplicationCredentialDTO dto) {
        // Returns the id that createRecord assigns to the new record.
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public List<ApplicationCredentialDTO> listAll() {
        return listRecords();
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public void update(ApplicationCredentialDTO dto) {
        updateRecord(dto);
    }

    @Override
    public ApplicationCredentialDTO read(Long id) {
        return readRecord(id);
    }
}
