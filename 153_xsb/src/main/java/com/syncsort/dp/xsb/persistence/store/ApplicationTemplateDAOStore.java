package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.ApplicationTemplateDAO;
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
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void update(ApplicationTemplateDTO dto) {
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
