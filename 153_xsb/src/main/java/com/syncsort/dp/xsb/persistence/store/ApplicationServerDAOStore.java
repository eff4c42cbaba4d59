/*
 * Implements ApplicationServerDAO on StoreDAOSupport for ApplicationServerDTO, with each method
 * passing straight to the matching base record helper.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.syncsort.dp.xsb.persistence.dto.ApplicationServerDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** ApplicationServerDAO kept in the record store, one record per {@link ApplicationServerDTO}. */
@Repository
public class ApplicationServerDAOStore extends StoreDAOSupport<ApplicationServerDTO> implements ApplicationServerDAO {

    public ApplicationServerDAOStore() {
        super(ApplicationServerDTO.class);
    }

    @Override
    public ApplicationServerDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public Long create(ApplicationServerDTO dto) {
        // Returns the id that createRecord assigns to the new record.
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void update(ApplicationServerDTO dto) {
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public List<ApplicationServerDTO> listAll() {
        return listRecords();
    }

    /**
     * Calls the same deleteRecord as delete, so in this store the two methods behave the same.
     */
    @Override
    public void deleteNow(long id) {
        deleteRecord(id);
    }
}
