/*
 * Implements ApplicationTemplateDAO on StoreDAOSupport for ApplicationTemplateDTO. create and
 * update first ask nameTaken whether another record already uses the template's name, and they
 * throw before writing anything. Reads, deletes and listing pass straight to the base helpers.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.ApplicationTemplateDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.syncsort.dp.xsb.persistence.dto.ApplicationTemplateDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** ApplicationTemplateDAO kept in the record store, one record per {@link ApplicationTemplateDTO}. */
@Repository
public class ApplicationTemplateDAOStore extends StoreDAOSupport<ApplicationTemplateDTO> implements ApplicationTemplateDAO {

    public ApplicationTemplateDAOStore() {
        super(ApplicationTemplateDTO.class);
    }

    @Override
    public Long create(ApplicationTemplateDTO dto) {
        // Checked before createRecord, so on a clash XSBRecordAlreadyExistException is thrown and
        // nothing is stored.
        if (nameTaken(dto, null)) {
            throw new XSBRecordAlreadyExistException("Application template " + dto.getName() + " already exists");
        }
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void update(ApplicationTemplateDTO dto) {
        // Passes the record's own id, where create passes null; on a clash it throws
        // XSBDuplicateRecordException before updateRecord runs, so the stored record keeps its old
        // values.
        if (nameTaken(dto, dto.getId())) {
            throw new XSBDuplicateRecordException("Application template " + dto.getName() + " already exists");
        }
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public List<ApplicationTemplateDTO> listAll() {
        return listRecords();
    }

    @Override
    public ApplicationTemplateDTO read(long id) {
        return readRecord(id);
    }
}
