package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** EndeavourJobDAO kept in the record store, one record per {@link EndeavourJobDTO}. */
@Repository
public class EndeavourJobDAOStore extends StoreDAOSupport<EndeavourJobDTO> implements EndeavourJobDAO {

    public EndeavourJobDAOStore() {
        super(EndeavourJobDTO.class);
    }

    @Override
    public List<EndeavourJobDTO> getJobsByServiceId(String id) {
        return filterRecords("serviceId", id);
    }

    @Override
    public List<EndeavourJobDTO> listAll() {
        return listRecords();
    }

    @Override
    public void update(EndeavourJobDTO dto) {
        updateRecord(dto);
    }

    @Override
    public EndeavourJobDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public void update(long id, EndeavourJobDTO dto) {
        updateRecord(id, dto);
    }
}
